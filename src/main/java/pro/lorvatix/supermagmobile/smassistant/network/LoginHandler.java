/*
 * Receives LoginThread's result messages on its looper's thread and passes them to a login
 * listener. The listener is held only weakly, so a finished screen is not kept alive. A ready
 * login calls OnTaskStop before OnLogin; other message codes fall through to SmHandler.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;

public class LoginHandler extends SmHandler {
    private final WeakReference<ILoginListener> mIListenerRef;
    @Override
    protected ISmListener getListener() {
        return mIListenerRef.get();
    }
    public LoginHandler(Looper looper, SmApplication smApp, ILoginListener activity) {
        super(looper, smApp);
        this.mIListenerRef = new WeakReference<>(activity);
    }
    @Override
    public void handleMessage(Message inputMsg) {
        // Messages that arrive after the application or the listener is gone are dropped.
        if (getSmApplication() == null) {
            return;
        }
        ILoginListener listener = (ILoginListener) getListener();
        if (listener == null) {
            return;
        }
        switch (inputMsg.what) {
            case LoginThread.STATUS_LOGIN_READY:
                listener.OnTaskStop();
                listener.OnLogin();
                PostNewStatus(inputMsg);
                break;
            default:
                super.handleMessage(inputMsg);
                break;
        }
    }
}
