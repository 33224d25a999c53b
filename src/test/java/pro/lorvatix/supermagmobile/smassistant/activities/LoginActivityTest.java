/*
 * Exercises the login screen against the server whose address the login helper writes into
 * settings. The helper types the credentials, ticks the not-ask-again box when asked and presses
 * the OK menu item. The tests check the result code and the stored user, the error texts for empty
 * and wrong passwords, and that a rotation keeps the error shown and the form usable. They also
 * check how the not-ask-again choice decides whether a password, kept in LocalPrefs in a form
 * other than its plain text, survives into the next SmSettings.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;

public class LoginActivityTest extends AppTestCase {

    private Activity login(String user, String password, boolean notAskAgain) {
        // The scheme, host and port go into settings as separate parts.
        settings().setHttpAddress("http://", server.getHost(), port());
        Activity screen = open(LoginActivity.class);
        phone.type(view(screen, R.id.etLogin), user);
        phone.type(view(screen, R.id.etPassword), password);
        // A click toggles the box, so when notAskAgain is false it stays as the screen opened it;
        // the last test shows that it can open already ticked.
        if (notAskAgain) phone.click(view(screen, R.id.cbNotAskInFuture));
        phone.clickMenu(R.id.ok);
        return screen;
    }

    @Test
    public void testRightPasswordStoresUserAndToken() {
        Activity screen = login("petrova", "qwerty", false);
        // The login completes later, so the test waits for the activity to finish before it reads
        // the result code.
        phone.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Петрова Мария Сергеевна", settings().getUser().getFullName());
        // A non-empty token shows that the server's answer was stored along with the full name.
        assertFalse(settings().getUser().getToken().isEmpty());
        // Not ticked: the next start asks again.
        assertTrue(new SmSettings(app()).IsEmptyUser());
    }

    @Test
    public void testWrongPasswordAndEmptyFieldsShowErrors() {
        // An empty password gives the missing-field message.
        Activity screen = login("petrova", "", false);
        TextView result = view(screen, R.id.tvResult);
        phone.waitUntil(() -> result.getText().toString().equals("Не задан логин или пароль сотрудника."));

        phone.type(view(screen, R.id.etPassword), "wrong");
        phone.clickMenu(R.id.ok);
        phone.waitUntil(() -> result.getText().toString().contains("Неверный логин или пароль"));
        // A wrong password keeps the screen open and leaves no user in settings.
        assertFalse(screen.isFinishing());
        assertTrue(settings().IsEmptyUser());
        // Turned after the failure: the message is shown again and OK still works.
        Activity turned = phone.rotate();
        phone.waitUntil(() -> shows(turned).contains("Неверный логин или пароль"));
        // Views now come from turned, the activity that rotate returns.
        phone.type(view(turned, R.id.etPassword), "qwerty");
        // The assertTrue on clickMenu shows that OK is still available after the turn.
        assertTrue(phone.clickMenu(R.id.ok));
        phone.waitUntil(turned::isFinishing);
    }

    @Test
    public void testNotAskAgainKeepsEncryptedPasswordForNextStart() {
        Activity screen = login("ivanov", "1111", true);
        phone.waitUntil(screen::isFinishing);

        SmSettings nextStart = new SmSettings(app());
        assertTrue(nextStart.isNotAskInFuture());
        assertFalse(nextStart.IsEmptyUser());
        assertEquals("ivanov", nextStart.getUser().getLogin());
        assertEquals("1111", nextStart.getUser().getPassword());
        // The raw preference under key_user_password must be non-empty and differ from the typed
        // password, while the SmSettings getter above returns 1111.
        String stored = app().getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE).getString("key_user_password", "");
        assertFalse(stored.isEmpty());
        assertNotEquals("1111", stored);

        // Logging in again with the box unticked drops the stored password.
        Activity again = open(LoginActivity.class);
        // The screen reopens with the box ticked from the stored choice, so the click below
        // unticks it.
        assertTrue(((CheckBox) view(again, R.id.cbNotAskInFuture)).isChecked());
        phone.type(view(again, R.id.etPassword), "1111");
        phone.click(view(again, R.id.cbNotAskInFuture));
        phone.clickMenu(R.id.ok);
        phone.waitUntil(again::isFinishing);
        // After the unticked login the key is removed altogether, not just emptied.
        assertFalse(app().getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE).contains("key_user_password"));
    }
}
