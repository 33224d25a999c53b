/*
 * Drives the app's startup sequence: the step constants number the stages, mStep holds whichever
 * stage the caller last set, and each start method runs one stage's network or file work as a
 * background task through mTask. Every start method returns at once if a task is already running,
 * clears the previous error, and then hands a lambda to mTask.execute, so exceptions thrown inside
 * the lambda reach mTask rather than the caller. The install stages depend on order:
 * startInstallInfoLoad passes the file name and version to the application, and startInstallLoad
 * reads that name back to build the download path and target file.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

import pro.lorvatix.supermagmobile.smassistant.network.ServerConnection;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationRef;
import pro.lorvatix.supermagmobile.smassistant.utils.SmTraceFile;

public class StartModel extends SmLoadModel {
    /**
     * START_STEP_FIRST and START_STEP_ADDRESS share the value 1, so the address stage is the first
     * one.
     */
    public static final int START_STEP_FIRST = 1;
    public static final int START_STEP_ADDRESS = 1;
    public static final int START_STEP_CONNECTION = 2;
    public static final int START_STEP_INSTALL_INFO = 3;
    public static final int START_STEP_INSTALL_QUESTION = 4;
    public static final int START_STEP_INSTALL_LOAD = 5;
    public static final int START_STEP_INSTALL_RUN = 6;
    public static final int START_STEP_LOGIN = 7;
    public static final int START_STEP_REFS_LOAD = 8;
    public static final int START_STEP_LOCS_SELECT = 9;
    public static final int START_STEP_LAST = 10;
    /**
     * Holds whatever setCurrentStep was given, with no range check, and stays 0 until a caller
     * sets it.
     */
    private int mStep;

    public int getCurrentStep() {
        return mStep;
    }
    public void setCurrentStep(int step) {
        mStep = step;
    }
    public StartModel(Application application) {
        super(application);
    }

    /**
     * Checks the configured server address by asking the server for its version; the connection is
     * closed in finally whether or not the request throws.
     */
    public void startConnectionVerify() {
        if (isTaskRun()) return;
        clearError();
        mTask.execute(this, () -> {
            ServerConnection serverConnection = null;
            try {
                String httpAddress = getSmSettings().getFullHttpAddress();
                serverConnection = new ServerConnection(getSmApplication(), httpAddress);
                serverConnection.loadServerVersion();
            } finally {
                if (serverConnection != null) {
                    serverConnection.close();
                }
            }
        });
    }

    public void startInstallInfoLoad() {
        if (isTaskRun()) return;
        clearError();
        mTask.execute(this, () -> {
            //сначала удаляем все apk из папки install
            ServerConnection serverConnection = null;
            // Every .apk file in the install folder is deleted before the new info is fetched,
            // matched by extension without regard to case; a null from listFiles skips the loop.
            File dir = new File(getSmApplication().getInstallFilePath());
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String ext = SmTraceFile.getFileExtension(file.getName());
                        if (ext.equalsIgnoreCase("apk")) {
                            file.delete();
                        }
                    }
                }
            }
            try {
                //потом скачиваем данные с сервера
                serverConnection = new ServerConnection(getSmApplication());
                String s = serverConnection.getDataString("settings/smassistant.xml");
                InputSource inputSource = new InputSource(new StringReader(s));
                XPath xpath = XPathFactory.newInstance().newXPath();
                Object fileInfo = xpath.evaluate("/SETTINGS/FILEINFO", inputSource, XPathConstants.NODE);
                String fileName = xpath.evaluate("FILENAME", fileInfo);
                String versionName = xpath.evaluate("VERSIONMAJOR", fileInfo) +
                        "." + xpath.evaluate("VERSIONMINOR", fileInfo) +
                        "." + xpath.evaluate("VERSIONDAY", fileInfo) +
                        "." + xpath.evaluate("VERSIONTIME", fileInfo);
                getSmApplication().setInstallFile(fileName, versionName);
            } finally {
                if (serverConnection!=null) {
                    serverConnection.close();
                }
            }
        });
    }
    public void startInstallLoad() {
        if (isTaskRun()) return;
        clearError();
        mTask.execute(this, () -> {
            ServerConnection serverConnection = null;
            FileOutputStream out = null;
            try {
                serverConnection = new ServerConnection(getSmApplication());
                // The name comes from the value stored by startInstallInfoLoad, so that stage must
                // run first.
                String urlFile = "out/mobileinstall/" + getSmApplication().getInstallFileName();
                serverConnection.get(urlFile, "application/octet; charset=utf-8");
                File dir = new File(getSmApplication().getInstallFilePath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                int contentLength = serverConnection.getContentLength();
                InputStream in = serverConnection.getInputStream();
                File outFile = new File(dir, getSmApplication().getInstallFileName());
                // The target's canonical path must lie inside the install folder, followed by a
                // separator. A name that resolves elsewhere, for example through "..", ends the
                // task with an exception before anything is written.
                if (!outFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new Exception("Недопустимое имя файла установки.");
                }
                out = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int loaded = 0;
                while (true) {
                    int read = in.read(buffer);
                    loaded += read;
                    // Progress is the share of contentLength received so far as a truncated
                    // percentage, so 5120 of 10240 bytes gives 50. Only multiples of 10 are
                    // reported, so a value jumped over by one read is never shown.
                    int progress = (int) (((float) loaded / (float) contentLength) * 100f);
                    if (progress % 10 == 0) {
                        mTask.updateProgress(progress + "%");
                    }
                    if (read > 0) {
                        out.write(buffer, 0, read);
                    } else break;
                }
                out.close();
                in.close();
            } finally {
                if (serverConnection!=null) {
                    serverConnection.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        });
    }
    public void startRefsLoad() {
        if (isTaskRun()) return;
        clearError();
        mTask.execute(this, () -> {
            // Reads the location list into the settings' location ref and stops with an exception
            // if it is empty, before the settings update their locations.
            SmLocationRef locRef = getSmApplication().getSmSettings().getLocationRef();
            locRef.read(getSmApplication());
            if (locRef.isEmpty()) { throw new Exception("Список мест хранения пуст."); }
            getSmApplication().getSmSettings().updateLocations();
        });
    }
}
