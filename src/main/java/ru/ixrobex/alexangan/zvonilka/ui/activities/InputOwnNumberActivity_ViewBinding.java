/*
 * Binds the own-number screen's phone field and country picker from the activity window, and
 * clears them again. The first constructor passes the window's decor view as the root for the id
 * lookups. unbind() can succeed only once, because the stored activity is set to null first.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;

import ru.ixrobex.alexangan.zvonilka.R;

public class InputOwnNumberActivity_ViewBinding implements Unbinder {
  private InputOwnNumberActivity target;

  @UiThread
  public InputOwnNumberActivity_ViewBinding(InputOwnNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputOwnNumberActivity_ViewBinding(InputOwnNumberActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing from the layout or the view has
    // another type.
    target.mEtInputPhone = Utils.findRequiredViewAsType(source, R.id.et_input_phone, "field 'mEtInputPhone'", EditText.class);
    target.mCountryCodePicker = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'mCountryCodePicker'", CountryCodePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputOwnNumberActivity target = this.target;
    // A repeated unbind() throws here instead of clearing the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtInputPhone = null;
    target.mCountryCodePicker = null;
  }
}
