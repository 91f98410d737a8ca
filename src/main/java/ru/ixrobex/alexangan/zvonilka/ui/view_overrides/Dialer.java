/*
 * A phone keypad view that inflates its layout, binds its keys and builds the dialed string in a
 * text field, adding one character per tap. Every change to that text reaches
 * DialerListener.onDialNumberChanged, whether it comes from a key, backspace or a long press. The
 * call button and the close label both hand the current text to onDialPressed. A tap on the field
 * calls onDialPadReceivedTapOnText. The listener is optional and may be set after construction,
 * since each callback checks it for null.
 */
package ru.ixrobex.alexangan.zvonilka.ui.view_overrides;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.ixrobex.alexangan.zvonilka.R;

public class Dialer extends ConstraintLayout implements View.OnClickListener {
    @BindView(R.id.btnAsterisk) View btnAsterisk;
    @BindView(R.id.btnHash) View btnHash;
    @BindView(R.id.btn0) View btn0;
    @BindView(R.id.btn1) View btn1;
    @BindView(R.id.btn2) View btn2;
    @BindView(R.id.btn3) View btn3;
    @BindView(R.id.btn4) View btn4;
    @BindView(R.id.btn5) View btn5;
    @BindView(R.id.btn6) View btn6;
    @BindView(R.id.btn7) View btn7;
    @BindView(R.id.btn8) View btn8;
    @BindView(R.id.btn9) View btn9;
    @BindView(R.id.btnBackspace) ImageButton btnBackspace;
    @BindView(R.id.etNumber) public TextView etTypedPhoneNumber;
    @BindView(R.id.ibPhoneTubeWhiteInGreen) ImageButton ibPhoneTubeWhiteInGreen;
    @BindView(R.id.tvClose) TextView tvClose;
    /**
     * False means the call button shows and the close label is hidden; init applies this default.
     */
    private boolean closeInsteadDial = false;
    private DialerListener mDialerListener;

    public Dialer(Context context) {
        super(context);

        init();
    }

    public Dialer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * The order matters here. Inflation must add the children before ButterKnife.bind looks them
     * up, and binding must finish before any listener is attached, because the fields are null
     * until then.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialer, this, true);
        ButterKnife.bind(this);

        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btnAsterisk.setOnClickListener(this);
        btnHash.setOnClickListener(this);
        btnBackspace.setOnClickListener(this);

        tvClose.setOnClickListener(this);

        btnBackspace.setVisibility(View.VISIBLE);
        // A long press on backspace clears the whole number. Returning true keeps the ordinary
        // click from also deleting one character.
        btnBackspace.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                etTypedPhoneNumber.setText("");
                return true;
            }
        });

        // A long press on 0 appends '+' instead of '0', so "" becomes "+" and "7" becomes "7+".
        // Returning true stops the click from adding a 0.
        btn0.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String str = etTypedPhoneNumber.getText() + "+";
                etTypedPhoneNumber.setText(str);
                return true;
            }
        });

        ibPhoneTubeWhiteInGreen.setOnClickListener(this);

        // Applies the current flag now that tvClose and the call button exist; setCloseInsteadDial
        // skips views that are still null.
        setCloseInsteadDial(closeInsteadDial);

        // setText replaces the whole text, so onTextChanged receives the full new string each
        // time, and the listener gets the entire number rather than the one inserted character.
        etTypedPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mDialerListener != null) {
                    mDialerListener.onDialNumberChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Taps on the number field are forwarded to the listener
        etTypedPhoneNumber.setOnClickListener(v -> {
            if (mDialerListener != null) mDialerListener.onDialPadReceivedTapOnText();
        });
    }

    public void setListener(DialerListener listener) {
        mDialerListener = listener;
    }

    @Override
    public void onClick(View v) {

        // Each digit, '*' and '#' key rebuilds the text as the old text plus one character; for
        // example, "12" followed by btn5 gives "125".
        switch (v.getId()) {
            case R.id.btn0:
                String number = etTypedPhoneNumber.getText() + "0";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn1:
                number = etTypedPhoneNumber.getText() + "1";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn2:
                number = etTypedPhoneNumber.getText() + "2";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn3:
                number = etTypedPhoneNumber.getText() + "3";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn4:
                number = etTypedPhoneNumber.getText() + "4";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn5:
                number = etTypedPhoneNumber.getText() + "5";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn6:
                number = etTypedPhoneNumber.getText() + "6";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn7:
                number = etTypedPhoneNumber.getText() + "7";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn8:
                number = etTypedPhoneNumber.getText() + "8";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btn9:

                number = etTypedPhoneNumber.getText() + "9";
                etTypedPhoneNumber.setText(number);
                break;
            case R.id.btnAsterisk:
                number = etTypedPhoneNumber.getText() + "*";
                etTypedPhoneNumber.setText(number);
                break;

            case R.id.btnHash:
                number = etTypedPhoneNumber.getText() + "#";
                etTypedPhoneNumber.setText(number);
                break;

            case R.id.btnBackspace:
                String currentNumber = etTypedPhoneNumber.getText().toString();
                // The empty check avoids substring(0, -1), which would throw; on empty text
                // backspace does nothing.
                if (!TextUtils.isEmpty(currentNumber))
                    etTypedPhoneNumber.setText(currentNumber.substring(0, currentNumber.length() - 1));
                break;
            // The close label and the call button report the same current number, and the dialer
            // does not tell the listener which one was pressed.
            case R.id.tvClose:
            case R.id.ibPhoneTubeWhiteInGreen:
                if (mDialerListener != null) mDialerListener.onDialPressed(etTypedPhoneNumber.getText().toString());
                break;

        }
    }

    /**
     * Exactly one of the two views is visible after this call. INVISIBLE keeps the hidden one's
     * space, so the layout does not shift when the flag changes.
     */
    public void setCloseInsteadDial(boolean closeInsteadDial) {
        this.closeInsteadDial = closeInsteadDial;
        if (tvClose != null) tvClose.setVisibility(closeInsteadDial ? View.VISIBLE : View.INVISIBLE);
        if (ibPhoneTubeWhiteInGreen != null) ibPhoneTubeWhiteInGreen.setVisibility(closeInsteadDial ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Reads the field directly, so the result is an empty string when nothing has been typed.
     */
    public String getCurrentNumber() {
        return etTypedPhoneNumber.getText().toString();
    }

    /**
     * Implemented by the host to react to dialing; none of these methods is called while no
     * listener is set.
     */
    public interface DialerListener {
        void onDialPressed(String number);
        void onDialNumberChanged(String number);
        void onDialPadReceivedTapOnText();
    }
}
