/*
 * Base worker: a HandlerThread that starts in its own constructor, uses mHandler on its looper to
 * queue work, and uses mLinkHandler to send results back to the caller's handler.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Handler;
import android.os.HandlerThread;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;

public class SmThread extends HandlerThread {
    protected final SmApplication mApplication;
    protected final Handler mLinkHandler;
    protected Handler mHandler;

    protected SmThread(SmApplication _mApplication, Handler _mLinkHandler) {
        super("SettingsThread");
        this.mApplication = _mApplication;
        this.mLinkHandler = _mLinkHandler;
        preStart();
    }

    public static final int STATUS_ERROR = -1;

    private void preStart() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // start must come before getLooper, which waits until the new thread has prepared its
        // looper.
        start();
        mHandler = new Handler(getLooper());
    }

}
