/*
 * Shows a dialog with one text field and submit and cancel buttons, and passes button presses to a
 * listener set through setListener. onCreate inflates the layout, lets ButterKnife fill the
 * annotated view fields, opens the soft keyboard for the field and routes both buttons to this
 * dialog's onClick. The listener should be set before a button is pressed, because presses are
 * dropped while it is null. The input field is public, so other code can read the typed text from
 * it.
 */
package ru.ixrobex.alexangan.zvonilka.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.utils.ViewUtils;

public class InputCidDialog extends Dialog implements View.OnClickListener {

    /**
     * Callbacks for the two buttons. Neither one carries the typed text, which stays in mEtInput.
     */
    public interface OnCidDialogButtonsListener {
        void onCidSubmitClick();
        void onCidCancelClick();
    }

    @BindView(R.id.icd_et_input)
    public EditText mEtInput;
    @BindView(R.id.icd_btn_submit)
    AppCompatButton mBtnSubmit;
    @BindView(R.id.icd_btn_cancel)
    AppCompatButton mBtnCancel;

    private OnCidDialogButtonsListener mListener;

    public InputCidDialog(@NonNull Context context) {
        super(context);
    }

    public void setListener(OnCidDialogButtonsListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_cid_dialog);
        ButterKnife.bind(this);

        // The keyboard is requested only after bind, because mEtInput is null until ButterKnife
        // fills it.
        ViewUtils.showSoftKeyboard(ZvonilkaApplication.sApplicationContext, mEtInput);
        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit does not dismiss the dialog, so it stays open unless the listener closes it.
            case R.id.icd_btn_submit: {
                if(mListener != null)
                    mListener.onCidSubmitClick();
                break;
            }
            case R.id.icd_btn_cancel: {
                if(mListener != null) {
                    dismiss();
                    mListener.onCidCancelClick();
                }
                break;
            }
        }
    }
}
