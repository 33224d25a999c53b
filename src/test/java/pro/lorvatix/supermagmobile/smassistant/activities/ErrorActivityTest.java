/*
 * Checks the error report screen. A login the server refuses puts its error on the login screen,
 * and tapping that line opens the report with the message and the server address. Send passes the
 * report text to a share chooser outside the app. The trace file, opened from the about menu,
 * lists the day's failed logins with the newest first, followed by a line with the creation time.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.R;

public class ErrorActivityTest extends AppTestCase {

    /** The login screen's result line after the server refused a wrong password. */
    private TextView failedLogin(Activity login, String password) {
        // The user comes from useServer, so only the password varies. The wait ends once the
        // refusal text is shown.
        phone.type(view(login, R.id.etPassword), password);
        phone.clickMenu(R.id.ok);
        TextView result = view(login, R.id.tvResult);
        phone.waitUntil(() -> result.getText().toString().contains("Неверный логин или пароль"));
        return result;
    }

    private String text(Activity screen) {
        return ((TextView) view(screen, R.id.textView)).getText().toString();
    }

    @Test
    public void testShownErrorOpensReportAndSendSharesIt() {
        useServer();
        // Tapping the result line opens the report on top of the login screen.
        phone.click(failedLogin(open(LoginActivity.class), "wrong"));
        Activity report = phone.top();
        assertTrue(report instanceof ErrorActivity);
        assertTrue(text(report).contains("Неверный логин или пароль"));
        // The report holds the address built from the server's host and port.
        assertTrue(text(report).contains("http://" + server.getHost() + ":" + port()));

        assertTrue(phone.clickMenu(R.id.send));
        List<Intent> outside = phone.outsideIntents();
        // The list of outside intents grows over the whole test, so the chooser is its last entry.
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The wrapped send intent carries the report text unchanged.
        assertEquals(text(report), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void testTraceFileListsTodaysEntriesNewestFirst() {
        useServer();
        Activity login = open(LoginActivity.class);
        failedLogin(login, "wrong");
        // Both failures happen on the same login screen, so the "again" entry is the newer one.
        failedLogin(login, "again");
        open(AboutActivity.class);
        phone.clickMenu(R.id.trace_file);
        Activity trace = phone.top();
        assertTrue(trace instanceof ErrorActivity);
        // The wait is on the older entry, since the trace text may fill in after the screen opens.
        phone.waitUntil(() -> text(trace).contains("ivanov:wrong"));
        int newer = text(trace).indexOf("ivanov:again");
        int older = text(trace).indexOf("ivanov:wrong");
        // The newer entry must come first, and both must come before the "Created at" line.
        assertTrue(newer >= 0 && newer < older && older < text(trace).indexOf("Created at"));
    }
}
