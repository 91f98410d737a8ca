/*
 * Shows the contacts list. It builds the fragment helper over its content holder and places
 * ContactsFragment without back-stack entry flags set, which also gives BaseActivity the helper it
 * needs.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.os.Bundle;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.ContactsFragment;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;

public class ContactsActivity extends BaseListenLoginStateActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);

        mFragmentsOpenHelper = new FragmentsOpenHelper(getSupportFragmentManager(), R.id.ca_content_holder);
        mFragmentsOpenHelper.replaceFragment(new ContactsFragment(), false, false);
    }
}
