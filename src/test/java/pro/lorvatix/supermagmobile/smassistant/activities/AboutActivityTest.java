/*
 * Checks that the about screen shows the app version at once. The server version appears only
 * after the app has asked the server for it, and then as 4.1.2.318.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.network.ServerConnection;

public class AboutActivityTest extends AppTestCase {

    @Test
    public void testShowsAppVersionAndServerVersionOnceKnown() throws Exception {
        useServer();
        Activity about = open(AboutActivity.class);
        phone.waitUntil(() -> shows(about).contains("Версия приложения 1.0.1607.179."));
        assertFalse(shows(about).contains("Версия сервера"));

        // The call runs on the test thread. The second screen must then show both lines, one after
        // the other.
        new ServerConnection(app()).loadServerVersion();
        Activity again = open(AboutActivity.class);
        phone.waitUntil(() -> shows(again).contains("Версия приложения 1.0.1607.179.\nВерсия сервера 4.1.2.318."));
    }
}
