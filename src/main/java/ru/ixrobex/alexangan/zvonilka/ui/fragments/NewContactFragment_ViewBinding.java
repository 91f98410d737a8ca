/*
 * Looks up the four views a NewContactFragment needs in its inflated layout with ButterKnife's
 * Utils helpers, stores them in the fragment's fields, and sets them back to null on unbind. Each
 * lookup is required, so a layout missing one of the ids fails at bind time with a message naming
 * the field.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.Dialer;

public class NewContactFragment_ViewBinding implements Unbinder {
  private NewContactFragment target;

  public NewContactFragment_ViewBinding(NewContactFragment target, View source) {
    this.target = target;

    target.mCreateContactBtn = Utils.findRequiredView(source, R.id.flCreateContact, "field 'mCreateContactBtn'");
    target.mLvExistingContactsByPhoneNumber = Utils.findRequiredViewAsType(source, R.id.lvExistingContactsByPhoneNumber, "field 'mLvExistingContactsByPhoneNumber'", ListView.class);
    target.mTvCallCost = Utils.findRequiredViewAsType(source, R.id.ncf_tv_call_cost, "field 'mTvCallCost'", TextView.class);
    target.mDialer = Utils.findRequiredViewAsType(source, R.id.ncf_dialer, "field 'mDialer'", Dialer.class);
  }

  @Override
  public void unbind() {
    NewContactFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreateContactBtn = null;
    target.mLvExistingContactsByPhoneNumber = null;
    target.mTvCallCost = null;
    target.mDialer = null;
  }
}
