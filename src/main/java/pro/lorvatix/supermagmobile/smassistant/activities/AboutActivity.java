/*
 * Builds the About screen text and shows it in a single TextView. The text combines the app
 * version, the server version from settings and the current year. It is assembled on a worker
 * thread, styled with a large title span and a link span over the company name, then posted back
 * to the view. A menu item opens ErrorActivity to show the trace file.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import pro.lorvatix.supermagmobile.smassistant.BuildConfig;
import pro.lorvatix.supermagmobile.smassistant.R;

public class AboutActivity extends SmActivity {

    public AboutActivity() {
        super(R.layout.activity_about, R.string.menu_item_about, R.menu.about_menu, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvAbout = findViewById(R.id.textView);
        // Without LinkMovementMethod the URLSpan set below would be drawn but would not respond to
        // taps.
        tvAbout.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is built off the UI thread; only the final setText is posted back to the view.
        Runnable run = () -> {
            String cDate = (new SimpleDateFormat("yyyy"))
                    .format(System.currentTimeMillis());
            String serverVersion = getSmSettings().getServerVersion();
            // With no stored server version the server line is left out entirely, and the version
            // sentence ends right after the app version.
            if (!serverVersion.isEmpty()) {
                serverVersion = "\nВерсия сервера " + serverVersion + ".";
            }
            String versionName = BuildConfig.VERSION_NAME;
            String title = "СуперМаг Ассистент";
            String aboutText = String.format("\n\nВерсия приложения %s.%s", versionName, serverVersion);
            String company = "Пример Системс";
            String text = "\n\nМобильный компонент\nторговой системы\nСупермаг Плюс" + aboutText + "\nCopyright ";
            final String bodyString = text + company + "\n1995 - " + cDate;
            final SpannableString spannableString =
                    new SpannableString(title + bodyString);
            final TextAppearanceSpan textAppearanceSpanLarge =
                    new TextAppearanceSpan(this, R.style.LargeStyle);
            // The large style covers only the title characters at the start of the combined
            // string.
            spannableString.setSpan(textAppearanceSpanLarge, 0, title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String companyUrl = "http://www.vendor.example";
            URLSpan urlSpan = new URLSpan(companyUrl);
            // the link covers the company name after "Copyright "
            int firstStart =
                    title.length() + text.length();
            int firstEnd = firstStart + company.length();
            spannableString.setSpan(urlSpan, firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAbout.post(() -> tvAbout.setText(spannableString));
        };
        new Thread(run).start();
    }

    public void onTraceFileClick(MenuItem item) {
        // No "ERROR" extra is added, so ErrorActivity falls back to showing the trace file.
        Intent intent = new Intent(this, ErrorActivity.class);
        startActivity(intent);
    }
}
