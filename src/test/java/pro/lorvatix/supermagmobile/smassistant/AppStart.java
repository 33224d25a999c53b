package pro.lorvatix.supermagmobile.smassistant;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import stubs.ExchangeServer;

/**
 * The start: runs the app as a phone does, under Robolectric, against the stand-in for the back
 * office's data-exchange server (stubs/), and prints the first screen. Run it with
 * `mvn test -Dtest=AppStart`; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ExchangeServer server = new ExchangeServer(0, Paths.get("stubs/exchange-data.txt"), Paths.get("stubs/update"));
        server.start();
        System.out.println("The stand-in server answers at http://" + server.getHost() + ":" + server.getPort());
        AndroidHost phone = new AndroidHost();
        Activity screen = phone.launch();
        System.out.println("Open screens, bottom to top: " + String.join(", ", phone.screens()));
        System.out.println("The first screen, " + screen.getLocalClassName() + ", shows:");
        System.out.println(AndroidHost.describe(screen));
        phone.shutDown();
        server.stop();
    }
}
