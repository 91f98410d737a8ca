/*
 * Finds the ringing screen's caller name text, avatar image and swipe button in the inflated
 * layout with ButterKnife's Utils helpers and assigns them to the fragment, failing at bind time
 * if any id is missing.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.SwipeButton;

public class RingingFragment_ViewBinding implements Unbinder {
  private RingingFragment target;

  public RingingFragment_ViewBinding(RingingFragment target, View source) {
    this.target = target;

    target.mTvCallerFullName = Utils.findRequiredViewAsType(source, R.id.tv_caller, "field 'mTvCallerFullName'", TextView.class);
    target.mIvCallerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvCallerAvatar'", ImageView.class);
    target.mSwipeButton = Utils.findRequiredViewAsType(source, R.id.swipe_btn, "field 'mSwipeButton'", SwipeButton.class);
  }

  @Override
  public void unbind() {
    // Unbinding twice throws, since target is set to null on the first call before the view fields
    // are cleared.
    RingingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCallerFullName = null;
    target.mIvCallerAvatar = null;
    target.mSwipeButton = null;
  }
}
