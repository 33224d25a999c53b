/*
 * Handler for version checks. It passes a successful version read from VersionThread to a weakly
 * held listener and leaves errors to the base handler, which stops the task and saves the error.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;

public class VersionHandler extends SmHandler {

    private final WeakReference<IVersionListener> mIListenerRef;

    @Nullable
    @Override
    protected ISmListener getListener() {
        return mIListenerRef.get();
    }

    public VersionHandler(Looper looper, SmApplication _application, IVersionListener _settingsListener) {
        super(looper, _application);
        mIListenerRef = new WeakReference<>(_settingsListener);
    }

    @Override
    public void handleMessage(Message msgObj) {
        if (getSmApplication() == null)
            return;
        // The cast holds because the field only ever stores an IVersionListener.
        final IVersionListener listener = (IVersionListener) getListener();
        if (listener == null)
            return;

        switch (msgObj.what) {
            case VersionThread.STATUS_HTTP_VERSION_READY:
                // As in the error path, the listener sees the task stop before it gets the version
                // result.
                listener.OnTaskStop();
                listener.OnVersion();
                PostNewStatus(msgObj);
                break;
            default:
                super.handleMessage(msgObj);
        }
    }

}
