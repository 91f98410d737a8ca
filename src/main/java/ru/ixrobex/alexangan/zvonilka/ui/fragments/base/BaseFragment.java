/*
 * Root of the fragment hierarchy. onCreateView inflates the subclass's layout through createView,
 * keeps it in mView, and binds annotated fields to it with ButterKnife before returning it.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    protected View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = createView(inflater, container);
        // Binding follows inflation, so bound fields are set from onViewCreated onward.
        ButterKnife.bind(this, mView);
        return mView;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

}
