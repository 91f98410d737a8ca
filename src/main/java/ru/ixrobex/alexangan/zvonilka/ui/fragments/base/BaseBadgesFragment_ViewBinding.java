/*
 * Binds BaseBadgesFragment's three badge fields to a view tree for ButterKnife and releases them
 * again. The constructor looks up each id as an optional TextView, and unbind clears the fields.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class BaseBadgesFragment_ViewBinding implements Unbinder {
  private BaseBadgesFragment target;

  @UiThread
  public BaseBadgesFragment_ViewBinding(BaseBadgesFragment target, View source) {
    this.target = target;

    // Optional lookups leave a field null instead of throwing when the id is absent from the
    // layout.
    target.mTvBadgeCalls = Utils.findOptionalViewAsType(source, R.id.bt_badge_calls, "field 'mTvBadgeCalls'", TextView.class);
    target.mTvBadgeChats = Utils.findOptionalViewAsType(source, R.id.bt_badge_chats, "field 'mTvBadgeChats'", TextView.class);
    target.mTvBadgeVoicemail = Utils.findOptionalViewAsType(source, R.id.bt_badge_voicemail, "field 'mTvBadgeVoicemail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseBadgesFragment target = this.target;
    // unbind may run only once; a second call finds target already cleared and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBadgeCalls = null;
    target.mTvBadgeChats = null;
    target.mTvBadgeVoicemail = null;
  }
}
