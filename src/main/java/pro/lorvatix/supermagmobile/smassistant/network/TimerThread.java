/*
 * Background timer that keeps refreshing settings data from the server. refreshReports queues an
 * endless loop on this thread. Every minute the loop gets a connection, reconnecting first if the
 * app is offline, refreshes real data, refreshes incomes on every third tick, and reports success
 * or an error to mLinkHandler. Any refresh failure switches the app offline, so the next tick
 * probes the server again.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Handler;

import androidx.annotation.Nullable;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class TimerThread extends SmThread {
    public static final int STATUS_REFRESH_READY = 1;
    public static final int TIMER_TICK_SECONDS = 60;
    public static final int TIMER_TICK_SKIP_COUNT = 2;

    public TimerThread(SmApplication _application, Handler _handler) {
        super(_application, _handler);
    }

    public void refreshReports() {
        // The posted runnable never returns, so anything posted to mHandler after it waits until
        // an interruption ends the loop.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //noinspection InfiniteLoopStatement
                    int skipCount; // пропускаем обновления x минут, для экономии трафика
                    while (true) {
                        skipCount = 0;
                        while (true) {
                            Thread.sleep(TIMER_TICK_SECONDS * 1000L);
                            ServerConnection serverConnection = getConnection();
                            if (serverConnection != null) {
                                try {
                                    mApplication.getSmSettings().refreshReal();
                                    // Trace: skipCount goes 0, 1, 2 over three ticks, so incomes
                                    // refresh only on the third tick, every 180 seconds, while
                                    // real data refreshes every 60 seconds.
                                    if (skipCount >= TIMER_TICK_SKIP_COUNT)
                                        mApplication.getSmSettings().refreshIncomes();
                                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_REFRESH_READY));
                                } catch (Exception e) {
                                    mApplication.switchToOfflineMode();
                                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_ERROR, new SmError(e)));
                                } finally {
                                    serverConnection.close();
                                }
                            }
                            // skipCount advances even when no connection was obtained, so the
                            // incomes cycle keeps its timing while offline.
                            if (skipCount >= TIMER_TICK_SKIP_COUNT)
                                break;
                            skipCount++;
                        }
                    }

                } catch (InterruptedException ignored) {
                }
            }
        });
    }

    private @Nullable
    ServerConnection getConnection() {
        ServerConnection serverConnection = new ServerConnection(mApplication);
        // In online mode the connection is returned without a probe. In offline mode the server
        // version is loaded first; if that fails, the error is reported and null is returned.
        if (mApplication.isOfflineMode()) {
            try {
                serverConnection.loadServerVersion();
                mApplication.switchToOnlineMode();
            } catch (Exception e) {
                serverConnection.close();
                serverConnection = null;
                mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_ERROR, new SmError(e)));
            }
        }
        return serverConnection;
    }

}
