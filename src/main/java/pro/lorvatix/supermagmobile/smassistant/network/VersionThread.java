/*
 * Worker that checks whether the server at a given address answers with its version, and reports
 * code 1 or STATUS_ERROR to mLinkHandler.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Handler;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class VersionThread extends SmThread {

    public VersionThread(SmApplication _mApplication, Handler _mLinkHandler) {
        super(_mApplication, _mLinkHandler);
    }

    public static final int STATUS_HTTP_VERSION_READY = 1;

    public void readHTTPVersion(final String _ipAddress) {
        // Each call queues one check; checks run one at a time on this thread, in the order they
        // were called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ServerConnection serverConnection = null;
                try {
                    serverConnection = new ServerConnection(mApplication, _ipAddress);
                    serverConnection.loadServerVersion();
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_HTTP_VERSION_READY));
                } catch (Exception e) {
                    mLinkHandler.sendMessage(mLinkHandler.obtainMessage(STATUS_ERROR, new SmError(e)));
                } finally {
                    // Null when the ServerConnection constructor itself threw, so there is nothing
                    // to close.
                    if (serverConnection != null)
                        serverConnection.close();
                }
            }
        });
    }

}
