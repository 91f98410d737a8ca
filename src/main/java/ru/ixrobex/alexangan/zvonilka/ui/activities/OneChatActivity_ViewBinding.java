/*
 * Binds OneChatActivity's list, message field and title by view id, looking them up under a given
 * root view or under the window's decor view by default. unbind nulls the three fields and throws
 * if it is called a second time.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class OneChatActivity_ViewBinding implements Unbinder {
  private OneChatActivity target;

  public OneChatActivity_ViewBinding(OneChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OneChatActivity_ViewBinding(OneChatActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.oca_list, "field 'mListView'", ListView.class);
    target.mEtMessage = Utils.findRequiredViewAsType(source, R.id.oca_et_message, "field 'mEtMessage'", EditText.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvScreenTitle, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    OneChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEtMessage = null;
    target.mTvTitle = null;
  }
}
