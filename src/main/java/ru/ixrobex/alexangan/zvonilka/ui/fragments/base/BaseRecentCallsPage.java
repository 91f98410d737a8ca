/*
 * Shared page for the recent-calls lists: a subclass picks which calls appear through
 * getFilterMode, and this class builds the RecentCallsAdapter and handles touches on its rows. A
 * tap on an entry opens the callee screen for its last called number, and a long press offers a
 * single delete option that removes the entry with its calls from the Realm store. The adapter's
 * own callback forwards call requests to mListener.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.RecentCallEntry;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.BaseCountListenerAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.RecentCallsAdapter;

public abstract class BaseRecentCallsPage extends BasePageListFragment {

    private AlertDialog mAlertDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            Object object = mAdapter.getItem(position);
            if (object instanceof RecentCallEntry) {
                RecentCallEntry recentCall = (RecentCallEntry) object;
                // Without an associated contact the contact id passed on is -1.
                mListener.openCalleeFragment(recentCall.getLastCalledNumber(),
                        recentCall.getLastCalledDisplayNumber(),
                        recentCall.getAssociatedContact() != null ?
                                recentCall.getAssociatedContact().realmGet$contactId() : -1L);
            }
        });
        mListView.setOnItemLongClickListener((parent, v, position, id) -> {
            // The list is rebuilt whenever the calls change, so the long-pressed entry is found
            // again by the date of its last call when the user confirms.
            long lastCallDate = ((RecentCallEntry) mAdapter.getItem(position)).getLastCallDate();
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.delete_call));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(options.toArray(new CharSequence[options.size()]), (dialog, which) -> {
                mAlertDialog.dismiss();
                // Searches the adapter as it is when the option is chosen rather than the old
                // position; the first entry whose last call date equals the saved one is deleted
                // and the loop stops there, and if none matches nothing is deleted.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    RecentCallEntry recentCallEntry = (RecentCallEntry)
                            mAdapter.getItem(i);
                    if (recentCallEntry.getLastCallDate() == lastCallDate) {
                        RecentCallsEntryRealm.getInstance().deleteRecentCallEntryWithCalls(recentCallEntry);
                        break;
                    }
                }
            });
            builder.setCancelable(true);
            // Kept in a field so the option handler and onDestroyView can dismiss it.
            mAlertDialog = builder.create();
            mAlertDialog.show();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delete dialog belongs to this view's activity and goes with it.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected BaseCountListenerAdapter createAdapter() {
        // The filter from getFilterMode is read once, here, when the adapter is created.
        return new RecentCallsAdapter(getActivity(), getFilterMode(), true, (number, displayNumber, name, contactId) -> {
            mListener.onUserCallEnvoked(number, displayNumber, name, contactId);

        });
    }

    @Override
    protected int getEmptyListMessageResource() {
        return R.string.empty_list_calls_message;
    }

    // Override the getFilterMode method and return an argument from
    // @a RecentCallsEntryRealm.FilterMode to determine what items should appear on this list.
    protected abstract RecentCallsEntryRealm.FilterMode getFilterMode();
}
