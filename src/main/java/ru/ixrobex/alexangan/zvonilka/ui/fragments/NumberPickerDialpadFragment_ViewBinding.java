/*
 * Binds the dialpad picker's Dialer view on top of the base picker views and clears it again on
 * unbind; binding fails at once if the layout has no call_transfer_dialer view.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;

import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseNumberPickingFragment_ViewBinding;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.Dialer;

public class NumberPickerDialpadFragment_ViewBinding extends BaseNumberPickingFragment_ViewBinding {
  private NumberPickerDialpadFragment target;

  public NumberPickerDialpadFragment_ViewBinding(NumberPickerDialpadFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mDialer = Utils.findRequiredViewAsType(source, R.id.call_transfer_dialer, "field 'mDialer'", Dialer.class);
  }

  @Override
  public void unbind() {
    NumberPickerDialpadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDialer = null;

    // The Dialer field is cleared before the base fields, and a second unbind throws before it
    // reaches super.
    super.unbind();
  }
}
