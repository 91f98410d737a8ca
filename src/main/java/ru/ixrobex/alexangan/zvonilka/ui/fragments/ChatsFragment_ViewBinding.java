/*
 * Binds the contacts button on top of the base pages binding. The base fields are bound first in
 * the constructor and cleared last in unbind. A second unbind throws because target is already
 * null.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;

import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePagesFragment_ViewBinding;

public class ChatsFragment_ViewBinding extends BasePagesFragment_ViewBinding {
  private ChatsFragment target;

  public ChatsFragment_ViewBinding(ChatsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mBtnContacts = Utils.findRequiredView(source, R.id.flOpenContacts, "field 'mBtnContacts'");
  }

  @Override
  public void unbind() {
    ChatsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnContacts = null;

    super.unbind();
  }
}
