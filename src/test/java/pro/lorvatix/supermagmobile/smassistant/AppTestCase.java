package pro.lorvatix.supermagmobile.smassistant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;
import stubs.ExchangeServer;

/**
 * A phone with the app freshly installed, and the stand-in server of stubs/ on a free loopback
 * port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ExchangeServer server;
    protected AndroidHost phone;
    protected Path updateDir;

    @Before
    public void startPhone() throws Exception {
        updateDir = Files.createTempDirectory("update");
        server = new ExchangeServer(0, Paths.get("stubs/exchange-data.txt"), updateDir);
        server.start();
        // Robolectric keeps static fields between tests; a new process starts with none of them.
        Field started = SmApplication.class.getDeclaredField("mStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
        settings().clearReports();
        phone = new AndroidHost();
    }

    @After
    public void stopPhone() throws Exception {
        phone.shutDown();
        server.stop();
    }

    protected SmApplication app() {
        return (SmApplication) RuntimeEnvironment.getApplication();
    }

    protected SmSettings settings() {
        return app().getSmSettings();
    }

    protected String port() {
        return String.valueOf(server.getPort());
    }

    /** The stand-in's address and user, as the address and login screens store them. */
    protected void useServer() {
        settings().setHttpAddress("http://", server.getHost(), port());
        settings().setUser("ivanov", "1111", "Иванов Иван Иванович", "");
    }

    /** The stores loaded from the server and chosen, as the start and the store screen do. */
    protected void chooseStores(int... ids) throws Exception {
        settings().getLocationRef().read(app());
        ArrayList<SmLocation> chosen = new ArrayList<>();
        for (int id : ids) chosen.add(settings().getLocationRef().find(id));
        settings().setLocations(chosen);
        app().setStarted();
    }

    /** Points the app at a server that takes requests and never answers, until it is closed. */
    protected ServerSocket useSilentServer() throws IOException {
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        settings().setHttpAddress("http://", server.getHost(), String.valueOf(silent.getLocalPort()));
        return silent;
    }

    protected Activity open(Class<? extends Activity> screen) {
        return phone.start(new Intent(app(), screen));
    }

    protected String shows(Activity screen) {
        return AndroidHost.describe(screen);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity screen, int id) {
        return (T) screen.findViewById(id);
    }

    /** The row at this adapter position of a list, or null while it is not laid out. */
    protected static View row(Activity screen, int list, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
