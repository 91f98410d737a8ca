/*
 * Connects BasePagesFragment's view fields to views in the inflated layout, after the parent class
 * has bound its own, and clears them again on unbind. Fields fetched with source.findViewById or
 * findOptionalViewAsType stay null when the layout has no view with that id, while the
 * findRequired calls throw instead, naming the field in the message. unbind nulls each field it
 * set and then lets the parent clear its own.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ru.ixrobex.alexangan.zvonilka.R;

public class BasePagesFragment_ViewBinding extends BaseBadgesFragment_ViewBinding {
  /**
   * Held only until unbind; a null value marks the bindings as already cleared.
   */
  private BasePagesFragment target;

  public BasePagesFragment_ViewBinding(BasePagesFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mTabOther = source.findViewById(R.id.llTabOther);
    target.mTabChat = source.findViewById(R.id.llTabChat);
    target.llTabCalls = source.findViewById(R.id.llTabCalls);
    target.mIvCalls = source.findViewById(R.id.ivCalls);
    target.mOpenSearchView = Utils.findRequiredView(source, R.id.flOpenSearchView, "field 'mOpenSearchView'");
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.svContacts, "field 'mSearchView'", SearchView.class);
    target.mTvCalls = Utils.findOptionalViewAsType(source, R.id.tvCalls, "field 'mTvCalls'", TextView.class);
    target.ivChat = source.findViewById(R.id.ivChat);
    target.mTvChat = Utils.findOptionalViewAsType(source, R.id.tvChat, "field 'mTvChat'", TextView.class);
  }

  @Override
  public void unbind() {
    BasePagesFragment target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabOther = null;
    target.mTabChat = null;
    target.llTabCalls = null;
    target.mIvCalls = null;
    target.mOpenSearchView = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mSearchView = null;
    target.mTvCalls = null;
    target.ivChat = null;
    target.mTvChat = null;

    super.unbind();
  }
}
