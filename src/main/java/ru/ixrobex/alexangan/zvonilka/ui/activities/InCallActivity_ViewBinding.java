/*
 * Connects the in-call screen's widget fields to the views in its layout, and later clears them.
 * The one-argument constructor uses the activity window's decor view as the root and passes it to
 * the two-argument constructor, which finds each required view by id and writes it into a field of
 * the activity. unbind() must come after binding and may run only once. It nulls the stored
 * activity before clearing the fields, so a second call fails at once.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.calls.CallCircles;

public class InCallActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind(); null here means the bindings were already cleared.
   */
  private InCallActivity target;

  @UiThread
  public InCallActivity_ViewBinding(InCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InCallActivity_ViewBinding(InCallActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType looks the id up under source and checks the view's
    // type. The quoted field description is used only in the exception it throws when the view is
    // missing or has another type, so a layout without one of these ids fails at construction.
    target.mTvCallerFullName = Utils.findRequiredViewAsType(source, R.id.tv_caller, "field 'mTvCallerFullName'", TextView.class);
    target.mIvCallerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvCallerAvatar'", ImageView.class);
    target.mTvCallStatus = Utils.findRequiredViewAsType(source, R.id.tv_call_status, "field 'mTvCallStatus'", TextView.class);
    target.mIbFinishCall = Utils.findRequiredViewAsType(source, R.id.btn_finish_call, "field 'mIbFinishCall'", ImageButton.class);
    target.mBtnHold = Utils.findRequiredViewAsType(source, R.id.btn_hold, "field 'mBtnHold'", ImageButton.class);
    target.mBtnMuteMic = Utils.findRequiredViewAsType(source, R.id.btn_mute_mic, "field 'mBtnMuteMic'", ImageButton.class);
    target.mBtnDialpad = Utils.findRequiredViewAsType(source, R.id.btn_dialpad, "field 'mBtnDialpad'", ImageButton.class);
    target.mBtnCallTransfer = Utils.findRequiredViewAsType(source, R.id.btn_calltransfer, "field 'mBtnCallTransfer'", ImageButton.class);
    target.mBtnConfCall = Utils.findRequiredViewAsType(source, R.id.btn_confcall, "field 'mBtnConfCall'", ImageButton.class);
    target.mBtnSpeaker = Utils.findRequiredViewAsType(source, R.id.btn_speaker, "field 'mBtnSpeaker'", ImageButton.class);
    target.mConfCallCirclesHolder = Utils.findRequiredViewAsType(source, R.id.conf_call_circles_holder, "field 'mConfCallCirclesHolder'", FrameLayout.class);
    // The CallCircles widget is looked up under the call_transfer_controls id, not under an id
    // named after the field.
    target.mCallCircles = Utils.findRequiredViewAsType(source, R.id.call_transfer_controls, "field 'mCallCircles'", CallCircles.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InCallActivity target = this.target;
    // A null here means unbind() already ran, so the second call is rejected instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the old view tree after unbinding.
    target.mTvCallerFullName = null;
    target.mIvCallerAvatar = null;
    target.mTvCallStatus = null;
    target.mIbFinishCall = null;
    target.mBtnHold = null;
    target.mBtnMuteMic = null;
    target.mBtnDialpad = null;
    target.mBtnCallTransfer = null;
    target.mBtnConfCall = null;
    target.mBtnSpeaker = null;
    target.mConfCallCirclesHolder = null;
    target.mCallCircles = null;
  }
}
