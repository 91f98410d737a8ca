/*
 * Connects PreviewFileActivity's image view, share button and player view fields to the matching
 * layout views, and clears those fields again on unbind.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import ru.ixrobex.alexangan.zvonilka.R;

public class PreviewFileActivity_ViewBinding implements Unbinder {
  private PreviewFileActivity target;

  /**
   * With no source view given, the window's decor view is searched, so the activity's content view
   * must already be set.
   */
  public PreviewFileActivity_ViewBinding(PreviewFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PreviewFileActivity_ViewBinding(PreviewFileActivity target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.pfa_iv, "field 'mImageView'", ImageView.class);
    target.mBtnShare = Utils.findRequiredViewAsType(source, R.id.pfa_ib_share, "field 'mBtnShare'", ImageButton.class);
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.pfa_playerview, "field 'mPlayerView'", PlayerView.class);
  }

  @Override
  public void unbind() {
    PreviewFileActivity target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mBtnShare = null;
    target.mPlayerView = null;
  }
}
