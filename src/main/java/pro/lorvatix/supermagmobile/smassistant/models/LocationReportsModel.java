/*
 * Adds no behaviour to SmModel beyond a log tag constant. It only passes the Application up.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.app.Application;

public class LocationReportsModel extends SmModel {

    private static final String TAG = "LocationReportsModel";

    public LocationReportsModel(Application application) {
        super(application);
    }
}
