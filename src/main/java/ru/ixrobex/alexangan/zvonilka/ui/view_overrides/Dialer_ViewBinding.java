/*
 * Looks up each of the Dialer's bound child views by resource ID, stores them in its fields, and
 * sets them back to null on unbind. The one-argument constructor searches the Dialer itself, and
 * the other searches a given source view. A lookup fails if a view is missing, or if it is not of
 * the requested class for the typed lookups. unbind works once; a second call throws because the
 * target has already been cleared.
 */
package ru.ixrobex.alexangan.zvonilka.ui.view_overrides;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class Dialer_ViewBinding implements Unbinder {
  private Dialer target;

  public Dialer_ViewBinding(Dialer target) {
    this(target, target);
  }

  public Dialer_ViewBinding(Dialer target, View source) {
    this.target = target;

    // The typed lookup also casts, so etNumber must be a TextView and ibPhoneTubeWhiteInGreen must
    // be an ImageButton.
    target.etTypedPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etNumber, "field 'etTypedPhoneNumber'", TextView.class);
    target.ibPhoneTubeWhiteInGreen = Utils.findRequiredViewAsType(source, R.id.ibPhoneTubeWhiteInGreen, "field 'ibPhoneTubeWhiteInGreen'", ImageButton.class);
    // The keys are fetched as plain Views, so any view type in the layout works for them.
    target.btn0 = Utils.findRequiredView(source, R.id.btn0, "field 'btn0'");
    target.btn1 = Utils.findRequiredView(source, R.id.btn1, "field 'btn1'");
    target.btn2 = Utils.findRequiredView(source, R.id.btn2, "field 'btn2'");
    target.btn3 = Utils.findRequiredView(source, R.id.btn3, "field 'btn3'");
    target.btn4 = Utils.findRequiredView(source, R.id.btn4, "field 'btn4'");
    target.btn5 = Utils.findRequiredView(source, R.id.btn5, "field 'btn5'");
    target.btn6 = Utils.findRequiredView(source, R.id.btn6, "field 'btn6'");
    target.btn7 = Utils.findRequiredView(source, R.id.btn7, "field 'btn7'");
    target.btn8 = Utils.findRequiredView(source, R.id.btn8, "field 'btn8'");
    target.btn9 = Utils.findRequiredView(source, R.id.btn9, "field 'btn9'");
    target.btnAsterisk = Utils.findRequiredView(source, R.id.btnAsterisk, "field 'btnAsterisk'");
    target.btnHash = Utils.findRequiredView(source, R.id.btnHash, "field 'btnHash'");
    target.btnBackspace = Utils.findRequiredViewAsType(source, R.id.btnBackspace, "field 'btnBackspace'", ImageButton.class);
    target.tvClose = Utils.findRequiredViewAsType(source, R.id.tvClose, "field 'tvClose'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are cleared, so a
    // repeat call reaches the exception.
    Dialer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTypedPhoneNumber = null;
    target.ibPhoneTubeWhiteInGreen = null;
    target.btn0 = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn5 = null;
    target.btn6 = null;
    target.btn7 = null;
    target.btn8 = null;
    target.btn9 = null;
    target.btnAsterisk = null;
    target.btnHash = null;
    target.btnBackspace = null;
    target.tvClose = null;
  }
}
