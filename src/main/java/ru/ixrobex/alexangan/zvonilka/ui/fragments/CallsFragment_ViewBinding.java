/*
 * Adds the contacts button to the base pages binding. The constructor lets the base class bind its
 * fields before its own lookup. unbind clears its own field and then calls the base unbind, so the
 * base fields are released too.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;

import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePagesFragment_ViewBinding;

public class CallsFragment_ViewBinding extends BasePagesFragment_ViewBinding {
  private CallsFragment target;

  public CallsFragment_ViewBinding(CallsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mBtnContacts = Utils.findRequiredView(source, R.id.flOpenContacts, "field 'mBtnContacts'");
  }

  @Override
  public void unbind() {
    CallsFragment target = this.target;
    // A second unbind throws before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnContacts = null;

    super.unbind();
  }
}
