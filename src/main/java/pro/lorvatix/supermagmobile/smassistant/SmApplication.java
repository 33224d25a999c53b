/*
 * Holds process-wide state for the app: the settings object, the trace file, the "started" flag
 * and the name and version of a pending install file. onCreate sets up crash handling, settings
 * and the trace file, and must run before anything reads them through the getters. setInstallFile
 * uses versionCompare to keep an install file only when its version is newer than the running
 * build. onTrimMemory stops the location reports service once the app is far enough in the
 * background.
 */
package pro.lorvatix.supermagmobile.smassistant;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;
import pro.lorvatix.supermagmobile.smassistant.services.LocationReportsService;
import pro.lorvatix.supermagmobile.smassistant.utils.SmTraceFile;
import pro.lorvatix.supermagmobile.smassistant.utils.SmUncaughtExceptionHandler;

public class SmApplication extends Application {

    final private static String VERSION_NAME = BuildConfig.VERSION_NAME;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Installed first so that a crash in the rest of onCreate already reaches the custom
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new SmUncaughtExceptionHandler(this));
        mTraceFile = new SmTraceFile(this);
        // mSettings and mTraceFile are static but are assigned here, so they stay null until the
        // Application has been created.
        mSettings = new SmSettings(this);
        mInstallFileName = "";
        mInstallFileVersion = "";
        sInstance = this;
        // The trace file starts empty on every process start, so it only holds output from the
        // current run.
        getTraceFile().clear();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_BACKGROUND and the higher levels (MODERATE, COMPLETE) all stop the service.
        // Lower levels, such as UI_HIDDEN, leave it running.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            Log.d("SmApplication", "onTrimMemory: stopping service");
            LocationReportsService.runCommand(sInstance, LocationReportsService.ACTION_SERVICE_STOP);
        }
    }

    // settings
    public SmSettings getSmSettings() {
        return mSettings;
    }

    // trace file
    public SmTraceFile getTraceFile() {
        return mTraceFile;
    }

    // path to app folder
    public String getInstallFilePath() throws Exception {
        // Проверяем что нам доступно чтение и запись
        File path;
        // On Android Q (API 29) and above this uses the app-specific external files directory.
        // Below that it uses the root of shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = getExternalFilesDir(null);
        }
        else {
            path = Environment.getExternalStorageDirectory();
        }
        // Write permission is checked before read permission, so a folder that allows neither
        // reports the write error.
        if (!path.canWrite()) {
            throw new Exception("Нет прав на запись в " + path.getAbsolutePath());
        }
        if (!path.canRead()) {
            throw new Exception("Нет прав на чтение " + path.getAbsolutePath());
        }
        // Only the parent folder is checked; the "SmAssistant" subfolder is appended without
        // testing whether it exists.
        return path.getAbsolutePath() + File.separator + "SmAssistant";
    }

    public String getInstallFileName() { return mInstallFileName; }

    public String getInstallFileFullName() throws Exception {
        // When no install file is pending the name is empty, so the result ends with a trailing
        // separator.
        return getInstallFilePath() + File.separator + getInstallFileName();
    }

    public String getInstallFileVersion() { return mInstallFileVersion; }

    // App was started
    public boolean isStarted() { return mStarted; }

    public void setStarted() { mStarted = true; }

    // set install file name if it is to update
    synchronized public void setInstallFile(String name, String version) {
        // Any version that is not newer than the running build clears the pending file. With a
        // build of "1.0.1607.179", the version "1.0.1607.180" compares as -1 and is stored, while
        // "1.0.1607.179" compares as 0 and clears both fields.
        if (name.isEmpty() || versionCompare(VERSION_NAME, version) >= 0) {
            mInstallFileName = "";
            mInstallFileVersion = "";
        }
        else {
            mInstallFileName = name;
            mInstallFileVersion = version;
        }
    }

    // return true if current orientation is LANDSCAPE
    public Boolean isLandscapeOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 0-  v1 == v2; \
     * 1 -  v1 > v2; \
     * (-1) - v1 < v2
     */
    static public int versionCompare(String v1, String v2) {
        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while(i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal numbers
        if (i < vals1.length && i < vals2.length) {
            // Parts are compared as integers, not strings. For "1.2.10" against "1.2.9" the loop
            // stops at index 2, and 10 > 9 gives 1, whereas a string compare would give -1. A part
            // that is not an integer throws NumberFormatException.
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        }
        // the strings are equal or one string is a substring of the other
        // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
        else {
            // Reached when all shared parts are equal, so the longer version wins. "1.2" against
            // "1.2.0" gives -1.
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    private static SmSettings mSettings;
    private static SmTraceFile mTraceFile;
    private String mInstallFileName;
    private String mInstallFileVersion;
    /**
     * Static, so it lasts as long as the process does, not any single activity.
     */
    private static boolean mStarted;
    private static SmApplication sInstance;

    private static final String TAG = "SmApplication";
}
