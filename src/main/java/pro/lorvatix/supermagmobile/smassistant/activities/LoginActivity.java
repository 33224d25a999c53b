package pro.lorvatix.supermagmobile.smassistant.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.LoginModel;
import pro.lorvatix.supermagmobile.smassistant.services.BackgroundTask;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

/**
 * Sends the login and password through LoginModel. It finishes with RESULT_OK when the model
 * reports success.
 */
public class LoginActivity extends SmActivity {

    private LoginModel myModel; // ViewModel for login operations
    private EditText editTextLogin; // EditText for login input
    private EditText editTextPassword; // EditText for password input
    private ProgressBar progressBar; // ProgressBar to show login progress
    private TextView resultText; // TextView to display login result
    private MenuItem menuItemOk; // Menu item for confirming login
    private CheckBox checkBoxNotAskInFuture; // CheckBox to not ask for login in future

    // Constructor initializing the LoginActivity with specific layout and title
    public LoginActivity() {
        super(R.layout.activity_login, R.string.activity_login_title, R.menu.login_menu, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize UI components
        editTextLogin = findViewById(R.id.etLogin);
        editTextPassword = findViewById(R.id.etPassword);
        progressBar = findViewById(R.id.progressBar);
        resultText = findViewById(R.id.tvResult);
        checkBoxNotAskInFuture = findViewById(R.id.cbNotAskInFuture);

        myModel = new ViewModelProvider(this).get(LoginModel.class);
        // Task status: 0 - running, 1 - success, 2 - error
        myModel.getTaskStatus().observe(this, (Integer status) -> {
            // The switch unboxes the Integer, so a null status would throw NullPointerException,
            // and values other than 0, 1 and 2 are ignored. LiveData replays the last status to a
            // re-created activity, so a stored 1 finishes it again.
            switch (status) {
                case BackgroundTask.STATUS_TASK_RUN:
                    controlsDisable();
                    break;
                case BackgroundTask.STATUS_TASK_SUCCESS:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case BackgroundTask.STATUS_TASK_ERROR:
                    controlsEnable();
                    showError();
                    break;
            }
        });

        editTextLogin.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The message is cleared only when the field differs from the login last tested,
                // so an error stays visible while the value it refers to is unchanged.
                if (!resultText.getText().toString().isEmpty()) {
                    if (!s.toString().equals(myModel.lastTestLogin())) {
                        resultText.setText("");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        editTextPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Same rule as the login field, compared with the password last tested.
                if (!resultText.getText().toString().isEmpty()) {
                    if (!s.toString().equals(myModel.lastTestPassword())) {
                        resultText.setText("");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Only set initial text if no saved state exists
        if (savedInstanceState == null) {
            String login = "";
            // With no stored user the login stays empty, and focus goes to the login field instead
            // of the password field.
            if (myModel.getSmSettings().getUser() != null) {
                login = myModel.getSmSettings().getUser().getLogin();
            }
            if (!login.isEmpty()) {
                editTextLogin.setText(login);
                // The post defers this until the view is attached, so the window token exists when
                // the keyboard is opened.
                editTextPassword.post(new Runnable() {
                    public void run() {
                        // open software keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(editTextPassword.getApplicationWindowToken(),
                                InputMethodManager.SHOW_IMPLICIT, 0);
                        editTextPassword.requestFocus();
                    }
                });
            } else {
                editTextLogin.post(new Runnable() {
                    public void run() {
                        // open software keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(editTextLogin.getApplicationWindowToken(),
                                InputMethodManager.SHOW_IMPLICIT, 0);
                        editTextLogin.requestFocus();
                    }
                });
            }
            checkBoxNotAskInFuture.post(() -> {
                // Update the checkbox state based on stored preferences
                checkBoxNotAskInFuture.setChecked(getSmSettings().isNotAskInFuture());
            });
        }
    }

    // Enables UI controls after a failed login attempt
    private void controlsEnable() {
        // menuItemOk is set only in onCreateOptionsMenu, which applies a status replayed before it.
        editTextLogin.setEnabled(true);
        editTextPassword.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        if (menuItemOk != null) menuItemOk.setEnabled(true);
    }

    // Disables UI controls during login attempt
    private void controlsDisable() {
        // Also clears the previous result message. Like controlsEnable, it sets menuItemOk once it
        // exists.
        resultText.setText("");
        editTextLogin.setEnabled(false);
        editTextPassword.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        if (menuItemOk != null) menuItemOk.setEnabled(false);
    }

    // Displays error messages in a thread
    private void showError() {
        new Thread(() -> {
            SmError err;
            // A null error leaves the current text unchanged. The text itself is set on the UI
            // thread through post.
            if ((err = myModel.getError()) == null) return;
            resultText.post(() -> {
                resultText.setText(err.getSingleErrorMsg());
                resultText.setTextAppearance(R.style.ErrorStyle);
            });
        }).start();
    }

    // Retrieves the login value from the UI
    private String getLoginValue() {
        return editTextLogin.getText().toString().trim();
    }

    // Retrieves the password value from the UI
    private String getPasswordValue() {
        // The password is trimmed like the login, so leading and trailing spaces are never sent.
        return editTextPassword.getText().toString().trim();
    }

    // Inflates the options menu and initializes the "confirm" button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue = super.onCreateOptionsMenu(menu);
        menuItemOk = menu.findItem(R.id.ok);
        menuItemOk.setEnabled(!myModel.isTaskRun());
        return retValue;
    }

    // Handles click event for the "OK" button to initiate login
    public void onOKClick(MenuItem mi) {
        String login = getLoginValue();
        String password = getPasswordValue();

        // Validate login and password input
        if (login.isEmpty() || password.isEmpty()) {
            myModel.setError("Не задан логин или пароль сотрудника.");
            showError();
            return;
        }

        // The "don't ask" choice is saved before the attempt, whether or not the attempt succeeds.
        getSmSettings().setNotAskInFuture(checkBoxNotAskInFuture.isChecked());
        myModel.startTokenRead(login, password);
    }

    // Handles click event for error display
    public void onErrorClick(View view) {
        myModel.onErrorClick(this);
    }
}
