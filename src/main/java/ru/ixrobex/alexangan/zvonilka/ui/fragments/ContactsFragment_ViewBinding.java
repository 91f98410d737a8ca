/*
 * Binds ContactsFragment's back view by ID once the base pages binding has bound its own views,
 * and clears it again on unbind before the base binding clears its views.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;

import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePagesFragment_ViewBinding;

public class ContactsFragment_ViewBinding extends BasePagesFragment_ViewBinding {
    private ContactsFragment target;

    public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
        super(target, source);

        this.target = target;

        target.flGoBack = Utils.findRequiredView(source, R.id.llGoBack, "field 'flGoBack'");
    }

    @Override
    public void unbind() {
        ContactsFragment target = this.target;
        // Target is nulled on the first call, so a second unbind fails here instead of clearing
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flGoBack = null;

        super.unbind();
    }
}
