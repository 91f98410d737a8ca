/*
 * Sets a CallCircles view's left and right circle fields from views found by id under a source
 * view, by default the CallCircles itself, and nulls both on unbind; a second unbind throws
 * IllegalStateException because the first one clears target.
 */
package ru.ixrobex.alexangan.zvonilka.ui.view_overrides.calls;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class CallCircles_ViewBinding implements Unbinder {
  private CallCircles target;

  public CallCircles_ViewBinding(CallCircles target) {
    this(target, target);
  }

  public CallCircles_ViewBinding(CallCircles target, View source) {
    this.target = target;

    target.mLeftCircle = Utils.findRequiredViewAsType(source, R.id.left_circle, "field 'mLeftCircle'", CallCircle.class);
    target.mRightCircle = Utils.findRequiredViewAsType(source, R.id.right_circle, "field 'mRightCircle'", CallCircle.class);
  }

  @Override
  public void unbind() {
    CallCircles target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftCircle = null;
    target.mRightCircle = null;
  }
}
