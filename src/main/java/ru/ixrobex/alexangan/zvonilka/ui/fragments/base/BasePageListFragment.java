/*
 * Shared list page. It inflates list_page_fragment, installs the adapter a subclass makes in
 * createAdapter, and listens to the adapter's item count to show or hide the empty-list message. A
 * share button sends an invite text carrying the user's SIP number through the system chooser.
 * Subclasses must call super.onViewCreated first, since mListView and mAdapter are ready only
 * after it.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.BaseCountListenerAdapter;

/**
 * Общий фрагмент для построения страниц типа лист.
 */
public abstract class BasePageListFragment extends BaseAppBrowseFragment implements BaseCountListenerAdapter.OnCountChangedListener {

    @BindView(R.id.lpf_list)
    ListView mListView;
    @BindView(R.id.lpf_button)
    View mShareButton;
    @BindView(R.id.lpf_empty_list_message_holder)
    LinearLayout mEmptyListMessageHolder;
    @BindView(R.id.lpf_tv)
    TextView mTextView;
    protected BaseCountListenerAdapter mAdapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.list_page_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is made on every view creation and replaces any earlier one.
        mAdapter = createAdapter();
        mListView.setAdapter(mAdapter);
        // The listener is set before manageCount, so the initial count can reach onCountChanged.
        mAdapter.setOnCountChangedListener(this);
        mAdapter.manageCount(); //show\hide textview with grey message about empty list
        mTextView.setText(getEmptyListMessageResource());
        mShareButton.setOnClickListener(v -> {
            String userNumber = UserStore.getInstance().getSipUser();
            // invite_sms_text needs one %s placeholder, which is filled with the SIP user.
            String shareBody = String.format(getString(R.string.invite_sms_text), userNumber);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // A null chooser title leaves the system default title.
            startActivity(Intent.createChooser(sharingIntent, null));
        });
    }

    /**
     * Passes the search string to the adapter, if it has been created.
     */
    public void setSearchMatch(String searchMatch) {
        // Calls made before onViewCreated are dropped, not stored for later.
        if (mAdapter == null) return;
        mAdapter.setSearchMatch(searchMatch);
    }

    protected abstract BaseCountListenerAdapter createAdapter();

    protected abstract String getPageTitle();

    /**
     * Faint text shown when there are no objects in the list
     */
    protected abstract int getEmptyListMessageResource();

    @Override
    public void onCountChanged(int count) {
        // The message shows only for a truly empty list; with a search string active, zero matches
        // hide it. For example, count 0 with search "" shows it, and count 0 with search "ab"
        // hides it.
        if (count == 0 && TextUtils.isEmpty(mAdapter.getSearchMatch()))
            mEmptyListMessageHolder.setVisibility(View.VISIBLE);
        else
            mEmptyListMessageHolder.setVisibility(View.GONE);
    }
}
