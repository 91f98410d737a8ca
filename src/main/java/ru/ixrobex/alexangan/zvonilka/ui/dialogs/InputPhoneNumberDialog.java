/*
 * Asks for a phone number with a country code picker and passes the full number, with a leading
 * plus, to a listener. The listener can only be the Context given to the constructor, and only
 * when that context implements OnPhoneNumberSubmitListener; otherwise OK does nothing. onCreate
 * binds the views, links the text field to the picker so the number is read against the chosen
 * country, and then opens the keyboard.
 */
package ru.ixrobex.alexangan.zvonilka.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hbb20.CountryCodePicker;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.utils.ViewUtils;

public class InputPhoneNumberDialog extends Dialog {

    public interface OnPhoneNumberSubmitListener {
        void onNewPhoneNumberSubmit(String number);
    }

    @BindView(R.id.ccp)
    CountryCodePicker mCountryCodePicker;
    @BindView(R.id.et_input_phone)
    EditText mEtInputPhone;
    @BindView(R.id.ok_btn)
    AppCompatButton mBtnOk;
    @BindView(R.id.cancel_btn)
    AppCompatButton mBtnCancel;

    private OnPhoneNumberSubmitListener mListener;

    public InputPhoneNumberDialog(@NonNull Context context) {
        super(context);
        // There is no setter, so a context that does not implement the interface never gets the
        // number.
        if(context instanceof OnPhoneNumberSubmitListener)
            mListener = (OnPhoneNumberSubmitListener)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_number_dialog);
        ButterKnife.bind(this);

        mCountryCodePicker.registerCarrierNumberEditText(mEtInputPhone);

        mBtnCancel.setOnClickListener(v -> dismiss());
        mBtnOk.setOnClickListener(v -> {
            // An invalid number leaves the dialog open and sends no callback, so the user can keep
            // editing.
            if(mListener != null && mCountryCodePicker.isValidFullNumber()) {
                dismiss();
                // The dialog is dismissed before the callback, so the listener runs after the
                // dialog is closed.
                mListener.onNewPhoneNumberSubmit(mCountryCodePicker.getFullNumberWithPlus());
            }
        });
        // Focus is moved to the field before the keyboard is shown, so typing goes into it.
        mEtInputPhone.requestFocus();

        ViewUtils.showKeyboardInDialog(getContext());
    }
}
