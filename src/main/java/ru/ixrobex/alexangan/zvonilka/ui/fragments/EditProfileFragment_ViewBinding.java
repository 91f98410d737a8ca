/*
 * Connects EditProfileFragment's eleven view fields to the views in the inflated layout and
 * disconnects them again. The constructor lets the base badges binding bind its views first, then
 * looks each field up by ID; findRequiredViewAsType also checks the view's class, so a missing
 * view or one of another type fails at bind time rather than later in a click handler. unbind
 * releases these fields before handing over to the base binding, the reverse of the binding order.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseBadgesFragment_ViewBinding;

public class EditProfileFragment_ViewBinding extends BaseBadgesFragment_ViewBinding {
    private EditProfileFragment target;

    public EditProfileFragment_ViewBinding(EditProfileFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
        target.mIvFacePlaceholder = Utils.findRequiredViewAsType(source, R.id.iv_face_placeholder, "field 'mIvFacePlaceholder'", ImageView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.image_load_progress, "field 'mProgressBar'", ProgressBar.class);
        target.mTvDisplayName = Utils.findRequiredViewAsType(source, R.id.tv_caller, "field 'mTvDisplayName'", TextView.class);
        target.mEditNameButton = Utils.findRequiredViewAsType(source, R.id.edit_name_btn, "field 'mEditNameButton'", ImageButton.class);
        target.mBackButton = Utils.findRequiredViewAsType(source, R.id.llGoBack, "field 'mBackButton'", ImageButton.class);
        target.mChangeAvatarButton = Utils.findRequiredViewAsType(source, R.id.change_avatar_btn, "field 'mChangeAvatarButton'", AppCompatButton.class);
        // The background and the button holder are used only as plain views, so they are looked up
        // without a type check.
        target.mNumberBackground = Utils.findRequiredView(source, R.id.number_background, "field 'mNumberBackground'");
        target.mTvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'mTvNumber'", TextView.class);
        target.mEditNumberBtnHolder = Utils.findRequiredView(source, R.id.edit_number_btn_holder, "field 'mEditNumberBtnHolder'");
        target.mEditNumberBtn = Utils.findRequiredViewAsType(source, R.id.edit_number_btn, "field 'mEditNumberBtn'", ImageButton.class);
    }

    @Override
    public void unbind() {
        EditProfileFragment target = this.target;
        // Clearing target before the fields makes a repeated unbind throw instead of silently
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvAvatar = null;
        target.mIvFacePlaceholder = null;
        target.mProgressBar = null;
        target.mTvDisplayName = null;
        target.mEditNameButton = null;
        target.mBackButton = null;
        target.mChangeAvatarButton = null;
        target.mNumberBackground = null;
        target.mTvNumber = null;
        target.mEditNumberBtnHolder = null;
        target.mEditNumberBtn = null;

        super.unbind();
    }
}
