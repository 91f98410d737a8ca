/*
 * Runs the sign-in screen: it collects a login, a password and a phone number with a country code
 * picker, checks that all are filled and the number is valid, then authenticates and, where
 * required, verifies the phone before opening the main screen. Without registration the path is
 * AuthTask, then onApiResultSuccess, then onAuthorized, which compares the account contact with
 * the typed number and runs PhoneValidationFlow before nextScreen. After a RegistrationActivity
 * result the order flips: phone validation runs first, AppendServiceTask follows, and its success
 * triggers performLogin, after which onAuthorized goes straight to nextScreen. The username,
 * password, phoneNumber, clientId and passedThroughRegistration fields carry state between these
 * steps, so they must be set before the steps run.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.AppendServiceTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.AuthTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.BaseApiTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.events.AppEvent;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.InputCidDialog;
import ru.ixrobex.alexangan.zvonilka.utils.ViewUtils;
import ru.ixrobex.alexangan.zvonilka.utils.flow.PhoneValidationFlow;

public class LoginActivity extends BaseActivity {

    /**
     * Shared-preference keys that nextScreen sets to true in the preferences file named after the
     * package.
     */
    public static final String NEED_TO_SEND_PHONE_TO_LOGIN = "need-to-send-phone-to-login";

    public static final String NEED_TO_SEND_NOTIFY_ON_CONTACTS_SYNC = "need-to-send-notify-on-contacts-sync";

    /**
     * Intent extra holding a message; a non-empty value is shown in an OK dialog when the screen
     * is created.
     */
    public static String MESSAGE_ON_START_KEY = "start-message";

    /**
     * Values captured on submit or filled from the registration result; the AuthTask success path
     * saves these fields, not the edit texts, into UserStore.
     */
    private String username;
    private String password;
    private String cidNumber;
    private String cidNumberLast4Digits; // не используется
    private String phoneNumber;
    /**
     * Set only from the registration result and passed to AppendServiceTask.
     */
    private String clientId;

    /**
     * True after a successful registration result; it makes submit validate the phone before
     * logging in and lets onAuthorized skip the contact check.
     */
    private boolean passedThroughRegistration;
    /**
     * Index chosen in the SIP account dialog; reset to 0 each time the dialog opens, to match its
     * default checked item.
     */
    private int mSelectedAccountPosition;
    /**
     * Account picked in onAuthorized and persisted by nextScreen.
     */
    private AuthTask.SipAccount mSelectedSipAccount;

    private final static int REGISTRATION_REQUEST_CODE = 12;

    @BindView(R.id.fl_login_activity) ConstraintLayout flLoginActivity;
    @BindView(R.id.tv_hint_login) TextView tvHintLogin;
    @BindView(R.id.tv_hint_password) TextView tvHintPassword;
    @BindView(R.id.tv_hint_phone) TextView tvHintPhone;
    @BindView(R.id.et_input_login) EditText etInputLogin;
    @BindView(R.id.et_input_phone) EditText etInputPhone;
    @BindView(R.id.et_input_password) EditText etInputPassword;
    @BindView(R.id.tv_alert_login) TextView tvAlertLoginNotFound;
    @BindView(R.id.tv_alert_password) TextView tvAlertPasswordCannotBeEmpty;
    @BindView(R.id.tv_alert_phone) TextView tvAlertPhoneCannotBeEmpty;
    @BindView(R.id.tv_i_forgot_password) TextView tvIForgotPassword;
    @BindView(R.id.btn_submit_login_password) Button btnSubmitLoginPassword;
    @BindView(R.id.btn_registration) Button btnRegistration;
    @BindView(R.id.ccp) CountryCodePicker countryCodePicker;

    /**
     * Set when a submit attempt found that field empty; showTextView then colours the field's hint
     * red instead of grey.
     */
    private boolean isTriedWrongLogin;
    private boolean isTriedWrongPassword;
    private boolean isTriedWrongPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Binding must happen here, after setContentView, because every bound view field is looked
        // up in the inflated layout.
        initView();

        hideView(tvAlertLoginNotFound);
        hideView(tvAlertPasswordCannotBeEmpty);
        hideView(tvAlertPhoneCannotBeEmpty);
        hideView(tvHintLogin);
        hideView(tvHintPassword);
        hideView(tvHintPhone);
        // Starting with focus on the submit button keeps the edit-text focus listeners from
        // showing hints and the soft keyboard as soon as the screen opens.
        focusSubmitLoginPassword();

        // Links the phone field to the picker, so that isValidFullNumber and getFullNumberWithPlus
        // combine the chosen country code with the typed digits.
        countryCodePicker.registerCarrierNumberEditText(etInputPhone);

        String message = getIntent().getStringExtra(MESSAGE_ON_START_KEY);

        if (!TextUtils.isEmpty(message)) {

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .create().show();

        }
    }

    private void initView() {
        ButterKnife.bind(this);
        // Underlines the forgot-password text by adding the underline flag to its existing paint
        // flags.
        tvIForgotPassword.setPaintFlags(tvIForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // On focus the field shows its hint (red after an empty-field attempt), clears its alert
        // and hides the phone hint; on blur an empty field drops its hint.
        etInputLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (view.hasFocus()) {
                    showTextView(R.id.tv_hint_login, R.string.login, isTriedWrongLogin);
                    hideView(tvAlertLoginNotFound);
                    ViewUtils.showSoftKeyboard(LoginActivity.this, view);
                    hideView(tvHintPhone);
                } else {
                    if (TextUtils.isEmpty(getLoginText())) {
                        hideView(tvHintLogin);
                    }
                    if (isTriedWrongLogin && !getLoginText().isEmpty()) {
                        hideView(tvAlertLoginNotFound);
                    }
                }
            }
        });

        etInputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (view.hasFocus()) {
                    showTextView(R.id.tv_hint_password, R.string.password, isTriedWrongPassword);
                    hideView(tvAlertPasswordCannotBeEmpty);
                    ViewUtils.showSoftKeyboard(LoginActivity.this, view);
                    hideView(tvHintPhone);
                } else {
                    if (TextUtils.isEmpty(getLoginText())) {
                        hideView(tvAlertLoginNotFound);
                    }
                    if (isTriedWrongPassword && !getPasswordText().isEmpty()) { // выключение аллёрта
                        hideView(tvAlertPasswordCannotBeEmpty);
                    }
                }
            }
        });

        // Gaining focus here hides the login and password hints, so only the phone hint is visible
        // while the number is edited.
        etInputPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (view.hasFocus()) {
                    showTextView(R.id.tv_hint_phone, R.string.hint_phone_number, isTriedWrongPhone);
                    hideView(tvAlertPhoneCannotBeEmpty);
                    hideView(tvHintPassword);
                    hideView(tvHintLogin);
                    ViewUtils.showSoftKeyboard(LoginActivity.this, view);

                } else {
                    if (TextUtils.isEmpty(getLoginText())) {
                        hideView(tvAlertLoginNotFound);
                    }
                    if (TextUtils.isEmpty(getPasswordText())) {
                        hideView(tvAlertPasswordCannotBeEmpty);
                    }
                    if (isTriedWrongPassword && !getPasswordText().isEmpty()) { // выключение аллёрта
                        hideView(tvAlertPasswordCannotBeEmpty);

                    }
                }
            }
        });

        etInputPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // если нажата кнопка "Готово", то пытаемся войти со всеми введёнными данными
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    ViewUtils.hideSoftKeyboard(LoginActivity.this);
                    onSubmitLoginPasswordClicked();

                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after the submit.
                return false;
            }
        });

        btnSubmitLoginPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ViewUtils.hideSoftKeyboard(LoginActivity.this);
                onSubmitLoginPasswordClicked();
            }
        });

        btnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideSoftKeyboard(LoginActivity.this);
                // The request code lets onActivityResult pick up the login, password, phone and
                // client id that registration returns.
                startActivityForResult(new Intent(LoginActivity.this,
                        RegistrationActivity.class), REGISTRATION_REQUEST_CODE);
            }
        });
        // Resets the password field to the default typeface and masks its characters.
        etInputPassword.setTypeface(Typeface.DEFAULT);
        etInputPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    private InputCidDialog mInputCidDialog;

    /**
     * EventBus subscriber: a LOGGED_IN_BY_LINK event closes this screen.
     */
    @Subscribe
    public void onEvent(AppEvent event) {
        if (event.getMessage().equals(AppEvent.LOGGED_IN_BY_LINK)) {
            finish();
        }
    }

    public String getLoginText() {
        return etInputLogin.getText().toString();
    }

    public String getPasswordText() {
        return etInputPassword.getText().toString();
    }

    public String getEtPhoneText() {
        return etInputPhone.getText().toString();
    }

    public void focusSubmitLoginPassword() {
        this.findViewById(R.id.btn_submit_login_password).requestFocus();
    }

    public void performLogin() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // Credentials are read straight from the edit texts at call time, so after
        // AppendServiceTask this sends whatever registration filled in.
        params.put("username", getLoginText());
        params.put("password", getPasswordText());
        // The callback only hides the progress dialog, whatever the outcome; this class reacts to
        // a successful AuthTask response in onApiResultSuccess.
        AuthTask authTask = new AuthTask(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(TaskResult result) {
                hideProgressDialog();
            }
        }, params);
        authTask.execute();
    }

    private void performPhoneValidation() {
        PhoneValidationFlow flow = new PhoneValidationFlow(this, phoneNumber, username, password, status -> {
            // 0 - проверка пройдена, 2 - номер не совпал
            if (status == PhoneValidationFlow.SUCCESS) {
                if (passedThroughRegistration) {
                    showProgressDialog();
                    // Success of this task reaches onApiResultSuccess, which starts performLogin,
                    // so a registered account is authenticated only after the service is appended.
                    AppendServiceTask appendServiceTask = new AppendServiceTask(new TaskCallbackAdapter() {
                        @Override
                        public void onPostExecute(TaskResult result) {
                            super.onPostExecute(result);
                            hideProgressDialog();
                        }
                    }, clientId, phoneNumber.replace("+", ""));
                    appendServiceTask.execute();
                } else {
                    nextScreen();
                }

            } else if (status == PhoneValidationFlow.FAILED) {
                // On FAILED all three inputs are cleared; any other status leaves the screen
                // unchanged.
                etInputLogin.setText("");
                etInputPassword.setText("");
                etInputPhone.setText("");
            }
        });
        flow.startValidation();
    }

    @Override
    public void onBackPressed() {
        // Closes this activity and every activity beneath it in the same task, instead of
        // returning to a previous screen.
        finishAffinity();
    }

    @Override
    protected void onApiResultSuccess(BaseApiTask task, NetworkResponse response) {
        Object parsedEntity = response.getParsedEntity();
        if (task instanceof AuthTask && parsedEntity instanceof AuthTask.AuthResultOK) {
            // сохраняем, логин, пароль и номер пользователя
            UserStore userStore = UserStore.getInstance();
            // Stores the values captured at submit, not data from the response, before the
            // returned accounts are examined.
            userStore.setOwnNumber(phoneNumber);
            userStore.setAccountLogin(username);
            userStore.setAccountPassword(password);
            AuthTask.AuthResultOK result = (AuthTask.AuthResultOK) response.getParsedEntity();
            final AuthTask.SipAccount[] authResultEntities = result.data;
            // Zero accounts is an error, exactly one is used directly, and two or more open a
            // chooser dialog.
            if (authResultEntities.length == 0) {
                showErrorMessage(getString(R.string.error_no_active_services));
            } else if (authResultEntities.length == 1) {
                onAuthorized(authResultEntities[0]);
            } else {
                showSipAccountsAlert(authResultEntities);
            }
        } else if (task instanceof AppendServiceTask) {
            // For registered users appending the service precedes login, so authentication follows
            // now.
            performLogin();
        }
    }

    private void onAuthorized(AuthTask.SipAccount account) {
        mSelectedSipAccount = account;
        // если регистрация была через регистратуру
        if (passedThroughRegistration) {
            nextScreen();
        } else {
            // The check passes when the account has no contact or when the typed number without
            // '+' equals it: for '+12345', a contact of '12345' or '' goes on to phone validation,
            // while '54321' shows the mismatch dialog and stops.
            String accountContact = account.contact;
            // проверяем, совпадает ли введённый номер с номером аккаунта
            if (!TextUtils.isEmpty(accountContact) && phoneNumber.replace("+", "").equals(accountContact)
                    || TextUtils.isEmpty(accountContact)) {
                performPhoneValidation();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.number_doesnt_match))
                        .setPositiveButton("OK", null)
                        .create().show();
            }
        }
    }

    private void nextScreen() {
        // commit writes synchronously, so both flags are stored before MainActivity starts.
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        preferences.edit()
                .putBoolean(NEED_TO_SEND_PHONE_TO_LOGIN, true)
                .putBoolean(NEED_TO_SEND_NOTIFY_ON_CONTACTS_SYNC, true)
                .commit();

        UserStore.getInstance().saveSipAccount(mSelectedSipAccount);
        // finish removes the login screen, so going back from the main screen does not return
        // here.
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTRATION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A cancelled result, or one without data, changes nothing.
                if (data != null) {
                    username = data.getStringExtra(RegistrationActivity.KEY_LOGIN);
                    password = data.getStringExtra(RegistrationActivity.KEY_PASSWORD);
                    phoneNumber = data.getStringExtra(RegistrationActivity.KEY_PHONE);
                    clientId = data.getStringExtra(RegistrationActivity.KEY_CLIENT_ID);

                    etInputLogin.setText(username);
                    etInputPassword.setText(password);
                    // setFullNumber lets the picker split the returned number into country code
                    // and local digits.
                    countryCodePicker.setFullNumber(phoneNumber);

                    // The flag routes the automatic submit through phone validation first.
                    passedThroughRegistration = true;
                    // Posting to the application handler runs the submit after onActivityResult
                    // returns, not inside it.
                    ZvonilkaApplication.sApplicationHandler.post(this::onSubmitLoginPasswordClicked);
                }
            }
        }
    }

    /**
     * Sets the hint text, colours it red after a failed attempt on that field and grey otherwise,
     * then makes it visible.
     */
    public void showTextView(int tv, int string, boolean isTriedWrong) {
        TextView textView = findViewById(tv);
        textView.setText(string);
        if (isTriedWrong) {
            textView.setTextColor(getResources().getColor(R.color.colorRed));
        } else {
            textView.setTextColor(getResources().getColor(R.color.color77));
        }
        textView.setVisibility(View.VISIBLE);
    }

    public void hideView(View view) {
        // INVISIBLE rather than GONE keeps the view's space in the layout, so other views do not
        // shift.
        view.setVisibility(View.INVISIBLE);
    }

    private void showSipAccountsAlert(final AuthTask.SipAccount[] authResultEntities) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each entry reads as the account label followed by that account's login.
        final CharSequence[] items = new CharSequence[authResultEntities.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(R.string.account) + " " + authResultEntities[i].login;
        }
        // Item 0 starts checked; picking another item only records its index, and OK passes that
        // account to onAuthorized.
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedAccountPosition = which;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onAuthorized(authResultEntities[mSelectedAccountPosition]);
            }
        });
        // Resetting before show keeps an index from an earlier dialog, possibly past this array's
        // end, from being reused.
        mSelectedAccountPosition = 0;
        builder.setTitle(getString(R.string.choose_sip_account));
        builder.show();
    }

    public void onSubmitLoginPasswordClicked() {
        // All three fields must be non-empty and the picker must accept the full number; otherwise
        // the first failing check, in the order login, password, phone, shakes that field.
        if (getLoginText().length() > 0 && getPasswordText().length() > 0 && getEtPhoneText().length() > 0 && countryCodePicker.isValidFullNumber()) {
            username = getLoginText();
            password = getPasswordText();
            // The stored number includes '+' and the country code; later steps strip the '+' when
            // comparing or sending it.
            phoneNumber = countryCodePicker.getFullNumberWithPlus();
            if (passedThroughRegistration) {
                performPhoneValidation();
            } else {
                performLogin();
            }
        } else if (getLoginText().isEmpty()) {
            ViewUtils.shakeView(etInputLogin, this);
            // Only the login and password cases record a failed attempt; both phone cases just
            // shake the field.
            isTriedWrongLogin = true;
        } else if (getPasswordText().isEmpty()) {
            ViewUtils.shakeView(etInputPassword, this);
            isTriedWrongPassword = true;
        } else if (getEtPhoneText().isEmpty()) {
            ViewUtils.shakeView(etInputPhone, this);
        } else if (!countryCodePicker.isValidFullNumber()) {
            ViewUtils.shakeView(etInputPhone, this);
        }
    }

    /**
     * Public with a View parameter so it can be named as an onClick handler in a layout; it opens
     * the password-reset page through an ACTION_VIEW intent.
     */
    public void OnTVPasswordReminderClick(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://account.example/client/login/reset/"));
        startActivity(i);
    }
}
