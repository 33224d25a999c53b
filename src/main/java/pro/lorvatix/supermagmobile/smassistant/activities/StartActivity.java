/*
 * Runs the app's startup sequence as numbered steps held in StartModel: check the server address,
 * connect, look for an update and optionally download and install it, log in, load reference data,
 * choose a store, then open LocationReportsActivity. Network steps start a background task in the
 * model, and the task's status LiveData drives this screen: running hides the controls, success
 * moves one step on, and an error shows a button. Steps that need input open another activity for
 * a result, and onActivityResult either moves on or shows the stored error. The current step lives
 * in the model, so a retry through onStartClick and a recreated activity carry on where the
 * sequence stopped.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.StartModel;
import pro.lorvatix.supermagmobile.smassistant.services.BackgroundTask;
import pro.lorvatix.supermagmobile.smassistant.utils.SmError;

public class StartActivity extends SmActivity {

    /**
     * Button captions. The button's action is chosen by onStartClick from the current step, not
     * from its caption.
     */
    private static final String text_button_default = "Повторить";
    private static final String text_button_login = "Зарегистрироваться";
    private static final String text_button_location = "Выбрать магазин";
    private static final String text_button_address = "Задать адрес сервера";
    private static final String text_button_breakinstall = "Продолжить без обновления";

    /**
     * Request codes that onActivityResult uses to tell which child screen returned, so each must
     * stay distinct.
     */
    private static final int requestCode_HttpAddressActivity = 1;
    private static final int requestCode_LocsActivity = 2;
    private static final int requestCode_InstallActivity = 3;
    private static final int requestCode_LoginActivity = 4;

    private ProgressBar progressBar;
    private TextView textView;
    private TextView errorView;
    private Button startButton;


    private StartModel myModel;
    private MenuItem settingsMenuItem;

    public StartActivity() {
        super(R.layout.activity_start, SmActivity.INVALID_RESID, R.menu.start_menu, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
        errorView = findViewById(R.id.textError);
        startButton = findViewById(R.id.buttonStart);

        // ViewModelProvider hands back the same StartModel after the activity is recreated, so the
        // step, the error and the task survive a rotation.
        myModel = new ViewModelProvider(this).get(StartModel.class);

        // 0 - задача запущена, 1 - завершена, 2 - ошибка
        myModel.getTaskStatus().observe(this, status -> {
            switch (status) {
                case BackgroundTask.STATUS_TASK_RUN:
                    controlsDisable();
                    break;
                case BackgroundTask.STATUS_TASK_SUCCESS:
                    toNextStep();
                    break;
                case BackgroundTask.STATUS_TASK_ERROR:
                    onErrorHandle();
                    break;
            }
        });
        // Empty progress text is ignored, so the label set by toStep stays until the download
        // reports something.
        myModel.getTaskProgress().observe(this, text -> {
            if (!text.isEmpty()) {
                textView.setText("Загрузка обновления ... " + text);
            }
        });

        // On a fresh create, an application already marked as started (marked at START_STEP_LAST)
        // jumps straight to the last step. After recreation, only the stored error is shown again,
        // because the model kept the step.
        if (savedInstanceState == null) {
            if (getSmApplication().isStarted()) {
                toStep(StartModel.START_STEP_LAST);
            } else {
                toStep(StartModel.START_STEP_FIRST);
            }
        } else {
            showError();
        }
    }

    private void toNextStep() {
        // Moves on by adding one to the stored step, so the sequence follows the numeric order of
        // the StartModel constants. Success at START_STEP_CONNECTION, for example, goes to
        // whichever step is numbered one higher.
        toStep(myModel.getCurrentStep() + 1);
    }

    private void toStep(int step) {
        // The step is stored before it runs, so the status observer, onErrorHandle, onStartClick
        // and onActivityResult all see the step just entered. A number with no matching case is
        // only stored.
        myModel.setCurrentStep(step);
        switch (step) {
            case StartModel.START_STEP_ADDRESS: {
                if (!getSmSettings().isCorrectHttpAddress()) {
                    Intent intent = new Intent(this, HttpAddressActivity.class);
                    startActivityForResult(intent, requestCode_HttpAddressActivity);
                    // The error and caption are set before the result comes back. If the user
                    // leaves the address screen without OK, onActivityResult calls showError,
                    // which shows this message and a button that re-runs this step.
                    myModel.setError("Не задан адрес сервера");
                    startButton.setText(text_button_address);
                } else {
                    toNextStep();
                }
                break;
            }
            case StartModel.START_STEP_CONNECTION: {
                textView.setText("Соединение с сервером ...");
                // The outcome arrives through the status observer in onCreate, where success calls
                // toNextStep.
                myModel.startConnectionVerify();
                break;
            }
            case StartModel.START_STEP_INSTALL_INFO: {
                textView.setText("Версия сервера: " + myModel.getSmSettings().getServerVersion() + "\n" +
                        "Проверка обновлений ...");
                myModel.startInstallInfoLoad();
                break;
            }
            case StartModel.START_STEP_INSTALL_QUESTION: {
                // An empty install file name means no update is waiting, so the download and run
                // steps are skipped and login comes next.
                if (!getSmApplication().getInstallFileName().isEmpty()) {
                    Intent intent = new Intent(this, InstallActivity.class);
                    startActivityForResult(intent, requestCode_InstallActivity);
                } else {
                    toStep(StartModel.START_STEP_LOGIN);
                }
                break;
            }
            case StartModel.START_STEP_INSTALL_LOAD: {
                // показываем прогресс загрузки
                textView.setText("Загрузка обновления ...");
                myModel.startInstallLoad();
                break;
            }
            case StartModel.START_STEP_INSTALL_RUN: {
                // показываем кнопку для продолжения процедуры после обновления программы через APK-файл
                textView.setText("Обновление загружено");
                controlsEnable();
                // onStartClick maps this step to START_STEP_LOGIN, so this button lets the user go
                // on when the installer is not completed.
                startButton.setText(text_button_breakinstall);
                startButton.setVisibility(View.VISIBLE);
                installRun();
            }
            break;
            case StartModel.START_STEP_LOGIN: {
                // Login is skipped only when a user is stored and the "don't ask again" setting is
                // on. Otherwise the login screen opens, with the same pre-set error and caption
                // pattern as the address step.
                if ((!myModel.getSmSettings().IsEmptyUser()) && myModel.getSmSettings().isNotAskInFuture()) {
                    // пропускаем
                    toNextStep();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, requestCode_LoginActivity);
                    myModel.setError("Не указан сотрудник");
                    startButton.setText(text_button_login);
                    textView.setText("Версия сервера: " + myModel.getSmSettings().getServerVersion() + "\n" +
                            "Авторизация ...");
                }
                break;
            }
            case StartModel.START_STEP_REFS_LOAD: {
                textView.setText("Версия сервера: " + myModel.getSmSettings().getServerVersion() + "\n" +
                        "Загрузка справочников ...");
                myModel.startRefsLoad();
                break;
            }
            case StartModel.START_STEP_LOCS_SELECT: {
                // обработка выбор подразделения в глобальных настройках
                if (myModel.getSmSettings().IsEmptyLocations()) {
                    // выбираем офис активацией другого экрана
                    Intent intent = new Intent(this, LocsActivity.class);
                    startActivityForResult(intent, requestCode_LocsActivity);
                    // Set before the store list returns, so a cancelled choice shows this message
                    // through showError.
                    myModel.setError("Не выбран рабочий магазин");
                    startButton.setText(text_button_location);
                    textView.setText("Версия сервера: " + myModel.getSmSettings().getServerVersion() + "\n" +
                            "Выбор магазина ...");
                } else {
                    toNextStep();
                    // пропускаем
                }
                break;
            }
            case StartModel.START_STEP_LAST: {
                // запускаем следующую активность
                getSmApplication().setStarted();
                // setStarted above makes a later fresh create of this activity jump straight here.
                // finish removes the start screen, so Back from the reports screen does not return
                // to it.
                Intent intent = new Intent(this, LocationReportsActivity.class);
                startActivity(intent);
                this.finish();
                break;
            }
        }
    }

    private void onErrorHandle() {
        controlsEnable();
        // A failed update check is not fatal. The button offers to continue without updating,
        // because onStartClick jumps from this step to login, while other steps get a plain retry
        // caption.
        if (myModel.getCurrentStep() != StartModel.START_STEP_INSTALL_INFO) {
            startButton.setText(text_button_default);
        } else {
            startButton.setText(text_button_breakinstall);
        }
        showError();
    }

    private void controlsEnable() {
        // Only hides the spinner. The button and the error text are shown by showError or by the
        // step itself.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void controlsDisable() {
        // Hiding the button while a task runs keeps a second press from restarting the same step.
        errorView.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void installRun() {
        try {
            // A missing file is thrown into the same catch as the other failures, so every problem
            // ends in one shown error.
            File toInstall = new File(myModel.getSmApplication().getInstallFileFullName());
            if (!toInstall.exists()) {
                throw new Exception("Файл " + myModel.getSmApplication().getInstallFileFullName() + " не найден.");
            }
            Intent installIntent = new Intent(android.content.Intent.ACTION_INSTALL_PACKAGE);
            // The authority string must match the FileProvider authority declared for the app.
            // Otherwise getUriForFile throws IllegalArgumentException, which the catch below
            // reports.
            Uri fileUri = FileProvider.getUriForFile(StartActivity.this,
                    "pro.lorvatix.supermagmobile.smassistant.provider",
                    toInstall);
            installIntent.setData(fileUri);
            // Lets the installer read the content URI, which it could not open otherwise.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(installIntent);
        } catch (Exception e) {
            // Any failure is stored and shown with the "continue without update" caption. The step
            // is still START_STEP_INSTALL_RUN, so that button leads to login.
            myModel.setError(new SmError(e));
            startButton.setText(text_button_breakinstall);
            showError();
        }
    }

    private void showError() {
        controlsEnable();
        SmError error = myModel.getError();
        // With no error, or a null or empty message, the error view and the button are left as
        // they were.
        if (error != null) {
            String text = error.getSingleErrorMsg();
            if ((text != null) && (!text.isEmpty())) {
                errorView.setText(text);
                errorView.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);
        // Kept so onPrepareOptionsMenu can enable or disable the item without searching the menu
        // again.
        settingsMenuItem = menu.findItem(R.id.settings);
        return res;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Settings stay disabled while a background task is running.
        settingsMenuItem.setEnabled(!myModel.isTaskRun());
        return super.onPrepareOptionsMenu(menu);
    }

    public void onTraceFileClick(MenuItem mi) {
        // Opens the error screen without the ERROR extra that SmModel.onErrorClick passes.
        startActivity(new Intent(this, ErrorActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address and store screens are handled alike: RESULT_OK moves on, and any other
        // result, Back included, shows the error set when the screen was opened.
        switch (requestCode) {
            case requestCode_HttpAddressActivity:
            case requestCode_LocsActivity: {
                // удачный возврат - переходим на следующий шаг
                if (resultCode == Activity.RESULT_OK) {
                    toNextStep();
                } else {
                    showError();
                }
                break;
            }
            case requestCode_InstallActivity: {
                // Declining the update skips the download and install steps and goes to login.
                if (resultCode == Activity.RESULT_OK) {
                    toNextStep();
                } else {
                    toStep(StartModel.START_STEP_LOGIN);
                }
                break;
            }
            case requestCode_LoginActivity: {
                if (resultCode == Activity.RESULT_OK) {
                    toNextStep();
                } else {
                    showError();
                }
                break;
            }
        }
    }

    public void onErrorClick(View view) {
        // Opens the error screen only if the model holds an error.
        myModel.onErrorClick(this);
    }

    public void onStartClick(View view) {
        // Retries the current step, except on the update steps. An error at START_STEP_CONNECTION
        // reconnects, while a press at START_STEP_INSTALL_INFO or START_STEP_INSTALL_RUN goes to
        // login without the update.
        int currentStep = myModel.getCurrentStep();
        if ((currentStep == StartModel.START_STEP_INSTALL_INFO) || (currentStep == StartModel.START_STEP_INSTALL_RUN)) {
            toStep(StartModel.START_STEP_LOGIN);
        } else {
            toStep(currentStep);
        }
    }
}
