/*
 * Base for number-picking screens that show a status line with the other party's name and call
 * state. create picks the dialpad or contacts subclass and packs all settings into the arguments
 * Bundle. onViewCreated unpacks them into fields, fills or collapses the status line and wires the
 * back button. The host activity must implement OnNumberPickedListener, which is checked in
 * onActivityCreated, and call state changes arrive through onStateChanged.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ContactsAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.call.InCallController;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.NumberPickerContactsFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.NumberPickerDialpadFragment;

/**
 * Базовый класс для фрагмента выбора номера.
 */
public abstract class BaseNumberPickingFragment extends BaseFragment implements InCallController.InCallControllerListener {

    /**
     * Bundle keys shared by create and onViewCreated; the two must use the same keys.
     */
    private static final String DISPLAY_NAME = "display-name";
    private static final String STATE = "state";
    private static final String CONTACTS_MODE = "contacts-mode";
    private static final String VIEWS_MODE = "views-mode";
    private static final String RIGHT_BUTTONS_MODE = "right-buttons-mode";

    public static final String TAG = BaseNumberPickingFragment.class.getName();

    /**
     * ALL keeps the status line visible; BASIC collapses it through hideStatus.
     */
    public enum ViewsMode {
        ALL, //все
        BASIC, //только листвьюшка без заголовков
    }

    /**
     * The host activity, assigned in onActivityCreated; it is null before then.
     */
    protected OnNumberPickedListener mListener;
    protected String mDisplayName;
    protected String mStateString;
    protected ContactsRealm.ContactsMode mContactsMode;
    protected ViewsMode mViewsMode;
    protected ContactsAdapter.RightButtonsMode mRightButtonsMode;

    @BindView(R.id.llGoBack)
    View flGoBack;

    @BindView(R.id.tv_status)
    public TextView mTvStatus;

    @BindView(R.id.status_stripe)
    public View mStatusStripe;

    @BindView(R.id.lv_call_transfer)
    public ListView mListView;

    /**
     * dialpadMode true yields a NumberPickerDialpadFragment and false yields a
     * NumberPickerContactsFragment, and both get the same five arguments. The enums are stored as
     * Serializable and cast back in onViewCreated.
     */
    public static BaseNumberPickingFragment create(String displayName, String statusString, ContactsRealm.ContactsMode contactsMode, ContactsAdapter.RightButtonsMode rightButtonsMode, ViewsMode viewsMode, boolean dialpadMode) {
        BaseNumberPickingFragment fragment;
        if (dialpadMode) {
            fragment = new NumberPickerDialpadFragment();
        } else {
            fragment = new NumberPickerContactsFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putString(DISPLAY_NAME, displayName);
        arguments.putString(STATE, statusString);
        arguments.putSerializable(CONTACTS_MODE, contactsMode);
        arguments.putSerializable(VIEWS_MODE, viewsMode);
        arguments.putSerializable(RIGHT_BUTTONS_MODE, rightButtonsMode);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws with the activity name when the host lacks the callback, so mListener is non-null
        // afterwards.
        if (!(getActivity() instanceof OnNumberPickedListener)) {
            throw new RuntimeException(getActivity().toString() + " must implement OnNumberPickedListener");
        }
        mListener = (OnNumberPickedListener) getActivity();
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the fields stay null and the status line keeps its layout state.
        if (arguments != null) {
            mDisplayName = arguments.getString(DISPLAY_NAME);
            mStateString = arguments.getString(STATE);
            mContactsMode = (ContactsRealm.ContactsMode) arguments.getSerializable(CONTACTS_MODE);
            mViewsMode = (ViewsMode) arguments.getSerializable(VIEWS_MODE);
            mRightButtonsMode = (ContactsAdapter.RightButtonsMode) arguments.getSerializable(RIGHT_BUTTONS_MODE);
            if (!TextUtils.isEmpty(mDisplayName) && !TextUtils.isEmpty(mStateString)) {//Отображение статуса и имени оппонента (если определено)
                updateStatusInfo();
            }
            // Only BASIC has a case; ALL leaves the status line as it is.
            switch (mViewsMode) {
                case BASIC:
                    hideStatus();
            }
        }
        flGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handed to the hosting activity's own back handling.
                getActivity().onBackPressed();
            }

        });
    }

    public void updateStatusInfo() {
        // Formats as "name | state"; for example, display name Bob and state Ringing give "Bob |
        // Ringing".
        String statusInfo = String.format("%s | %s", mDisplayName, mStateString);
        mTvStatus.setText(statusInfo);
    }

    protected void hideStatus() {
        mTvStatus.setVisibility(View.GONE);
        // The cast requires the stripe's parent to be a ConstraintLayout. The stripe shrinks to 1
        // px and becomes INVISIBLE rather than GONE, so it keeps a place for views constrained to
        // it.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mStatusStripe.getLayoutParams();
        layoutParams.height = 1;
        mStatusStripe.setLayoutParams(layoutParams);
        mStatusStripe.setVisibility(View.INVISIBLE);

    }

    public void updateColorToRed() {
        mStatusStripe.setBackgroundColor(getResources().getColor(R.color.colorRed));
        mTvStatus.setTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public void onStateChanged(InCallActivity.CallState callState, String stateString) {
        // The new state is stored, so later status redraws keep it; the name stays as given in the
        // arguments.
        mStateString = stateString;
        updateStatusInfo();
        // Only HANGED_UP turns the stripe red, and nothing here turns it back.
        if (callState == InCallActivity.CallState.HANGED_UP) {
            updateColorToRed();
        }
    }



    /**
     * Implemented by the host activity to receive the chosen number, its display form and the
     * contact id.
     */
    public interface OnNumberPickedListener {
        void onNumberPicked(String number, String displayNumber, long contactId);
    }
}
