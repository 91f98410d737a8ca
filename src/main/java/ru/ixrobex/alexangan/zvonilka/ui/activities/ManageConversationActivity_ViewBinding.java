/*
 * Binds the activity's title view, edit button and member list to its fields by view id, searching
 * the window's decor view when no source view is given. Butter Knife's required lookup fails if a
 * view is missing. unbind nulls those fields and the target, so it can run only once.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class ManageConversationActivity_ViewBinding implements Unbinder {
  private ManageConversationActivity target;

  public ManageConversationActivity_ViewBinding(ManageConversationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ManageConversationActivity_ViewBinding(ManageConversationActivity target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.mca_tv_title, "field 'mTvTitle'", TextView.class);
    target.mBtnEdit = Utils.findRequiredViewAsType(source, R.id.mca_btn_edit, "field 'mBtnEdit'", ImageButton.class);
    target.mLvMembers = Utils.findRequiredViewAsType(source, R.id.mca_lv_members, "field 'mLvMembers'", ListView.class);
  }

  @Override
  public void unbind() {
    ManageConversationActivity target = this.target;
    // A second call to unbind fails here, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mBtnEdit = null;
    target.mLvMembers = null;
  }
}
