/*
 * Shows a dialog, styled by a theme resource, whose only content is a progress spinner tinted with
 * a magenta color resource. Each shorter show overload passes its arguments on, filling in false
 * for indeterminate and cancelable and null for the cancel listener. They all end in the
 * six-argument version, which builds, configures and displays the dialog.
 */
package ru.ixrobex.alexangan.zvonilka.ui.view_overrides;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ru.ixrobex.alexangan.zvonilka.R;

public class CenterProgressDialog extends Dialog {

	public static CenterProgressDialog show(Context context, CharSequence title, CharSequence message) {
		return CenterProgressDialog.show(context, title, message, false);
	}

	public static CenterProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return CenterProgressDialog.show(context, title, message, indeterminate, false, null);
	}

	public static CenterProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return CenterProgressDialog.show(context, title, message, indeterminate, cancelable, null);
	}

	/**
	 * The dialog is already showing when it is returned, so the caller only has to keep it and
	 * dismiss it later.
	 */
	public static CenterProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CenterProgressDialog dialog = new CenterProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		ProgressBar progressBar = new ProgressBar(context);
		// MULTIPLY blends the spinner's indeterminate drawable with the color, tinting it rather
		// than replacing its shape.
		progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorMagenta), PorterDuff.Mode.MULTIPLY);
		dialog.addContentView(progressBar, new LinearLayout.LayoutParams(LinearLayout
				.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog.show();
		return dialog;
	}


	public CenterProgressDialog(Context context) {
		// The appearance of the window comes entirely from this style resource.
		super(context, R.style.NewDialog);
	}
}
