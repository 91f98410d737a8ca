/*
 * Binds MainActivity's floating action button field to its view by id, using the window's decor
 * view as the root when no source is given, and clears it on unbind.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.ixrobex.alexangan.zvonilka.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Fails if the id is absent or its view is not a FloatingActionButton.
    target.mFabCallNewContact = Utils.findRequiredViewAsType(source, R.id.fabCallNewContact, "field 'mFabCallNewContact'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFabCallNewContact = null;
  }
}
