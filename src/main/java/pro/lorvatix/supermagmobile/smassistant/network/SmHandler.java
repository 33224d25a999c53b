/*
 * Base handler that turns messages from a worker thread into listener callbacks and a LiveData
 * status stream, on the looper it is built with. The application and, in subclasses, the listener
 * are held weakly, so a message that arrives after either has been collected is dropped without
 * effect. Subclasses handle their own codes and pass the rest here, where only the error code is
 * acted on.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public abstract class SmHandler extends Handler {

    private final WeakReference<SmApplication> mSmApplicationRef;
    private MutableLiveData<Integer> mStatusLoadLive = new MutableLiveData<>();

    public SmHandler(Looper looper, SmApplication _application) {
        super(looper);
        mSmApplicationRef = new WeakReference<>(_application);
    }

    @Nullable
    protected abstract ISmListener getListener();

    @Nullable
    protected SmApplication getSmApplication() {
        return mSmApplicationRef.get();
    }

    public MutableLiveData<Integer> getStatusLoad() {
        return mStatusLoadLive;
    }

    /**
     * postValue can be called from any thread, so observers get the what code of each handled
     * message, for example STATUS_ERROR (-1) after a failure.
     */
    protected void PostNewStatus(Message msgObj) {
        mStatusLoadLive.postValue(msgObj.what);
    }

    protected SmSettings getSmSettings() {
        // Returns null once the application has been collected.
        return getSmApplication() != null ? getSmApplication().getSmSettings() : null;
    }

    @Override
    public void handleMessage(Message msgObj) {
        super.handleMessage(msgObj);
        if (getSmApplication() == null)
            return;

        final ISmListener listener = getListener();
        if (listener == null)
            return;

        // Listeners see the steps in this order: the task is reported stopped, the error is
        // persisted with save before OnError sees it, and only then is the status published.
        if (msgObj.what == SmThread.STATUS_ERROR) {
            listener.OnTaskStop();
            SmError mSmError = (SmError) msgObj.obj;
            mSmError.save(getSmApplication());
            listener.OnError(mSmError);
            PostNewStatus(msgObj);
        }
    }

}
