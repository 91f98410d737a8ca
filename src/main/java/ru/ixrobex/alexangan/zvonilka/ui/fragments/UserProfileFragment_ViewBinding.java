/*
 * Connects each view field of UserProfileFragment to its view in the given source hierarchy,
 * looking each up by id and required type, after the base binding has set its own fields. unbind
 * reverses this: it nulls every field set here and then lets the base class clear its fields. A
 * binding can be unbound only once, since a second call fails.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseBadgesFragment_ViewBinding;

public class UserProfileFragment_ViewBinding extends BaseBadgesFragment_ViewBinding {
    /**
     * The fragment being bound. It becomes null after unbind, which is how a repeated unbind is
     * detected.
     */
    private UserProfileFragment target;

    public UserProfileFragment_ViewBinding(UserProfileFragment target, View source) {
        // The base binding runs first, so the fields it owns are set before this class sets its
        // own.
        super(target, source);
        this.target = target;

        // Each lookup requires a view with that id and type. The quoted field name only appears in
        // the error raised when the view is missing or of another type.
        target.tvCallerFullName = Utils.findRequiredViewAsType(source, R.id.tv_caller, "field 'tvCallerFullName'", TextView.class);
        target.tvOther = Utils.findRequiredViewAsType(source, R.id.tvOther, "field 'tvOther'", TextView.class);
        // ivOther, llTabCalls and llTabChats are plain View fields, so they are looked up without
        // a type check.
        target.ivOther = Utils.findRequiredView(source, R.id.ivOther, "field 'ivOther'");
        target.tvCallerFirstNumber = Utils.findRequiredViewAsType(source, R.id.tvCallerFirstNumber, "field 'tvCallerFirstNumber'", TextView.class);
        target.tvCallerSecondNumber = Utils.findRequiredViewAsType(source, R.id.tvCallerSecondNumber, "field 'tvCallerSecondNumber'", TextView.class);
        target.ivCallerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivCallerAvatar'", ImageView.class);
        target.ivFacePlaceholder = Utils.findRequiredViewAsType(source, R.id.iv_face_placeholder, "field 'ivFacePlaceholder'", ImageView.class);
        target.llTabCalls = Utils.findRequiredView(source, R.id.llTabCalls, "field 'llTabCalls'");
        target.llTabChats = Utils.findRequiredView(source, R.id.llTabChat, "field 'llTabChats'");
        target.listViewOptions = Utils.findRequiredViewAsType(source, R.id.lv_options, "field 'listViewOptions'", ListView.class);
        target.buttonTopup = Utils.findRequiredViewAsType(source, R.id.btn_topup, "field 'buttonTopup'", AppCompatButton.class);
        target.buttonFreeMinutes = Utils.findRequiredViewAsType(source, R.id.btn_free_minutes, "field 'buttonFreeMinutes'", AppCompatButton.class);
        target.tvCreditLimit = Utils.findRequiredViewAsType(source, R.id.tv_credit_limit, "field 'tvCreditLimit'", TextView.class);
        target.tvFreeMinutes = Utils.findRequiredViewAsType(source, R.id.tv_free_minutes, "field 'tvFreeMinutes'", TextView.class);
        target.imageLoadProgressBar = Utils.findRequiredViewAsType(source, R.id.image_load_progress, "field 'imageLoadProgressBar'", ProgressBar.class);
        target.editButton = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'editButton'", ImageButton.class);
        target.ownNumberIcon = Utils.findRequiredViewAsType(source, R.id.own_number_icon, "field 'ownNumberIcon'", ImageView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        UserProfileFragment target = this.target;
        // A second unbind fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every view reference stops the fragment from holding the old view hierarchy
        // after unbinding.
        target.tvCallerFullName = null;
        target.tvOther = null;
        target.ivOther = null;
        target.tvCallerFirstNumber = null;
        target.tvCallerSecondNumber = null;
        target.ivCallerAvatar = null;
        target.ivFacePlaceholder = null;
        target.llTabCalls = null;
        target.llTabChats = null;
        target.listViewOptions = null;
        target.buttonTopup = null;
        target.buttonFreeMinutes = null;
        target.tvCreditLimit = null;
        target.tvFreeMinutes = null;
        target.imageLoadProgressBar = null;
        target.editButton = null;
        target.ownNumberIcon = null;
        target.tvVersion = null;

        // The base class clears its own fields last, the reverse of the constructor, where it
        // binds first.
        super.unbind();
    }
}
