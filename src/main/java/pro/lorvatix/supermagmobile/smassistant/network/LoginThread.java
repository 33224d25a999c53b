/*
 * Performs login off the caller's thread. run posts one job to mHandler that loads a token through
 * a new ServerConnection. The job then reports to mLinkHandler either STATUS_LOGIN_READY or
 * STATUS_ERROR, which carries an SmError built from the exception. The connection is closed
 * whether the login succeeds or fails.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Handler;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class LoginThread extends SmThread {
    public static final int STATUS_LOGIN_READY = 1;
    public LoginThread(SmApplication application, Handler handler) {
        super(application, handler);
    }
    /**
     * This is an overload, not Thread.run: it only queues the work and returns at once.
     */
    public void run(final String login, final String password) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ServerConnection serverConnection = null;
                try {
                    serverConnection = new ServerConnection(mApplication);
                    serverConnection.loadToken(login, password);
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_LOGIN_READY));
                } catch (Exception ex) {
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_ERROR, new SmError(ex)));
                } finally {
                    if (serverConnection != null) {
                        serverConnection.close();
                    }
                }
            }
        });
    }
}
