/*
 * Handler for the periodic refresh thread. It forwards refresh-ready and error codes from
 * TimerThread to a weakly held listener and to the status LiveData.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class TimerHandler extends SmHandler {

    private final WeakReference<ISmListener> mIListenerRef;

    @Nullable
    @Override
    protected ISmListener getListener() {
        return mIListenerRef.get();
    }

    public TimerHandler(Looper looper, SmApplication _application, ISmListener _listener) {
        super(looper, _application);
        mIListenerRef = new WeakReference<>(_listener);
    }

    @Override
    public void handleMessage(Message msgObj) {
        if (getSmApplication() == null)
            return;
        final ISmListener listener = getListener();
        if (listener == null)
            return;

        switch (msgObj.what) {
            // A finished refresh needs no callback; observers of the status LiveData get code 1.
            case TimerThread.STATUS_REFRESH_READY:
                PostNewStatus(msgObj);
                break;
            case SmThread.STATUS_ERROR:
                // Unlike the base handler, an error here neither calls OnTaskStop nor saves the
                // error, because the timer loop keeps running after a failed tick.
                listener.OnError((SmError) msgObj.obj);
                PostNewStatus(msgObj);
                break;
            default:
                super.handleMessage(msgObj);
        }
    }

}
