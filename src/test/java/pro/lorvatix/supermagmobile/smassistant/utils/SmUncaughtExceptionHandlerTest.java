/*
 * Checks that SmUncaughtExceptionHandler writes a crash to the app's trace file and then passes it
 * on to the handler that was the default when it was built. install makes a recording lambda the
 * default and then puts the app's handler type over it, so mHandedOn receives whatever gets passed
 * on. restore puts back the default that was there before each test.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;

@RunWith(RobolectricTestRunner.class)
public class SmUncaughtExceptionHandlerTest {
    private final SmApplication mApp = (SmApplication) RuntimeEnvironment.getApplication();
    private final List<Throwable> mHandedOn = new CopyOnWriteArrayList<>();
    /**
     * The default handler found before install, which the first test expects to be the app's own
     * SmUncaughtExceptionHandler.
     */
    private Thread.UncaughtExceptionHandler mInstalled;

    /** The handler over a previous one that records what reaches it, installed as the app does. */
    @Before
    public void install() {
        mInstalled = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> mHandedOn.add(e));
        // The order matters: the recording lambda has to be the default when the handler is built,
        // because the tests expect crashes to reach it.
        Thread.setDefaultUncaughtExceptionHandler(new SmUncaughtExceptionHandler(mApp));
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(mInstalled);
    }

    @Test
    public void testCrashIsWrittenToTraceAndHandedOn() {
        assertTrue(mInstalled instanceof SmUncaughtExceptionHandler);
        IllegalStateException crash = new IllegalStateException("Сбой на экране");
        // The handler is called directly rather than by throwing, so the test thread itself does
        // not end.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(mApp.getTraceFile().getContent().contains("IllegalStateException: Сбой на экране"));
        assertEquals(List.of(crash), mHandedOn);
    }

    @Test
    public void testCrashOnBackgroundThreadIsWrittenToTraceAndHandedOn() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("Сбой в потоке");
        });
        // The exception ends the worker, and Java gives it to the default handler on the worker
        // before the thread terminates, so after join the trace and mHandedOn already hold it.
        worker.start();
        worker.join();
        assertTrue(mApp.getTraceFile().getContent().contains("IllegalStateException: Сбой в потоке"));
        assertEquals(1, mHandedOn.size());
    }
}
