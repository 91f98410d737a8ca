/*
 * Calls tab screen: BasePagesFragment provides the tab bar and page hosting, while this class
 * supplies the layout, the all-calls and missed-calls pages, and the look of the active tab. The
 * fragment itself is the click listener for the other two tabs. Pausing the screen marks every
 * missed call as seen and removes the missed-call notification.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePageListFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePagesFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllCallsPage;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.MissedCallsPage;

public class CallsFragment extends BasePagesFragment implements View.OnClickListener {

    private static final String TAG = CallsFragment.class.getSimpleName();


    @BindView(R.id.flOpenContacts)
    View mBtnContacts;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.calls_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opens the full contact list in ALL mode.
        mBtnContacts.setOnClickListener(v -> mListener.openAllContactsFragment(ContactsRealm.ContactsMode.ALL));

    }

    /**
     * Highlights the calls tab and attaches listeners only to the chat tab and the other tab,
     * since the calls tab is already current.
     */
    @Override
    protected void makeCurrentTabButtonActive() {
        mTvCalls.setTextColor(getResources().getColor(R.color.colorMagenta));
        mIvCalls.setBackgroundResource(R.drawable.icon_calls_active);
        mTabOther.setOnClickListener(this);
        mTabChat.setOnClickListener(this);
    }

    /**
     * Array order gives page order: all calls first, missed calls second.
     */
    @Override
    protected BasePageListFragment[] createPages() {
        return new BasePageListFragment[]{new AllCallsPage(), new MissedCallsPage()};
    }

    /**
     * Leaving the screen counts as having seen the missed calls, so both the seen status and the
     * notification are cleared here rather than on each page.
     */
    @Override
    public void onPause() {
        super.onPause();
        RecentCallsEntryRealm.getInstance().allMissedToSeenStatus();
        NotificationManagerCompat.from(ZvonilkaApplication.sApplicationContext).cancel(CallsService.MISSED_ID);
    }
}
