/*
 * Runs the settings steps in the background: checking for a newer install package, downloading it,
 * reading storage locations and loading the comparison reports. Each public method posts one job
 * to mHandler and returns at once. The job reports its outcome to mLinkHandler using the status
 * codes below, and SettingsHandler turns those into listener calls. readInstallInfo stores the
 * package name and version with setInstallFile, and loadInstallFile downloads the name it reads
 * back, so the check has to come first. Each job catches its own failures and sends them as
 * messages carrying an SmError instead of throwing.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

import pro.lorvatix.supermagmobile.smassistant.BuildConfig;
import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.objects.CashChecksRealReport;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationRef;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;
import pro.lorvatix.supermagmobile.smassistant.utils.SmTraceFile;

public class SettingsThread extends VersionThread {
    /**
     * Codes 2 to 8 are the ones SettingsHandler switches on; they must not coincide with codes
     * inherited from VersionThread and SmThread.
     */
    public static final int STATUS_SETTINGS_ERROR = 2;
    public static final int STATUS_INSTALLINFO_READY = 3;
    public static final int STATUS_LOCATION_READY = 4;
    public static final int STATUS_REPORTS_READY = 5;
    public static final int STATUS_INSTALLFILE_READY = 6;
    public static final int STATUS_INSTALLFILE_ERROR = 7;
    public static final int STATUS_INSTALLFILE_NEXTPORTION = 8;

    public SettingsThread(SmApplication application, Handler handler) {
        super(application, handler);
    }
    /**
     * Accepts only a bare file name, so the result sits directly in dir. Null, empty, "." and ".."
     * are refused. So is "sub/app.apk", because its getName() is "app.apk" and differs from the
     * input.
     */
    private static File resolveInstallFile(File dir, String name) throws IOException {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || !new File(name).getName().equals(name)) {
            throw new IOException("Недопустимое имя файла: " + name);
        }
        return new File(dir, name);
    }
    public void readInstallInfo() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ServerConnection serverConnection = null;
                try {
                    // Old packages are removed before every check; the extension test ignores
                    // case, so "App.APK" is removed too, and a failed delete is not reported.
                    File installFilePath = new File(mApplication.getInstallFilePath());
                    if (installFilePath.exists()) {
                        File[] files = installFilePath.listFiles();
                        if (files != null) {
                            for (final File file : files) {
                                String ext = SmTraceFile.getFileExtension(file.getName());
                                if (ext.equalsIgnoreCase("apk")) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    serverConnection = new ServerConnection(mApplication);
                    String xml = serverConnection.getDataString("settings/smassistant.xml");
                    InputSource source = new InputSource(new StringReader(xml));
                    XPath xPath = XPathFactory.newInstance().newXPath();
                    // The package entry is the FILEINFO element under the root SETTINGS; FILENAME
                    // and the version parts are read relative to it.
                    Object file = xPath.evaluate("/SETTINGS/FILEINFO", source, XPathConstants.NODE);
                    String filename = xPath.evaluate("FILENAME", file);
                    // Version parts are joined with dots: MAJOR 1, MINOR 4, DAY 12 and TIME 1530
                    // give "1.4.12.1530".
                    String filever = xPath.evaluate("VERSIONMAJOR", file) + "." +
                            xPath.evaluate("VERSIONMINOR", file) + "." +
                            xPath.evaluate("VERSIONDAY", file) + "." +
                            xPath.evaluate("VERSIONTIME", file);
                    // installed application version
                    String appver = BuildConfig.VERSION_NAME;
                    // The package is only offered when it has a name and versionCompare ranks the
                    // installed version below it.
                    if (!filename.isEmpty() && (SmApplication.versionCompare(appver, filever) < 0)) {
                        mApplication.setInstallFile(filename, filever);
                    } else {
                        // An empty name and version clear any offer from an earlier check.
                        mApplication.setInstallFile("", "");
                    }
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_INSTALLINFO_READY));
                } catch (Exception ex) {
                    // Any failure of this check, including the XML request, is reported as an
                    // install-file error.
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_INSTALLFILE_ERROR, new SmError(ex)));
                } finally {
                    if (serverConnection != null) {
                        serverConnection.close();
                    }
                }
            }
        });
    };
    public void loadInstallFile() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ServerConnection serverConnection = null;
                FileOutputStream outputStream = null;
                try {
                    serverConnection = new ServerConnection(mApplication);
                    // Requests the package by the name that readInstallInfo stored.
                    serverConnection.get("out/mobileinstall/" + mApplication.getInstallFileName(), "application/octet; charset=utf-8");
                    File installFilePath = new File(mApplication.getInstallFilePath());
                    if (!installFilePath.exists()) {
                        installFilePath.mkdirs();
                    }
                    final int contentLength = serverConnection.getContentLength();
                    InputStream inputStream = serverConnection.getInputStream();
                    // The stored name is checked before any file is opened for writing.
                    File file = resolveInstallFile(installFilePath, mApplication.getInstallFileName());
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int bytesRead, bytesTotal = 0, currentProgress;
                    while (true) {
                        bytesRead = inputStream.read(buffer);
                        bytesTotal += bytesRead;
                        // Percent of contentLength received, truncated: 40960 of 102400 bytes
                        // gives 40, which is sent as "40%".
                        currentProgress = (int) ((float) bytesTotal / contentLength * 100);
                        // Only multiples of ten are sent, so a step can repeat across several
                        // reads, or be skipped when one read crosses it.
                        if (currentProgress % 10 == 0) {
                            mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_INSTALLFILE_NEXTPORTION, currentProgress + "%"));
                        }
                        // A read of -1 marks the end of the stream: the ready message goes out,
                        // both streams close and the loop ends.
                        if (bytesRead <= 0) {
                            mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_INSTALLFILE_READY));
                            outputStream.close();
                            inputStream.close();
                            break;
                        }
                        // Writes only the bytes this read filled; the rest of the buffer may hold
                        // stale data.
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (Exception ex) {
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_INSTALLFILE_ERROR, new SmError(ex)));
                } finally {
                    if (serverConnection != null) {
                        serverConnection.close();
                    }
                    // Closes the file again when an exception skipped the normal close; a second
                    // close on a closed FileOutputStream has no effect.
                    if (outputStream != null) {
                        try { outputStream.close(); } catch (IOException ignored) { }
                    }
                }
            }
        });
    };
    public void readLocations() {
        mHandler.post(() -> {
            try {
                SmLocationRef locationRef = new SmLocationRef();
                locationRef.read(mApplication);
                // An empty list counts as a settings error and leaves the stored locations
                // unchanged.
                if (locationRef.isEmpty()) {
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_SETTINGS_ERROR, new SmError("Список мест хранения пуст.")));
                } else {
                    this.mApplication.getSmSettings().setLocations(locationRef);
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_LOCATION_READY));
                }
            } catch (Exception ex) {
                mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_SETTINGS_ERROR, new SmError(ex)));
            }
        });
    };
    public void readReports() {
        mHandler.post(() -> {
            try {
                // Each comparison report is read only while it is unset, so later calls reuse it;
                // if the week-ago read fails, yesterday's report stays stored and is not read
                // again.
                if (this.mApplication.getSmSettings().getYesterdayReport() == null) {
                    CashChecksRealReport yesterdayReport = new CashChecksRealReport(SmDate.YESTERDAY());
                    yesterdayReport.read(mApplication);
                    this.mApplication.getSmSettings().setYesterdayReport(yesterdayReport);
                }
                if (this.mApplication.getSmSettings().getWeekAgoReport() == null) {
                    CashChecksRealReport weekAgoReport = new CashChecksRealReport(SmDate.TODAY().add(-7));
                    weekAgoReport.read(mApplication);
                    this.mApplication.getSmSettings().setWeekAgoReport(weekAgoReport);
                }
                // refreshReports runs on every call, after both comparison reports are in place.
                this.mApplication.getSmSettings().refreshReports();
                mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_REPORTS_READY));
            } catch (Exception ex) {
                mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_SETTINGS_ERROR, new SmError(ex)));
            }
        });
    };
}
