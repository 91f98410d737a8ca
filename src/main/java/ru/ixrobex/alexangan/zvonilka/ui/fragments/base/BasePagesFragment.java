/*
 * Hosts a set of list pages in a ViewPager with tabs, plus a search box that filters every page at
 * once and a bottom bar that hands navigation to the listener. onViewCreated wires the listeners,
 * puts search into its closed state, then builds the pages from createPages, which subclasses
 * supply along with makeCurrentTabButtonActive. Text typed into the search box is lowercased and
 * pushed to each page through setSearchMatch. mSearchOpened records whether the box is shown so
 * handleBackPress can close it first, and mIsOnTop is true only between onResume and onPause.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import ru.ixrobex.alexangan.zvonilka.R;

public abstract class BasePagesFragment extends BaseBadgesFragment implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    // Constants
    private static final String TAG = BasePagesFragment.class.getSimpleName();

    @BindView(R.id.svContacts)
    SearchView mSearchView;

    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    /**
     * Set by openSearchView and cleared by setViewsToDefaultMode; handleBackPress reads it to
     * decide whether a back press is consumed.
     */
    private boolean mSearchOpened = false;

    @BindView(R.id.flOpenSearchView)
    View mOpenSearchView;
    private boolean mIsOnTop = false;
    /**
     * Null until onViewCreated fills it from createPages, which onQueryTextChange checks before
     * looping.
     */
    private BasePageListFragment[] mPages;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    //нижнее menu
    @BindView(R.id.llTabOther)
    public View mTabOther;

    @BindView(R.id.llTabChat)
    public View mTabChat;

    // menu "Calls" with 2 elements
    @BindView(R.id.llTabCalls)
    public View llTabCalls;
    @BindView(R.id.ivCalls)
    public View mIvCalls;
    @BindView(R.id.tvCalls)
    @Nullable
    public TextView mTvCalls;

    //menu "Chat"
    @BindView(R.id.ivChat)
    public View ivChat;
    @BindView(R.id.tvChat)
    @Nullable
    public TextView mTvChat;

    // override Action
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOpenSearchView.setOnClickListener(this);

        // SearchView
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setOnQueryTextListener(this);
        // Losing focus closes search the same way a back press does: keyboard hidden, query
        // cleared, box hidden.
        mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                setViewsToDefaultMode();
            }
        });

        // Starts closed and empty on every view creation, whatever state the search box was
        // restored with.
        setViewsToDefaultMode();
        makeCurrentTabButtonActive();

        // Setup the ViewPager
        mPages = createPages();
        // The TabLayout picks up the adapter set on the next statement and labels its tabs from
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        // With this behavior only the page on screen is resumed; the other pages stay started.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mPages[position].getPageTitle();
            }

            @Override
            public Fragment getItem(int position) {
                return mPages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page restored from saved state (back from another screen, or a recreated
                // activity) takes its slot, so the search reaches the page on screen.
                return mPages[position] = (BasePageListFragment) super.instantiateItem(container, position);
            }
        });
    }

    protected abstract BasePageListFragment[] createPages();

    /**
     * Closes search: hides the keyboard when a listener exists, clears the query without
     * submitting it and hides the box.
     */
    protected void setViewsToDefaultMode() {
        if (mListener != null) mListener.hideSoftKeyboard();
        mSearchView.setQuery("", false);
        mSearchView.setVisibility(View.GONE);
        mSearchOpened = false;
    }

    // Open the search view section.
    private void openSearchView() {
        mSearchView.setVisibility(View.VISIBLE);
        // Expands the box so it is ready for typing instead of showing only its icon.
        mSearchView.setIconified(false);
        mSearchOpened = true;
    }

    /**
     * Handle any back button presses.
     *
     * @return Whether the back press was handled here.
     */
    public boolean handleBackPress() {
        // Consumes the back press only while search is open, so a second press returns false and
        // the caller handles it.
        if (mSearchOpened) {
            setViewsToDefaultMode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Search Listeners
     */
    // Ignore; we act as soon as any txt entered.
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView takes no default action on
        // Enter.
        return true;
    }

    // Act as searches are made.
    @Override
    public boolean onQueryTextChange(String searchQuery) {
        // The query is lowercased with the device locale, so typing "Anna" passes "anna" to each
        // page.
        if (mPages != null) {
            for (BasePageListFragment page : mPages) {
                page.setSearchMatch(searchQuery.toLowerCase(Locale.getDefault()));
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsOnTop = true;
    }

    /**
     * Click Listeners for the search controls and the bottom bar.
     */
    @Override
    public void onClick(View v) {
        // The search-control ids close or open search, the bottom-bar ids hand navigation to
        // mListener, and any other id is ignored.
        switch (v.getId()) {
            case R.id.flGoBack:
                setViewsToDefaultMode();
                break;
            case R.id.flOpenSearchView:
                openSearchView();
                break;
            case R.id.llTabOther:
                mListener.openUserProfileFragment();
                break;
            case R.id.llTabChat:
                mListener.openChatsFragment();
                break;
            case R.id.llTabCalls:
                mListener.openCallsFragment();
                break;
            default:
                break;
        }
    }

    // Override the following to mark the current tab button of the bottom menu as active on the children.
    protected abstract void makeCurrentTabButtonActive();

    @Override
    public void onPause() {
        super.onPause();
        mIsOnTop = false;
    }

    /**
     * True from onResume until onPause, so callers can tell whether this screen is currently in
     * front.
     */
    public boolean isOnTop() {
        return mIsOnTop;
    }
}
