/*
 * Builds a paged contacts screen: the base pages fragment hosts the pages returned by createPages,
 * and this class supplies the layout and a back control that hands off to the host activity's back
 * handling.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePageListFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePagesFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllContactsPage;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.ZvonilkaContactsPage;

public class ContactsFragment extends BasePagesFragment {

    @BindView(R.id.llGoBack)
    View flGoBack;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.all_contacts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flGoBack.setOnClickListener(v -> {
                getActivity().onBackPressed();
        });

    }

    /**
     * Returns two pages in display order, AllContactsPage first and then ZvonilkaContactsPage,
     * creating a new array and new page instances on each call.
     */
    @Override
    protected BasePageListFragment[] createPages() {
        return new BasePageListFragment[]{new AllContactsPage(), new ZvonilkaContactsPage()};
    }

    @Override
    protected void makeCurrentTabButtonActive() {

    }
}
