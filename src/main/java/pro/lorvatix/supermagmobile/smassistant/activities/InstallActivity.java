/*
 * Screen telling the user that a newer install file is available, showing the running BuildConfig
 * version name next to the version the application reports; the start button returns RESULT_OK to
 * the caller and closes.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pro.lorvatix.supermagmobile.smassistant.BuildConfig;
import pro.lorvatix.supermagmobile.smassistant.R;

public class InstallActivity extends SmActivity {

    public InstallActivity() {
        super(R.layout.activity_install, INVALID_RESID, R.menu.min_menu, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = findViewById(R.id.textView);
        String message = "Текущая версия " + BuildConfig.VERSION_NAME + "\n";
        message += "Доступна новая версия " + getSmApplication().getInstallFileVersion();
        textView.setText(message);
    }

    public void onStartClick(View view) {
        // RESULT_OK is the only result this screen sets.
        setResult(RESULT_OK);
        finish();
    }
}
