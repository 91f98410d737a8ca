/*
 * Recent-calls page restricted to missed calls by the MISSED filter; list, tap and delete handling
 * come from BaseRecentCallsPage, and the tab title from the missed_calls string.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseRecentCallsPage;

public class MissedCallsPage extends BaseRecentCallsPage {

    @Override
    protected RecentCallsEntryRealm.FilterMode getFilterMode() {
        return RecentCallsEntryRealm.FilterMode.MISSED;
    }

    @Override
    protected String getPageTitle() {
        return ZvonilkaApplication.sApplicationContext.getString(R.string.missed_calls);
    }
}
