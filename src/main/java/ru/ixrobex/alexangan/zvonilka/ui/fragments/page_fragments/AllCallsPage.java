/*
 * Recent-calls page that lists every call through the ALL filter, with its tab title read from the
 * static application context rather than from the fragment.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseRecentCallsPage;

public class AllCallsPage extends BaseRecentCallsPage {

    @Override
    protected RecentCallsEntryRealm.FilterMode getFilterMode() {
        return RecentCallsEntryRealm.FilterMode.ALL;
    }

    @Override
    protected String getPageTitle() {
        return ZvonilkaApplication.sApplicationContext.getString(R.string.all);
    }
}
