/*
 * Edits the server address in three parts: an http/https prefix that toggles on tap, a host and a
 * port. The test button starts a server version read in HttpAddressModel, and that model's task
 * status LiveData drives the state of the controls and the result line. The result line is cleared
 * when the host or port no longer matches the last tested values. OK validates and saves the
 * address to settings, then requests a refresh when an already valid address was changed after the
 * app had started.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.HttpAddressModel;
import pro.lorvatix.supermagmobile.smassistant.services.BackgroundTask;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class HttpAddressActivity extends SmActivity {

    public HttpAddressActivity() {
        super(R.layout.activity_http_address, R.string.activity_httpaddress_title, R.menu.http_address_menu, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView viewHeader = findViewById(R.id.tvHttpAddressTitle);
        viewHeader.setVisibility(View.INVISIBLE);
        prefixText = findViewById(R.id.tvTitle);
        divideText = findViewById(R.id.tvDivideTitle);
        editTextIp = findViewById(R.id.etHttpAddressValue);
        editTextPort = findViewById(R.id.etPortValue);
        progressBar = findViewById(R.id.progressBar);
        testButton = findViewById(R.id.btTest);
        resultText = findViewById(R.id.tvResult);
        myModel = new ViewModelProvider(this).get(HttpAddressModel.class);
        // 0 - task running, 1 - finished with success, 2 - finished with error
        myModel.getTaskStatus().observe(this, taskStatus -> {
            switch (taskStatus) {
                case BackgroundTask.STATUS_TASK_RUN:
                    // controlsDisable also clears the previous result text.
                    controlsDisable();
                    break;

                case BackgroundTask.STATUS_TASK_SUCCESS:
                    controlsEnable();
                    showVersion();
                    break;

                case BackgroundTask.STATUS_TASK_ERROR:
                    controlsEnable();
                    showError();
                    break;
            }
        });
        editTextIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The result is cleared only while a result is shown and the field differs from
                // the value last tested. Typing back the tested value does not bring a cleared
                // result back.
                String testResult = resultText.getText().toString();
                if (!testResult.isEmpty()) {
                    if (!s.toString().equals(myModel.lastTestIp())) {
                        resultText.setText("");
                    }
                }
            }
        });
        editTextPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String testResult = resultText.getText().toString();
                if (!testResult.isEmpty()) {
                    if (!s.toString().equals(myModel.lastTestPort())) {
                        resultText.setText("");
                    }
                }
            }
        });
        // Fields are filled from settings only on first creation. Empty stored values leave the
        // layout defaults in place.
        if (savedInstanceState == null) {
            String prefix = myModel.getSmSettings().getHttpAddressPrefix();
            if (!prefix.isEmpty()) {
                prefixText.setText(prefix);
            }
            String httpAddress = myModel.getSmSettings().getHttpAddressIp();
            if (!httpAddress.isEmpty()) {
                editTextIp.setText(httpAddress);
            }
            String portNumber = myModel.getSmSettings().getHttpAddressPort();
            if (!portNumber.isEmpty()) {
                editTextPort.setText(portNumber);
            }
            // Applies the port visibility rule to the loaded prefix.
            onPrefixChange();
        }
    }

    private void controlsEnable() {
        testButton.setEnabled(true);
        editTextIp.setEnabled(true);
        editTextPort.setEnabled(true);
        // The prefix toggles on tap, so it is locked together with the inputs while a test runs.
        prefixText.setClickable(true);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        // The menu may not exist yet when a status arrives; onCreateOptionsMenu applies the state
        // in that case.
        if (menuItemOk != null) menuItemOk.setEnabled(true);
    }

    private void controlsDisable() {
        resultText.setText("");
        testButton.setEnabled(false);
        editTextIp.setEnabled(false);
        editTextPort.setEnabled(false);
        prefixText.setClickable(false);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        if (menuItemOk != null) menuItemOk.setEnabled(false);
    }

    private void showVersion() {
        // The worker thread only posts; the settings read and the text update both run on the UI
        // thread.
        Runnable run = () -> resultText.post(() -> {
            String text = "Соединение установлено.\n" + "Версия сервера: " + getSmSettings().getServerVersion();
            resultText.setText(text);
            resultText.setTextAppearance(R.style.LabelStyle);
        });
        new Thread(run).start();
    }

    private void showError() {
        Runnable run = () -> {
            SmError error = myModel.getError();
            // No stored error means nothing is shown and the result line keeps its current text.
            if (error == null) {
                return;
            }
            resultText.post(() -> {
                resultText.setText(error.getSingleErrorMsg());
                resultText.setTextAppearance(R.style.ErrorStyle);
            });
        };
        new Thread(run).start();
    }

    private String getPrefixValue() {
        return prefixText.getText().toString().trim();
    }

    private String getIpValue() {
        return editTextIp.getText().toString().trim();
    }

    private String getPortValue() {
        return editTextPort.getText().toString().trim();
    }

    private boolean checkHttpAddress() {
        String httpAddress = myModel.getHttpAddress(getPrefixValue(), getIpValue(), getPortValue());
        // An empty host is rejected even if the combined address would pass the settings check.
        // The error is stored in the model so showError can display it.
        if (getIpValue().isEmpty() || !myModel.getSmSettings().isCorrectHttpAddress(httpAddress)) {
            myModel.setError("Не задан адрес сервера.");
            showError();
            return false;
        }
        return true;
    }

    private TextView prefixText;
    private TextView divideText;
    private EditText editTextIp;
    private EditText editTextPort;
    private ProgressBar progressBar;
    private Button testButton;
    private TextView resultText;
    private MenuItem menuItemOk;
    private HttpAddressModel myModel;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // controlsEnable and controlsDisable use this item. A status replayed before the menu
        // existed is applied here.
        menuItemOk = menu.findItem(R.id.ok);
        menuItemOk.setEnabled(!myModel.isTaskRun());
        return result;
    }

    public void onOKClick(MenuItem item) {
        if (!checkHttpAddress()) {
            return;
        }
        // The old address and its validity are captured before saving so the new values can be
        // compared with them.
        String oldAddress = myModel.getSmSettings().getFullHttpAddress();
        Boolean wasCorrect = myModel.getSmSettings().isCorrectHttpAddress();
        // save new address
        myModel.getSmSettings().setHttpAddress(getPrefixValue(), getIpValue(), getPortValue());
        // RESULT_OK is set after any successful save, even when the address is unchanged.
        setResult(RESULT_OK);
        // A refresh needs a started app, both the old and new addresses valid, and a changed full
        // address. Changing port 8080 to 8081 refreshes; first-time setup from an invalid address
        // does not.
        if (getSmApplication().isStarted() && wasCorrect && myModel.getSmSettings().isCorrectHttpAddress()) {
            if (!oldAddress.equals(myModel.getSmSettings().getFullHttpAddress())) {
                onRefresh();
            }
        }
        finish();
    }

    public void onTitleClick(View view) {
        String https = getSmApplication().getApplicationContext().getString(R.string.address_https_prefix);
        String http = getSmApplication().getApplicationContext().getString(R.string.address_http_prefix);
        String select;
        // Only the exact http prefix switches to https. Any other text, including https, switches
        // to http.
        if (prefixText.getText().toString().equals(http)) {
            select = https;
        }
        else {
            select = http;
        }
        prefixText.setText(select);
        onPrefixChange();
    }

    private void onPrefixChange() {
        String https = getSmApplication().getApplicationContext().getString(R.string.address_https_prefix);
        if (prefixText.getText().toString().equals(https)) {
            // With https the port is cleared and hidden, so the address is saved and tested with
            // an empty port.
            editTextPort.setText("");
            editTextPort.setVisibility(View.GONE);
            divideText.setVisibility(View.GONE);
        }
        else {
            editTextPort.setVisibility(View.VISIBLE);
            divideText.setVisibility(View.VISIBLE);
        }
    }

    public void onTestClick(View view) {
        if (checkHttpAddress()) {
            myModel.startServerVersionRead(getPrefixValue(), getIpValue(), getPortValue());
        }
    }

    public void onErrorClick(View view) {
        // Error handling is delegated to the model, which receives this activity.
        myModel.onErrorClick(this);
    }

}
