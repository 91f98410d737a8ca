/*
 * Sets a CallCircle's avatar and initials fields from views found by id under a source view, which
 * the one-argument constructor takes to be the circle itself, and nulls them again on unbind.
 */
package ru.ixrobex.alexangan.zvonilka.ui.view_overrides.calls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class CallCircle_ViewBinding implements Unbinder {
  private CallCircle target;

  public CallCircle_ViewBinding(CallCircle target) {
    this(target, target);
  }

  public CallCircle_ViewBinding(CallCircle target, View source) {
    this.target = target;

    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    target.mTvInitials = Utils.findRequiredViewAsType(source, R.id.tv_initials, "field 'mTvInitials'", TextView.class);
  }

  @Override
  public void unbind() {
    CallCircle target = this.target;
    // Clearing target on the first call makes unbind one-shot, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAvatar = null;
    target.mTvInitials = null;
  }
}
