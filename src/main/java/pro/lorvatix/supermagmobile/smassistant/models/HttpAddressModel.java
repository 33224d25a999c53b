/*
 * Tests a server address in the background. startServerVersionRead records the ip and port being
 * tried and clears the last error. It then runs a task that opens a ServerConnection to the joined
 * address and loads the server version. The connection is closed even when loading fails, and a
 * call made while a task is running is ignored.
 */
package pro.lorvatix.supermagmobile.smassistant.models;

import android.app.Application;

import pro.lorvatix.supermagmobile.smassistant.network.ServerConnection;

public class HttpAddressModel extends SmLoadModel {

    private String lastTestIp = "";
    private String lastTestPort = "";

    public HttpAddressModel(Application application){
        super(application);
    }

    public String lastTestIp() { return lastTestIp; }

    public String lastTestPort() { return lastTestPort; }

    public void startServerVersionRead(String httpPrefix, String ip, String port) {
        if (isTaskRun()) return;
        lastTestIp = ip;
        lastTestPort = port;
        clearError();
        mTask.execute(this, () -> {
            ServerConnection connection = null;
            try {
                connection = new ServerConnection(
                        getSmApplication(),
                        getHttpAddress(httpPrefix, ip, port));
                connection.loadServerVersion();
            } finally {
                if (connection != null) connection.close();
            }
        });
    }

    public String getHttpAddress(String httpPrefix, String ip, String port) {
        if((port == null) || port.isEmpty())
            return httpPrefix + ip;
        else
            return httpPrefix + ip + ":" + port;
    }
}
