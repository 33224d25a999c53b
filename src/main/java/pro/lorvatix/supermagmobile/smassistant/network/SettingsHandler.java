/*
 * Turns SettingsThread's status messages into calls on a weakly held settings listener, on the
 * handler's looper thread. Finished steps call OnTaskStop, and a finished version check also calls
 * OnVersion. Errors are saved and then passed to OnSettingsError. Download progress goes to
 * OnInstallFileNextPortion without ending the task. Codes not listed here are left to SmHandler.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class SettingsHandler extends SmHandler {
    private final WeakReference<ISettingsListener> mIListenerRef;
    @Override
    protected ISmListener getListener() {
        return mIListenerRef.get();
    }
    public SettingsHandler(Looper looper, SmApplication smApp, ISettingsListener activity) {
        super(looper, smApp);
        this.mIListenerRef = new WeakReference<>(activity);
    }
    @Override
    public void handleMessage(Message inputMsg) {
        if (getSmApplication() == null) {
            return;
        }
        ISettingsListener listener = (ISettingsListener) getListener();
        if (listener == null) {
            return;
        }
        switch (inputMsg.what) {
            case SettingsThread.STATUS_HTTP_VERSION_READY:
                listener.OnTaskStop();
                listener.OnVersion();
                PostNewStatus(inputMsg);
                break;
            case SettingsThread.STATUS_SETTINGS_ERROR:
            // Both error codes carry an SmError in obj, which is saved through the application
            // before the listener sees it.
            case SettingsThread.STATUS_INSTALLFILE_ERROR: {
                listener.OnTaskStop();
                SmError error = (SmError)inputMsg.obj;
                error.save(getSmApplication());
                listener.OnSettingsError(error);
                PostNewStatus(inputMsg);
            }
            break;
            // These steps have already stored their results, in settings or on disk, so they only
            // need the task stop.
            case SettingsThread.STATUS_INSTALLINFO_READY:
            case SettingsThread.STATUS_LOCATION_READY:
            case SettingsThread.STATUS_REPORTS_READY:
            case SettingsThread.STATUS_INSTALLFILE_READY:
                listener.OnTaskStop();
                PostNewStatus(inputMsg);
                break;
            case SettingsThread.STATUS_INSTALLFILE_NEXTPORTION:
                // obj is a progress text such as "40%"; there is no OnTaskStop because the
                // download goes on.
                listener.OnInstallFileNextPortion(inputMsg.obj.toString());
                PostNewStatus(inputMsg);
                break;
            default:
                super.handleMessage(inputMsg);
                break;
        }
    }
}
