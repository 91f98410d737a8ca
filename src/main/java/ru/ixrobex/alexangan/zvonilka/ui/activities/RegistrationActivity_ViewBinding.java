/*
 * Connects RegistrationActivity's input fields, country picker, checkbox, alert labels, agreement
 * text and phone holder to their layout views, and sets them all back to null on unbind. Every
 * lookup is required, so a layout missing any of these ids fails while the binding is built rather
 * than later in the activity.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;

import ru.ixrobex.alexangan.zvonilka.R;

public class RegistrationActivity_ViewBinding implements Unbinder {
  private RegistrationActivity target;

  /**
   * Searches the window's decor view, so the activity must have called setContentView before
   * binding.
   */
  public RegistrationActivity_ViewBinding(RegistrationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredViewAsType call both finds the view by id and checks its type; the quoted
   * field name is used to describe the failure if the id is absent or the type differs.
   */
  public RegistrationActivity_ViewBinding(RegistrationActivity target, View source) {
    this.target = target;

    target.mEtFirstName = Utils.findRequiredViewAsType(source, R.id.ra_et_first_name, "field 'mEtFirstName'", EditText.class);
    target.mEtLastName = Utils.findRequiredViewAsType(source, R.id.ra_et_last_name, "field 'mEtLastName'", EditText.class);
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.ra_et_email, "field 'mEtEmail'", EditText.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.ra_et_input_phone, "field 'mEtPhone'", EditText.class);
    target.mCcp = Utils.findRequiredViewAsType(source, R.id.ra_ccp, "field 'mCcp'", CountryCodePicker.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.ra_checkbox, "field 'mCheckBox'", CheckBox.class);
    target.mTvAlertFirstName = Utils.findRequiredViewAsType(source, R.id.ra_tv_alert_first_name, "field 'mTvAlertFirstName'", TextView.class);
    target.mTvAlertLastName = Utils.findRequiredViewAsType(source, R.id.ra_tv_alert_last_name, "field 'mTvAlertLastName'", TextView.class);
    target.mTvAlertEmail = Utils.findRequiredViewAsType(source, R.id.ra_tv_alert_email, "field 'mTvAlertEmail'", TextView.class);
    target.mTvAlertPhone = Utils.findRequiredViewAsType(source, R.id.ra_tv_alert_phone, "field 'mTvAlertPhone'", TextView.class);
    target.mTvIAgree = Utils.findRequiredViewAsType(source, R.id.ra_tv_i_agree, "field 'mTvIAgree'", TextView.class);
    // The phone holder is kept as a plain View, so it is looked up without a type check.
    target.mPhoneHolder = Utils.findRequiredView(source, R.id.ra_phone_number_et_holder, "field 'mPhoneHolder'");
  }

  @Override
  public void unbind() {
    RegistrationActivity target = this.target;
    // Clearing target first means a second unbind throws instead of silently nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtFirstName = null;
    target.mEtLastName = null;
    target.mEtEmail = null;
    target.mEtPhone = null;
    target.mCcp = null;
    target.mCheckBox = null;
    target.mTvAlertFirstName = null;
    target.mTvAlertLastName = null;
    target.mTvAlertEmail = null;
    target.mTvAlertPhone = null;
    target.mTvIAgree = null;
    target.mPhoneHolder = null;
  }
}
