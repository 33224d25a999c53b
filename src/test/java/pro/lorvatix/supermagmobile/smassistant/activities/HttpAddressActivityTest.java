package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;

public class HttpAddressActivityTest extends AppTestCase {

    @Test
    public void testShowsServerVersionAndOkStoresAddress() {
        Activity screen = open(HttpAddressActivity.class);
        phone.type(view(screen, R.id.etHttpAddressValue), server.getHost());
        phone.type(view(screen, R.id.etPortValue), port());
        // The test button asks the server for its version, and the wait ends once that reply is on
        // screen.
        phone.click(view(screen, R.id.btTest));
        phone.waitUntil(() -> shows(screen).contains("Версия сервера: 4.1.2.318"));
        // Turned after the check: the result is shown again.
        Activity turned = phone.rotate();
        phone.waitUntil(() -> shows(turned).contains("Версия сервера: 4.1.2.318"));

        // The menu press goes to the turned instance, which rotate left on top.
        assertTrue(phone.clickMenu(R.id.ok));
        assertEquals("http://", settings().getHttpAddressPrefix());
        assertEquals(server.getHost(), settings().getHttpAddressIp());
        assertEquals(port(), settings().getHttpAddressPort());
        // The checks are made on the turned instance, because the first instance was replaced when
        // the screen turned.
        assertTrue(turned.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
    }

    @Test
    public void testEmptyHostIsRefused() {
        Activity screen = open(HttpAddressActivity.class);
        // Nothing has been typed, so OK meets an empty host.
        phone.clickMenu(R.id.ok);
        TextView result = view(screen, R.id.tvResult);
        phone.waitUntil(() -> result.getText().toString().equals("Не задан адрес сервера."));
        assertFalse(screen.isFinishing());
        // A refused OK stores no address.
        assertTrue(settings().getHttpAddressIp().isEmpty());
    }

    @Test
    public void testHttpsPrefixHidesAndEmptiesPort() {
        Activity screen = open(HttpAddressActivity.class);
        EditText port = view(screen, R.id.etPortValue);
        phone.type(port, "8080");
        phone.click(view(screen, R.id.tvTitle));
        assertEquals("https://", ((TextView) view(screen, R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, port.getVisibility());
        assertEquals("", port.getText().toString());
        phone.click(view(screen, R.id.tvTitle));
        // A second tap shows the port again, but only its visibility is checked.
        assertEquals(View.VISIBLE, port.getVisibility());
    }
}
