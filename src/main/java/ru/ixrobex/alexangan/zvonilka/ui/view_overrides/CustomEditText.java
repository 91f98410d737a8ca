/*
 * An EditText that takes the Back key at the pre-IME stage. While it has focus, neither the soft
 * keyboard nor anything further along reacts to Back. Every other key returns false and is handled
 * normally.
 */
package ru.ixrobex.alexangan.zvonilka.ui.view_overrides;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    Context context;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    // Consumes the Back key before the input method sees it
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }
}
