/*
 * Binds BasePageListFragment's list, share button, empty-message holder and message text to a view
 * tree for ButterKnife, and clears those fields again in unbind.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class BasePageListFragment_ViewBinding implements Unbinder {
  private BasePageListFragment target;

  @UiThread
  public BasePageListFragment_ViewBinding(BasePageListFragment target, View source) {
    this.target = target;

    // Required lookups throw when an id is missing or has the wrong view class.
    // list_page_fragment, or any layout that replaces it, must provide all four ids.
    target.mShareButton = Utils.findRequiredView(source, R.id.lpf_button, "field 'mShareButton'");
    target.mEmptyListMessageHolder = Utils.findRequiredViewAsType(source, R.id.lpf_empty_list_message_holder, "field 'mEmptyListMessageHolder'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lpf_list, "field 'mListView'", ListView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.lpf_tv, "field 'mTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BasePageListFragment target = this.target;
    // unbind works once; a repeat call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree.
    target.mShareButton = null;
    target.mEmptyListMessageHolder = null;
    target.mListView = null;
    target.mTextView = null;
  }
}
