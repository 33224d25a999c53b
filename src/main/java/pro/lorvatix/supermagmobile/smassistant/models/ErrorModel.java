/*
 * Adds nothing to SmModel. It only passes the Application up.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.app.Application;

public class ErrorModel extends SmModel {
    public ErrorModel(Application application) {
        super(application);
    }
}
