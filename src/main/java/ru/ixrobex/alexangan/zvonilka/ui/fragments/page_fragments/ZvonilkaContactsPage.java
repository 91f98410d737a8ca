/*
 * Contacts page filtered by the ZVONILKA_ONLY mode, with a fixed tab title written in code rather
 * than read from string resources.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments;

import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseContactsPage;

public class ZvonilkaContactsPage extends BaseContactsPage {

    @Override
    protected ContactsRealm.ContactsMode getContactsFilterMode() {
        return ContactsRealm.ContactsMode.ZVONILKA_ONLY;
    }

    @Override
    protected String getPageTitle() {
        return "T-One";
    }
}
