/*
 * Links a LocalNumbersDialog's four annotated fields (two buttons, the list and the empty-state
 * text) to the views of its layout, and unlinks them later. ButterKnife.bind on the dialog builds
 * this object with the dialog, and the views are found in the window's decor view. unbind sets all
 * four fields to null and may be called only once.
 */
package ru.ixrobex.alexangan.zvonilka.ui.dialogs;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class LocalNumbersDialog_ViewBinding implements Unbinder {
  private LocalNumbersDialog target;

  @UiThread
  public LocalNumbersDialog_ViewBinding(LocalNumbersDialog target) {
    // The decor view contains the layout only after setContentView, which onCreate calls before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalNumbersDialog_ViewBinding(LocalNumbersDialog target, View source) {
    this.target = target;

    // Each lookup throws if its id is not in the inflated layout or the view is not of the
    // requested class, and the quoted field name is used in the error.
    target.mGetNewButton = Utils.findRequiredViewAsType(source, R.id.lnd_btn_get_new_addon, "field 'mGetNewButton'", AppCompatButton.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.lnd_btn_cancel, "field 'mCancelButton'", AppCompatButton.class);
    target.mLvAddons = Utils.findRequiredViewAsType(source, R.id.lnd_lv_addons, "field 'mLvAddons'", ListView.class);
    target.mTvNoAddons = Utils.findRequiredViewAsType(source, R.id.ind_tv_no_addons, "field 'mTvNoAddons'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalNumbersDialog target = this.target;
    // Setting target to null before clearing makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the dialog keeps no references to its views.
    target.mGetNewButton = null;
    target.mCancelButton = null;
    target.mLvAddons = null;
    target.mTvNoAddons = null;
  }
}
