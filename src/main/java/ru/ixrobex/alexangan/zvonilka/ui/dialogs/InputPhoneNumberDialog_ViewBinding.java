/*
 * Links an InputPhoneNumberDialog's four annotated fields (the picker, the text field and two
 * buttons) to the views of its layout, and later unlinks them. ButterKnife.bind on the dialog
 * builds this object with the dialog, and views are looked up in the window's decor view. unbind
 * sets every field back to null and works only once per binding object.
 */
package ru.ixrobex.alexangan.zvonilka.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;

import ru.ixrobex.alexangan.zvonilka.R;

public class InputPhoneNumberDialog_ViewBinding implements Unbinder {
  private InputPhoneNumberDialog target;

  @UiThread
  public InputPhoneNumberDialog_ViewBinding(InputPhoneNumberDialog target) {
    // The decor view has content only after setContentView, so onCreate binds after setting the
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputPhoneNumberDialog_ViewBinding(InputPhoneNumberDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class. For example, the
    // picker must really be a CountryCodePicker in the layout.
    target.mCountryCodePicker = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'mCountryCodePicker'", CountryCodePicker.class);
    target.mEtInputPhone = Utils.findRequiredViewAsType(source, R.id.et_input_phone, "field 'mEtInputPhone'", EditText.class);
    target.mBtnOk = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'mBtnOk'", AppCompatButton.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'mBtnCancel'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputPhoneNumberDialog target = this.target;
    // target is cleared first, so calling unbind again throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the dialog's view fields are null, and any use of them fails.
    target.mCountryCodePicker = null;
    target.mEtInputPhone = null;
    target.mBtnOk = null;
    target.mBtnCancel = null;
  }
}
