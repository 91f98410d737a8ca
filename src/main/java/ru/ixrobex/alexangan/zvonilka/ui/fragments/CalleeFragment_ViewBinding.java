/*
 * Binds CalleeFragment's view fields to the views in its inflated layout by id, and clears them
 * again on unbind. Each lookup is required: Butter Knife throws if the id is missing or the view
 * has the wrong type, and the quoted field name appears in that error.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class CalleeFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null marks the bindings as cleared.
   */
  private CalleeFragment target;

  /**
   * Must receive the root of the inflated layout, because every id is looked up under source.
   */
  public CalleeFragment_ViewBinding(CalleeFragment target, View source) {
    this.target = target;

    target.tvCallerFullName = Utils.findRequiredViewAsType(source, R.id.tv_caller, "field 'tvCallerFullName'", TextView.class);
    target.lvCallerRecents = Utils.findRequiredViewAsType(source, R.id.lvCallerRecents, "field 'lvCallerRecents'", ListView.class);
    target.lvCalleePhones = Utils.findRequiredViewAsType(source, R.id.lvCalleePhones, "field 'lvCalleePhones'", ListView.class);
    target.ivCallerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivCallerAvatar'", ImageView.class);
    target.btnCall = Utils.findRequiredViewAsType(source, R.id.btnCall, "field 'btnCall'", Button.class);
    target.btnMessage = Utils.findRequiredViewAsType(source, R.id.btnMessage, "field 'btnMessage'", Button.class);
    target.llGoBack = Utils.findRequiredView(source, R.id.llGoBack, "field 'llGoBack'");
    target.btnAddContact = Utils.findRequiredView(source, R.id.btn_add_contact, "field 'btnAddContact'");
    target.ivDarkLayer = Utils.findRequiredView(source, R.id.iv_dark_layer, "field 'ivDarkLayer'");
    target.ivFacePlaceholder = Utils.findRequiredViewAsType(source, R.id.iv_face_placeholder, "field 'ivFacePlaceholder'", ImageView.class);
  }

  /**
   * Nulls every bound field so the fragment keeps no views after its own view is gone. A second
   * call throws, because target has already been cleared.
   */
  @Override
  public void unbind() {
    CalleeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCallerFullName = null;
    target.lvCallerRecents = null;
    target.lvCalleePhones = null;
    target.ivCallerAvatar = null;
    target.btnCall = null;
    target.btnMessage = null;
    target.llGoBack = null;
    target.btnAddContact = null;
    target.ivDarkLayer = null;
    target.ivFacePlaceholder = null;
  }
}
