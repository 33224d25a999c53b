/*
 * Base view model that gives activities the SmApplication, its context and its SmSettings, and
 * holds one error. Subclasses clear the error before starting a task, and activities set it
 * directly. Because the view model outlives a recreated activity, the error survives recreation.
 * onErrorClick turns the error into a report through the application's trace file and opens
 * ErrorActivity with it under the "ERROR" extra; it does nothing when no error is stored.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.activities.ErrorActivity;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class SmModel extends AndroidViewModel {

    private SmError mError;

    public SmModel(Application application) {
        super(application);
    }

    public SmApplication getSmApplication() {
        // The cast requires the app's Application class to be SmApplication; any other class
        // throws ClassCastException.
        return (SmApplication) getApplication();
    }

    public Context getSmApplicationContext() {
        return getApplication().getApplicationContext();
    }

    public SmSettings getSmSettings() {
        return getSmApplication().getSmSettings();
    }

    public SmError getError() {
        return mError;
    }

    public void setError(SmError error) {
        mError = error;
    }

    public void setError(String errorMsg) {
        mError = new SmError(errorMsg);
    }

    public void clearError() {
        mError = null;
    }

    public void onErrorClick(Context activityContext) {
        if (getError() == null) return;
        Intent intent = new Intent(activityContext, ErrorActivity.class);
        intent.putExtra("ERROR", getSmApplication().getTraceFile().getErrorReport(getError()));
        activityContext.startActivity(intent);
    }
}
