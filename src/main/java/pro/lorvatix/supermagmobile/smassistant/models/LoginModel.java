/*
 * Checks login and password in the background. startTokenRead records the values being tried and
 * clears the last error. It then runs a task that opens a ServerConnection built from the
 * application and loads a token with them. The connection is closed even when loading fails, and a
 * call made while a task is running is ignored.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.app.Application;

import pro.lorvatix.supermagmobile.smassistant.network.ServerConnection;

public class LoginModel extends SmLoadModel {

    private String lastTestLogin = "";

    private String lastTestPassword = "";

    public LoginModel(Application application) {
        super(application);
    }

    public String lastTestLogin() {
        return lastTestLogin;
    }

    public String lastTestPassword() { return lastTestPassword;}

    public void startTokenRead(String login, String password) {
        if (isTaskRun()) return;
        lastTestLogin = login;
        lastTestPassword = password;
        clearError();
        mTask.execute(this, () -> {
            ServerConnection connection = null;
            try {
                connection = new ServerConnection(getSmApplication());
                connection.loadToken(login, password);
            } finally {
                if (connection != null) connection.close();
            }
        });
    }
}
