/*
 * Shows and edits the user's profile: avatar, display name and own number are read into the views
 * on each onResume, and edits are not applied here but reported to the listener inherited from the
 * base fragment. A new avatar takes a round trip: the image picker returns one path, which goes to
 * CropImageActivity, and only a successful crop notifies the listener. The name is typed into a
 * dialog built in code, and the number edit button only forwards the request.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.managers.UserAvatarManager;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.activities.CropImageActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.UpdateUserDataFragment;
import ru.ixrobex.alexangan.zvonilka.utils.AndroidUtils;
import ru.ixrobex.alexangan.zvonilka.utils.ViewUtils;

public class EditProfileFragment extends UpdateUserDataFragment {


    /**
     * Marks the result of CropImageActivity in onActivityResult; picker results are recognised by
     * ImagePicker itself and are checked first.
     */
    private static final int REQUEST_CODE_CROP = 1;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.iv_face_placeholder)
    ImageView mIvFacePlaceholder;
    @BindView(R.id.image_load_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_caller)
    TextView mTvDisplayName;
    @BindView(R.id.edit_name_btn)
    ImageButton mEditNameButton;
    @BindView(R.id.llGoBack)
    ImageButton mBackButton;
    @BindView(R.id.change_avatar_btn)
    AppCompatButton mChangeAvatarButton;
    @BindView(R.id.number_background)
    View mNumberBackground;
    @BindView(R.id.tv_number)
    TextView mTvNumber;
    @BindView(R.id.edit_number_btn_holder)
    View mEditNumberBtnHolder;
    @BindView(R.id.edit_number_btn)
    ImageButton mEditNumberBtn;

    /**
     * Created in onViewCreated from the avatar, progress and placeholder views, which comes before
     * onResume calls updateAvatar in the fragment lifecycle.
     */
    private UserAvatarManager mUserAvatarManager;
    /**
     * Kept in a field so the dialog's button callbacks, which are created before the dialog
     * exists, can dismiss it.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.edit_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackButton.setOnClickListener(v ->
                getActivity().onBackPressed());

        mChangeAvatarButton.setOnClickListener(v -> changeAvatar());

        mEditNameButton.setOnClickListener(v -> changeName());

        // The number is not edited in this screen; the tap is only forwarded to the listener.
        mEditNumberBtn.setOnClickListener(v -> mListener.onUserChangeNumberEnvoked());

        mUserAvatarManager = new UserAvatarManager(getActivity(), mProgressBar, mIvAvatar, mIvFacePlaceholder);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateAvatar();
        updateDisplayName();
        // False makes the number background, text and edit button visible each time the screen
        // resumes.
        hideChangeNumberArea(false);
        updatePhoneNumber();
    }

    @Override
    public void updateAvatar() {
        mUserAvatarManager.updateAvatar();
    }

    @Override
    public void updateDisplayName() {
        final UserStore userStore = UserStore.getInstance();
        mTvDisplayName.setText(userStore.getDisplayName());
    }

    /**
     * A null or empty stored number shows the no-number placeholder string instead of a blank
     * field.
     */
    public void updatePhoneNumber() {
        final String ownNumber = UserStore.getInstance().getOwnNumber();
        if (TextUtils.isEmpty(ownNumber)) {
            mTvNumber.setText(getString(R.string.no_nuber));
        } else {
            mTvNumber.setText(ownNumber);
        }
    }

    /**
     * Opens the picker for one image, without videos or camera; the choice arrives in
     * onActivityResult.
     */
    private void changeAvatar() {
        ImagePicker.create(this)
                .single()
                .includeVideo(false)
                .showCamera(false)
                .start();
    }

    private void changeName() {
        final EditText et = new EditText(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int offset = 10;
        // The compound assignment multiplies by the density and truncates back to int, so density
        // 2.75 gives 27 from 27.5, and the margins become 54 left and right and 27 top and bottom.
        offset *= AndroidUtils.density;
        params.setMargins(offset * 2, offset, offset * 2, offset);
        et.setLayoutParams(params);
        et.setBackground(null);
        et.setHint(R.string.new_name);
        et.setPadding(offset, offset, 0, offset);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            mAlertDialog.dismiss();

            final CharSequence enteredText = et.getText();
            // Blank input is ignored; any other text is passed on exactly as typed, without
            // trimming.
            if (!TextUtils.isEmpty(enteredText)) {
                mListener.onUserChangeNameEnvoked(enteredText.toString());
            }

        });
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
            mAlertDialog.dismiss();
        });
        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.setView(et);

        mAlertDialog.show();
        // Focus and the keyboard are requested only after show, so typing can start as soon as the
        // dialog appears.
        et.requestFocus();
        ViewUtils.showKeyboardInDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Single mode means the first image is the only one; its path goes to the crop screen
        // under the image-key extra.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            final List<Image> images = ImagePicker.getImages(data);
            final String path = images.get(0).getPath();
            final Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("image-key", path);
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } else if (requestCode == REQUEST_CODE_CROP) {
            // Only a successful crop notifies the listener; a cancelled crop leaves the current
            // avatar in place.
            if (resultCode == Activity.RESULT_OK) {
                mListener.onUserChangeAvatarEnvoked();
            }
        }
    }

    /**
     * True hides the three number views with GONE so they take no space; false shows all three.
     */
    private void hideChangeNumberArea(boolean state) {
        mNumberBackground.setVisibility(state ? View.GONE : View.VISIBLE);
        mTvNumber.setVisibility(state ? View.GONE : View.VISIBLE);
        mEditNumberBtnHolder.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateBalance() {
    }
}
