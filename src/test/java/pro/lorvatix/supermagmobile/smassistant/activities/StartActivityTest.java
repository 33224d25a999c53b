/*
 * Follows the app's start sequence from phone.launch: the address screen, then login once the
 * server version has been read, then store choice, and finally the reports of the chosen store.
 * Other tests cover backing out of the first address screen and a stopped server with its retry
 * button. They also cover an update file in updateDir being downloaded and handed to the package
 * installer through a content URI, and a failing update check that still lets the user go on.
 * enterServerAddress types the host and port and confirms them, for the two tests that start
 * without an address.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;

public class StartActivityTest extends AppTestCase {

    @Test
    public void testFirstStartLeadsToReportsOfChosenStore() {
        Activity address = phone.launch();
        assertTrue(address instanceof HttpAddressActivity);
        enterServerAddress(address);

        phone.waitUntil(() -> phone.top() instanceof LoginActivity);
        // The server version is stored by the time login opens.
        assertEquals("4.1.2.318", settings().getServerVersion());
        Activity login = phone.top();
        phone.type(view(login, R.id.etLogin), "ivanov");
        phone.type(view(login, R.id.etPassword), "1111");
        phone.clickMenu(R.id.ok);

        phone.waitUntil(() -> phone.top() instanceof LocsActivity);
        Activity locs = phone.top();
        RecyclerView unselected = view(locs, R.id.rvUnselectedLocs);
        // The list fills after loading, so the test waits for three child views before tapping the
        // second one.
        phone.waitUntil(() -> unselected.getChildCount() == 3);
        phone.click(unselected.getChildAt(1));
        phone.click(view(locs, R.id.btnApply));

        phone.waitUntil(() -> phone.top() instanceof LocationReportsActivity);
        // After saving, the app reports itself started and the settings hold the chosen store.
        assertTrue(app().isStarted());
        assertEquals("Магазин на Садовой", settings().getLocationsDisplay());
        Activity reports = phone.top();
        // The reports screen fills in later; 1 800 is among the values it shows for this store.
        phone.waitUntil(() -> shows(reports).contains("Магазин на Садовой") && shows(reports).contains("1 800"));
    }

    @Test
    public void testBackOnFirstAddressScreenOffersToSetAddress() {
        phone.launch();
        // Backing out of the address screen on a first launch returns to StartActivity, which then
        // prompts the user to set the address.
        phone.back();
        Activity start = phone.top();
        assertTrue(start instanceof StartActivity);
        TextView error = view(start, R.id.textError);
        Button button = view(start, R.id.buttonStart);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Не задан адрес сервера", error.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Задать адрес сервера", button.getText().toString());

        // The same button opens the address editor again, and entering the address resumes the
        // sequence up to login.
        phone.click(button);
        Activity address = phone.top();
        assertTrue(address instanceof HttpAddressActivity);
        enterServerAddress(address);
        phone.waitUntil(() -> phone.top() instanceof LoginActivity);
    }

    @Test
    public void testUnreachableServerShowsErrorAndRetries() throws Exception {
        useServer();
        // With the server stopped the start check fails; the test asks only for some non-empty
        // error text.
        server.stop();
        Activity start = phone.launch();
        TextView error = view(start, R.id.textError);
        Button retry = view(start, R.id.buttonStart);
        phone.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().length() > 0);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("Повторить", retry.getText().toString());

        // After the server is restarted, pressing Повторить lets the sequence reach login.
        server.start();
        phone.click(retry);
        phone.waitUntil(() -> phone.top() instanceof LoginActivity);
    }

    @Test
    public void testUpdateIsDownloadedAndHandedToInstaller() throws Exception {
        // A 20 000-byte file with its first and last bytes set lets the byte-for-byte check below
        // catch a cut or shifted download.
        byte[] apk = new byte[20_000];
        apk[0] = 'P';
        apk[19_999] = 'K';
        // The file name carries version 1.0.1607.180, one step above the current 1.0.1607.179 that
        // the install screen reports.
        Files.write(updateDir.resolve("smassistant-1.0.1607.180.apk"), apk);
        useServer();
        phone.launch();

        phone.waitUntil(() -> phone.top() instanceof InstallActivity);
        Activity install = phone.top();
        assertTrue(shows(install).contains("Текущая версия 1.0.1607.179\nДоступна новая версия 1.0.1607.180"));
        // Clicks the view that sits second in the parent of the install screen's text view.
        phone.click(((ViewGroup) install.findViewById(R.id.textView).getParent()).getChildAt(1));

        Activity start = phone.top();
        TextView text = view(start, R.id.textView);
        phone.waitUntil(() -> text.getText().toString().equals("Обновление загружено"));
        // The downloaded file must lie under getInstallFilePath and hold exactly the written
        // bytes.
        File file = new File(app().getInstallFileFullName());
        assertTrue(file.getPath().startsWith(app().getInstallFilePath()));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The first intent sent outside the app is the install request, and its content URI uses
        // the app's provider authority.
        Intent installer = phone.outsideIntents().get(0);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("pro.lorvatix.supermagmobile.smassistant.provider", installer.getData().getAuthority());

        // The start screen then offers to continue without the update, which leads on to login.
        Button next = view(start, R.id.buttonStart);
        assertEquals("Продолжить без обновления", next.getText().toString());
        phone.click(next);
        phone.waitUntil(() -> phone.top() instanceof LoginActivity);
    }

    @Test
    public void testFailedUpdateCheckOffersToGoOn() throws Exception {
        // Replacing the update directory with a one-byte file makes the update check fail, and the
        // start screen shows Ошибка сервера but still offers to continue.
        Files.delete(updateDir);
        Files.write(updateDir, new byte[1]);
        useServer();
        Activity start = phone.launch();
        Button next = view(start, R.id.buttonStart);
        phone.waitUntil(() -> next.getVisibility() == View.VISIBLE);
        assertTrue(shows(start).contains("Ошибка сервера"));
        assertEquals("Продолжить без обновления", next.getText().toString());
        phone.click(next);
        phone.waitUntil(() -> phone.top() instanceof LoginActivity);
    }

    /** Types the stand-in's address into the address editor and confirms it, as a user does. */
    private void enterServerAddress(Activity address) {
        phone.type(view(address, R.id.etHttpAddressValue), server.getHost());
        phone.type(view(address, R.id.etPortValue), port());
        phone.clickMenu(R.id.ok);
    }
}
