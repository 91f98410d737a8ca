/*
 * Binds BaseNumberPickingFragment's back button, status text, status stripe and list view to a
 * view tree for ButterKnife, and clears those fields again in unbind.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class BaseNumberPickingFragment_ViewBinding implements Unbinder {
  private BaseNumberPickingFragment target;

  @UiThread
  public BaseNumberPickingFragment_ViewBinding(BaseNumberPickingFragment target, View source) {
    this.target = target;

    // Required lookups throw if an id is missing or, for typed lookups, belongs to another view
    // class. A subclass layout must therefore contain all four views.
    target.flGoBack = Utils.findRequiredView(source, R.id.llGoBack, "field 'flGoBack'");
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
    target.mStatusStripe = Utils.findRequiredView(source, R.id.status_stripe, "field 'mStatusStripe'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_call_transfer, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseNumberPickingFragment target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flGoBack = null;
    target.mTvStatus = null;
    target.mStatusStripe = null;
    target.mListView = null;
  }
}
