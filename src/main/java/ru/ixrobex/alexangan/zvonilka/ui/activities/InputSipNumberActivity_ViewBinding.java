/*
 * Binds the number field of the number-lookup screen and clears it on unbind(). The one-argument
 * constructor searches the activity window's decor view. A missing or mistyped view throws during
 * construction.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class InputSipNumberActivity_ViewBinding implements Unbinder {
  private InputSipNumberActivity target;

  @UiThread
  public InputSipNumberActivity_ViewBinding(InputSipNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputSipNumberActivity_ViewBinding(InputSipNumberActivity target, View source) {
    this.target = target;

    target.mEtNumber = Utils.findRequiredViewAsType(source, R.id.isna_et_number, "field 'mEtNumber'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputSipNumberActivity target = this.target;
    // Rejects a second unbind(), since the stored activity was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtNumber = null;
  }
}
