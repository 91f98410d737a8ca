/*
 * Shows an incoming call's caller name and photo, and turns a swipe on SwipeButton into accept or
 * decline. The Call arrives serialized in the arguments from newInstance and is read in
 * onViewCreated. The hosting activity must implement OnAcceptDeclineListener, which is checked in
 * onActivityCreated. Each answer is passed to the activity before the ringer is stopped, and the
 * ringer is stopped again when the fragment is destroyed.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.Call;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.SwipeButton;
import ru.ixrobex.alexangan.zvonilka.utils.Ringer;

/**
 * The class that manages a call that is ringing.
 */
public class RingingFragment extends Fragment implements SwipeButton.SwipeButtonListener
{

	@BindView(R.id.tv_caller) TextView mTvCallerFullName;
	@BindView(R.id.iv_avatar) ImageView mIvCallerAvatar;
	@BindView(R.id.swipe_btn) SwipeButton mSwipeButton;
    protected static final String CALL = "call";
    protected OnAcceptDeclineListener mListener;
    /**
     * Stays -1 unless the Call in the arguments supplies a contact id.
     */
    protected long mContactId = -1;
    protected String mDisplayNumber;
	protected String mPhoneNumber;
    protected View mView;

	public static RingingFragment newInstance(Call c)
	{
		RingingFragment fragment = new RingingFragment();
		Bundle arguments = new Bundle();
		// The Call must be Serializable to travel in the arguments bundle, which also keeps it
		// available when the fragment is re-created.
		arguments.putSerializable(CALL, c);
		fragment.setArguments(arguments);
		return fragment;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null)
        {
	        Call call = (Call) arguments.getSerializable(CALL);
	        if(call != null)
            {
		        mContactId = call.getContactId();
		        mDisplayNumber = call.getDisplayNumber();
		        mTvCallerFullName.setText(call.getDisplayName());
		        // The avatar keeps its layout default when the call has no photo.
		        if (call.getDisplayPhoto() != null) {
			        mIvCallerAvatar.setImageURI(Uri.parse(call.getDisplayPhoto()));
		        }
            }
        }
		mSwipeButton.setListener(this);

	}

	/**
	 * Provides the view to display for this fragment.
	 *
	 * @return A view to display.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.ringing_fragment, container, false);
		// Binding here fills the view fields before onViewCreated reads them.
		ButterKnife.bind(this, mView);
        return mView;
    }

	@Override
	public void onDecline()
	{
		// Swipes that arrive while the activity is finishing or destroyed are ignored, so neither
		// the listener nor the ringer is touched.
		if (!(getActivity().isFinishing() || getActivity().isDestroyed())) {
            mListener.onDecline();
			Ringer.getRinger(getActivity()).stopRing();
		}
	}

	@Override
	public void onAccept()
	{
		if (!(getActivity().isFinishing() || getActivity().isDestroyed())) {
            mListener.onAccept();
			Ringer.getRinger(getActivity()).stopRing();
		}
	}

	public interface OnAcceptDeclineListener
    {
		void onDecline();
		void onAccept();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof OnAcceptDeclineListener) {
			mListener = (OnAcceptDeclineListener) getActivity();
		} else {
			// A host that does not implement the listener fails fast here.
			throw new RuntimeException(getActivity().toString() + " must implement OnAcceptDeclineListener");
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the ringer here covers the fragment going away without an accept or decline;
        // the listener is dropped so the activity is no longer referenced afterwards.
        Ringer.getRinger(getActivity()).stopRing();
        mListener = null;
    }

	public void handleBackPress()
	{
		// A back press counts as declining the call.
		onDecline();
	}
}
