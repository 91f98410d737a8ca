/*
 * Binds the invite screen's list, invite button, title and search view from the activity window,
 * and clears them again. The one-argument constructor uses the decor view as the lookup root.
 * unbind() nulls the stored activity first, so only the first call clears the fields and any later
 * call throws.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class InviteMembersToChatActivity_ViewBinding implements Unbinder {
  private InviteMembersToChatActivity target;

  @UiThread
  public InviteMembersToChatActivity_ViewBinding(InviteMembersToChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteMembersToChatActivity_ViewBinding(InviteMembersToChatActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id, or a view of another type, makes construction throw
    // before the activity uses any of these fields.
    target.mLvInviteToChat = Utils.findRequiredViewAsType(source, R.id.imtca_lv_contacts, "field 'mLvInviteToChat'", ListView.class);
    target.mBtnInvite = Utils.findRequiredViewAsType(source, R.id.imtc_btn_invite, "field 'mBtnInvite'", AppCompatButton.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvScreenTitle, "field 'mTvTitle'", TextView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.svContacts, "field 'mSearchView'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteMembersToChatActivity target = this.target;
    // A null target shows the bindings were already released, so the repeated call is refused with
    // an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from keeping the old views reachable after unbinding.
    target.mLvInviteToChat = null;
    target.mBtnInvite = null;
    target.mTvTitle = null;
    target.mSearchView = null;
  }
}
