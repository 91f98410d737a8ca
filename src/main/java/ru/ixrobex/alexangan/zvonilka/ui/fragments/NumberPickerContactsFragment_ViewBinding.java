/*
 * Binds the contacts picker's search toggle, dialpad button and SearchView on top of the views its
 * base binding handles, and releases them again in unbind.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseNumberPickingFragment_ViewBinding;

public class NumberPickerContactsFragment_ViewBinding extends BaseNumberPickingFragment_ViewBinding {
  private NumberPickerContactsFragment target;

  public NumberPickerContactsFragment_ViewBinding(NumberPickerContactsFragment target, View source) {
    // The base binding runs first, so inherited fields are set before these subclass lookups.
    super(target, source);

    this.target = target;

    target.flOpenSearchView = Utils.findRequiredView(source, R.id.flOpenSearchView, "field 'flOpenSearchView'");
    target.mDialpadButton = Utils.findRequiredViewAsType(source, R.id.fabCallNewContact, "field 'mDialpadButton'", ImageView.class);
    target.svContacts = Utils.findRequiredViewAsType(source, R.id.svContacts, "field 'svContacts'", SearchView.class);
  }

  @Override
  public void unbind() {
    NumberPickerContactsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flOpenSearchView = null;
    target.mDialpadButton = null;
    target.svContacts = null;

    // The subclass fields are cleared before the base fields, which reverses the bind order; a
    // repeated call throws before it reaches super.
    super.unbind();
  }
}
