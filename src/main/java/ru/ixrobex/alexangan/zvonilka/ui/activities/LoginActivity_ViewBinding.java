/*
 * Binds LoginActivity's view fields to the views in its layout and clears them again. Each
 * constructor looks up every id under a source view, which is the decor view when none is given,
 * and writes the result straight into the activity's package-private fields. unbind sets those
 * fields to null so the activity no longer holds the views. Construction must come before any
 * field use, and unbind may run only once.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;

import ru.ixrobex.alexangan.zvonilka.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // The window's decor view is the root that holds the content layout, so every id is found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or its view is not of the given class; the quoted
    // field name appears in that error.
    target.flLoginActivity = Utils.findRequiredViewAsType(source, R.id.fl_login_activity, "field 'flLoginActivity'", ConstraintLayout.class);
    target.tvHintLogin = Utils.findRequiredViewAsType(source, R.id.tv_hint_login, "field 'tvHintLogin'", TextView.class);
    target.tvHintPassword = Utils.findRequiredViewAsType(source, R.id.tv_hint_password, "field 'tvHintPassword'", TextView.class);
    target.tvHintPhone = Utils.findRequiredViewAsType(source, R.id.tv_hint_phone, "field 'tvHintPhone'", TextView.class);
    target.etInputLogin = Utils.findRequiredViewAsType(source, R.id.et_input_login, "field 'etInputLogin'", EditText.class);
    target.etInputPhone = Utils.findRequiredViewAsType(source, R.id.et_input_phone, "field 'etInputPhone'", EditText.class);
    target.etInputPassword = Utils.findRequiredViewAsType(source, R.id.et_input_password, "field 'etInputPassword'", EditText.class);
    target.tvAlertLoginNotFound = Utils.findRequiredViewAsType(source, R.id.tv_alert_login, "field 'tvAlertLoginNotFound'", TextView.class);
    target.tvAlertPasswordCannotBeEmpty = Utils.findRequiredViewAsType(source, R.id.tv_alert_password, "field 'tvAlertPasswordCannotBeEmpty'", TextView.class);
    target.tvAlertPhoneCannotBeEmpty = Utils.findRequiredViewAsType(source, R.id.tv_alert_phone, "field 'tvAlertPhoneCannotBeEmpty'", TextView.class);
    target.tvIForgotPassword = Utils.findRequiredViewAsType(source, R.id.tv_i_forgot_password, "field 'tvIForgotPassword'", TextView.class);
    target.btnSubmitLoginPassword = Utils.findRequiredViewAsType(source, R.id.btn_submit_login_password, "field 'btnSubmitLoginPassword'", Button.class);
    target.btnRegistration = Utils.findRequiredViewAsType(source, R.id.btn_registration, "field 'btnRegistration'", Button.class);
    target.countryCodePicker = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'countryCodePicker'", CountryCodePicker.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flLoginActivity = null;
    target.tvHintLogin = null;
    target.tvHintPassword = null;
    target.tvHintPhone = null;
    target.etInputLogin = null;
    target.etInputPhone = null;
    target.etInputPassword = null;
    target.tvAlertLoginNotFound = null;
    target.tvAlertPasswordCannotBeEmpty = null;
    target.tvAlertPhoneCannotBeEmpty = null;
    target.tvIForgotPassword = null;
    target.btnSubmitLoginPassword = null;
    target.btnRegistration = null;
    target.countryCodePicker = null;
  }
}
