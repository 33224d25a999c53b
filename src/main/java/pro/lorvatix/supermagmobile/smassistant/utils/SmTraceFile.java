/*
 * Keeps a per-day text log in the app's private "trace" directory. The file name is recomputed
 * from today's date on every call, so writes roll over to a new file after midnight. append adds
 * entries each preceded by a separator line, and appendError turns errors into reports while
 * skipping a repeat of the last one written. getContent reads today's file back newest entry
 * first, and clear deletes other days' files on a background thread.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;

public final class SmTraceFile {

    private static final String TRACEFILE_DIR = "trace";
    private static final String TRACEFILE_NAME = "trace";
    private static final String TRACEFILE_LINESEPARATOR = "------------------------------";


    /**
     * Last error written, used only to skip an immediate repeat; read and set under the lock of
     * the synchronized appendError.
     */
    private SmError mLastError;
    private final SmApplication mApplication;

    //region Constructors

    public SmTraceFile(SmApplication application) {
        mApplication = application;
        create();
    }

    //endregion

    //region Private methods

    private String getCurrentFileName() {
        // Day, month and year only, so every call on the same day yields the same name and the
        // next day a different one.
        SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy");
        String date = sf.format(new Date());
        return "trace_" + date + ".txt";
    }

    private File getCurrentDir() {
        return mApplication.getDir(TRACEFILE_DIR, Context.MODE_PRIVATE);
    }

    private File getCurrentFile() {
        return new File(getCurrentDir(), getCurrentFileName());
    }

    public void create()  {
        File currentFile = getCurrentFile();
        // Only a new file gets the header; append then finds the file existing and does not call
        // back into create.
        if (!currentFile.exists()) {
            try {
                currentFile.createNewFile();
                SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                String msg = "Created at " + sf.format(new Date());
                append(msg);
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(mApplication, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String getErrorReport(SmError smError) {
        SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String result = String.format("%s API %d", sf.format(System.currentTimeMillis()), Build.VERSION.SDK_INT) + "\n";
        // The server line appears only when isCorrectHttpAddress is true, and the version is
        // parenthesized only when non-empty.
        if (mApplication.getSmSettings().isCorrectHttpAddress()) {
            String version = mApplication.getSmSettings().getServerVersion();
            if (!version.isEmpty())
                version = " (" + version + ")";
            result = result + "\nСервер" + version + " " + mApplication.getSmSettings().getFullHttpAddress() + "\n";
        }
        result += smError.getTraceErrorMsg();
        return result;
    }

    //endregion

    //region Public methods

    public synchronized void appendError(SmError smError) {
        if (smError == null) {
            return;
        }
        // Compares only with the previous written error: A, A, B, A writes A, B, A. mLastError
        // changes only when something is written.
        if (!((mLastError != null) && ((mLastError.isEquals(smError))))) {
            mLastError = smError;
            append(getErrorReport(smError));
        }
    }

    public synchronized void appendError(Exception e) {
        appendError(new SmError(e));
    }

    public synchronized void append(String message) {
        File traceFile = getCurrentFile();
        if (!traceFile.exists())
            create();
        BufferedWriter bufferedWriter = null;
        try {
            // Append mode; each entry starts with a newline and the separator but ends without
            // one, so the next entry's leading newline closes it.
            bufferedWriter = new BufferedWriter(new FileWriter(traceFile, true));
            bufferedWriter.newLine();
            bufferedWriter.write(TRACEFILE_LINESEPARATOR);
            bufferedWriter.newLine();
            bufferedWriter.write(message);
            bufferedWriter.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(mApplication, ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    Toast.makeText(mApplication, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public String getContent() {
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        StringBuilder result = new StringBuilder();
        String entry = "";
        try {
            fileInputStream = new FileInputStream(getCurrentFile());
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each separator ends the entry gathered so far, which goes to the front of
                // result, so the newest comes first; the separator itself starts the next entry,
                // and lines before the first separator form their own entry.
                if (line.equals(TRACEFILE_LINESEPARATOR) && !entry.isEmpty()) {
                    result.insert(0, "\n\n" + entry);
                    entry = "";
                }
                entry = entry + line + "\n";
            }
            if (!entry.isEmpty()) {
                // The last entry is the newest and goes first, without the blank-line prefix.
                result.insert(0, entry);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(mApplication, ex.getMessage(), Toast.LENGTH_SHORT).show();
            // On any failure, such as no file for today, the caller gets the exception message
            // instead of log content.
            return ex.getMessage();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception ex) {
                Toast.makeText(mApplication, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        return result.toString();
    }

    public void clear() {
        Thread thread = new Thread() {
            public void run() {
                try {
                    File dir = getCurrentDir();
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Keeps today's file (name compared ignoring case) and skips
                            // directories; this runs asynchronously, so clear returns before files
                            // are gone.
                            if (file.isFile() && !file.getName().equalsIgnoreCase(getCurrentFileName())) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    append(e.getMessage());
                }
            }
        };
        thread.start();
    }


    public static String getFileExtension(String pathStr) {
        String extension = null;
        int i = pathStr.lastIndexOf('.');
        // A dot at index 0 is not treated as a separator: ".txt" gives null, "a.b.txt" gives
        // "txt", "file." gives "".
        if (i > 0) {
            extension = pathStr.substring(i+1);
        }
        return extension;
    }


    //endregion

}
