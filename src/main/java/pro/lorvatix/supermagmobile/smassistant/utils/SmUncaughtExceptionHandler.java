/*
 * Uncaught-exception handler that writes a crash's stack trace to the application's trace file and
 * then passes the crash on to whatever default handler was installed when it was constructed.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import android.os.Looper;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;

public class SmUncaughtExceptionHandler implements  Thread.UncaughtExceptionHandler  {
    private Thread.UncaughtExceptionHandler oldHandler;

    private SmApplication mApplication;


    public SmUncaughtExceptionHandler(SmApplication application) {
        mApplication = application;
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {


        if (mApplication != null) {

            // A toast needs a looper: a thread without one would throw here and lose the crash.
            if (Looper.myLooper() != null)
                Toast.makeText(mApplication.getApplicationContext(),
                        e.getMessage(), Toast.LENGTH_LONG).show();

            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            String stacktrace = stringWriter.toString();
            // Goes through append, not appendError, so a crash is written even when it matches the
            // last logged error.
            mApplication.getTraceFile().append(stacktrace);
        }
        // Chaining last lets the previous handler's processing run only after the trace is
        // written.
        if (oldHandler != null) {
            oldHandler.uncaughtException(t, e);
        }
    }
}
