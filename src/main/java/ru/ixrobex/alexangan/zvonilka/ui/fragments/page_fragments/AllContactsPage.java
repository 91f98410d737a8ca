/*
 * Contacts page that asks BaseContactsPage for every contact through the ALL mode, titled with the
 * same string as the other All pages.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseContactsPage;

public class AllContactsPage extends BaseContactsPage {

    @Override
    protected ContactsRealm.ContactsMode getContactsFilterMode() {
        return ContactsRealm.ContactsMode.ALL;
    }

    @Override
    protected String getPageTitle() {
        return ZvonilkaApplication.sApplicationContext.getString(R.string.all);
    }
}
