/*
 * Shows or hides the soft keyboard through the system InputMethodManager and plays the shake
 * animation on a view.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import ru.ixrobex.alexangan.zvonilka.R;

public class ViewUtils {

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token still identifies the activity's
        // window, so hiding works anyway.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View view) {
        // showSoftInput acts on the focused view, so focus is requested first; otherwise the call
        // can be ignored.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * For dialogs, whose input view may not have a window yet.
     */
    public static void showKeyboardInDialog(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput needs no view or window token; because it toggles, it hides the keyboard
        // if it is already shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void shakeView(View view, Context context) {
        // The animation is loaded from resources on each call and started on the given view.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
    }
}
