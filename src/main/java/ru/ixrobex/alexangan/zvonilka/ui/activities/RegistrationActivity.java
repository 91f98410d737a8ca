/*
 * Collects the name, email and phone fields and the agreement checkbox for a new account, checks
 * them locally, and sends them to the server through RegisterTask. A progress dialog shows while
 * the task runs, and the task's callback only hides it again. onApiResultSuccess reads the
 * server's answer and, when it holds account data, returns login, password, phone and client id to
 * the calling activity before finishing. Any field that fails a check is shaken instead of being
 * sent.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.BaseApiTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.RegisterTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.utils.AndroidUtils;

public class RegistrationActivity extends BaseActivity {
  public static final String KEY_LOGIN = "key_login";
  public static final String KEY_PASSWORD = "key_password";
  public static final String KEY_PHONE = "key_phone";
  public static final String KEY_CLIENT_ID = "key_client_id";

  @BindView(R.id.ra_et_first_name)
  EditText mEtFirstName;
  @BindView(R.id.ra_et_last_name)
  EditText mEtLastName;
  @BindView(R.id.ra_et_email)
  EditText mEtEmail;
  @BindView(R.id.ra_et_input_phone)
  EditText mEtPhone;
  @BindView(R.id.ra_ccp)
  CountryCodePicker mCcp;
  @BindView(R.id.ra_checkbox)
  CheckBox mCheckBox;
  //region alert labels
  @BindView(R.id.ra_tv_alert_first_name)
  TextView mTvAlertFirstName;
  @BindView(R.id.ra_tv_alert_last_name)
  TextView mTvAlertLastName;
  @BindView(R.id.ra_tv_alert_email)
  TextView mTvAlertEmail;
  @BindView(R.id.ra_tv_alert_phone)
  TextView mTvAlertPhone;
  //endregion
  @BindView(R.id.ra_tv_i_agree)
  TextView mTvIAgree;
  @BindView(R.id.ra_phone_number_et_holder)
  View mPhoneHolder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.registration_activity);
    ButterKnife.bind(this);
    mTvIAgree.setMovementMethod(LinkMovementMethod.getInstance());
    // Ties the phone field to the country picker, so isValidFullNumber and getFullNumberWithPlus
    // later read the number typed here together with the chosen country code.
    mCcp.registerCarrierNumberEditText(mEtPhone);
  }

  /**
   * Runs every check rather than stopping at the first failure, so all invalid fields shake at
   * once; the request is only built when validated is still true after the last check.
   */
  public void onRegisterClick(View view) {
    String firstName = mEtFirstName.getText().toString();
    String lastName = mEtLastName.getText().toString();
    String email = mEtEmail.getText().toString();
    String phone = mEtPhone.getText().toString();

    boolean validated = true;
    if (TextUtils.isEmpty(firstName)) {
      shakeView(mEtFirstName);
      validated = false;
    }
    if (TextUtils.isEmpty(lastName)) {
      shakeView(mEtLastName);
      validated = false;
    }
    if (TextUtils.isEmpty(email) || !verifyEmailPattern(email)) {
      shakeView(mEtEmail);
      validated = false;
    }
    // The whole phone holder shakes rather than the bare text field; a non-empty field still fails
    // if the picker says the full number is not valid for the chosen country.
    if (TextUtils.isEmpty(phone) || !mCcp.isValidFullNumber()) {
      shakeView(mPhoneHolder);
      validated = false;
    }
    if (!mCheckBox.isChecked()) {
      shakeView(mCheckBox);
      validated = false;
    }
    if (validated) {
      Map<String, Object> map = new HashMap<>();
      map.put("order_group_id", "3");
      map.put("service_id", "16");
      map.put("email", email);
      map.put("operating_system", "android");
      map.put("operation_system_version", Build.VERSION.RELEASE);
      // The server gets the number with its plus sign removed, e.g. "+79161234567" becomes
      // "79161234567", while the result intent later keeps the plus.
      map.put("mobile_phone", mCcp.getFullNumberWithPlus().replace("+", ""));
      map.put("device_brand", getDeviceName());
      map.put("first_name", firstName);
      map.put("last_name", lastName);
      map.put("device_id", AndroidUtils.getDeviceId());
      map.put("language", getLanguage());
      showProgressDialog();
      RegisterTask task = new RegisterTask(new TaskCallbackAdapter() {
        @Override
        public void onPostExecute(TaskResult result) {
          hideProgressDialog();
        }
      }, map);
      task.execute();
    }
  }

  /**
   * Joins manufacturer and model with a space and keeps at most the first 64 characters, e.g. a
   * 70-character name is cut to its first 64.
   */
  private String getDeviceName() {
    String deviceName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    if (!TextUtils.isEmpty(deviceName) && deviceName.length() > 64) {
      int newLength = 64;
      StringBuilder builder = new StringBuilder(newLength);
      for (int i = 0; i < newLength; i++) {
        builder.append(deviceName.charAt(i));
      }
      deviceName = builder.toString();
    }
    return deviceName;
  }

  private String getLanguage() {
    // Only two values are sent: any default language whose code contains "ru" gives "ru_ru", and
    // every other language, such as "de", gives "en_us".
    return Locale.getDefault().getLanguage().contains("ru") ? "ru_ru" : "en_us";
  }

  public void onAlreadyRegisteredClick(View view) {
    finish();
  }

  /**
   * Acts only on a RegisterTask whose parsed entity is a RegistrationResponseOk with non-null
   * data; any other answer leaves the screen open with nothing passed back.
   */
  @Override
  protected void onApiResultSuccess(BaseApiTask task, NetworkResponse result) {
    if (task instanceof RegisterTask) {
      Object parsed = result.getParsedEntity();
      if (parsed instanceof RegisterTask.RegistrationResponseOk) {
        RegisterTask.RegistrationResponseOk ok = (RegisterTask.RegistrationResponseOk) parsed;
        RegisterTask.RegistrationSuccessDataEntity data = ok.data;
        if (data != null) {
          String username = data.username;
          String password = data.password;
          String phone = mCcp.getFullNumberWithPlus();
          Intent intent = new Intent();
          intent.putExtra(KEY_LOGIN, username);
          intent.putExtra(KEY_PASSWORD, password);
          intent.putExtra(KEY_PHONE, phone);
          intent.putExtra(KEY_CLIENT_ID, data.client_id);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    }
  }

  private boolean verifyEmailPattern(String email) {
    String EMAIL_PATTERN =
              "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
    Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
    return pattern.matcher(email).matches();
  }

  /**
   * Plays the shake animation resource on the given view as the only feedback for a failed check.
   */
  private void shakeView(View view) {
    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
  }
}
