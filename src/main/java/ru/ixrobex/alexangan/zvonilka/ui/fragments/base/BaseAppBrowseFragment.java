/*
 * Base for fragments that report user actions to their host activity. On attach it requires the
 * activity to implement OnFragmentInteractionListener and keeps it in mListener for subclasses to
 * call.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.app.Activity;
import android.os.Bundle;

import ru.ixrobex.alexangan.zvonilka.ui.OnFragmentInteractionListener;

public abstract class BaseAppBrowseFragment extends BaseFragment {

    protected OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once with a RuntimeException naming the activity, so subclasses can use
        // mListener after attach without null checks.
        if (! (getActivity() instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
