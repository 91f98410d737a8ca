/*
 * Links an InputCidDialog's three annotated fields to the views of its layout and later unlinks
 * them. ButterKnife.bind on the dialog builds this object with the dialog, and the views are
 * looked up in the dialog window's decor view. unbind sets the fields back to null and can run
 * only once.
 */
package ru.ixrobex.alexangan.zvonilka.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class InputCidDialog_ViewBinding implements Unbinder {
  private InputCidDialog target;

  @UiThread
  public InputCidDialog_ViewBinding(InputCidDialog target) {
    // The decor view holds the content set by setContentView, so binding must come after
    // setContentView, as it does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputCidDialog_ViewBinding(InputCidDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is not in the layout or the view is not of the given class. The
    // quoted text names the field in that error.
    target.mEtInput = Utils.findRequiredViewAsType(source, R.id.icd_et_input, "field 'mEtInput'", EditText.class);
    target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.icd_btn_submit, "field 'mBtnSubmit'", AppCompatButton.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.icd_btn_cancel, "field 'mBtnCancel'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputCidDialog target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtInput = null;
    target.mBtnSubmit = null;
    target.mBtnCancel = null;
  }
}
