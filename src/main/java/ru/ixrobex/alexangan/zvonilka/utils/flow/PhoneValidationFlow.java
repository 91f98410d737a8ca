package ru.ixrobex.alexangan.zvonilka.utils.flow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.security.SecureRandom;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CallbackTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.events.ApiResultEvent;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.activities.BaseActivity;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.InputCidDialog;

/**
 * This class implements logic of phone number validation. Works with
 * Dialogs (InputCidDialog), API requests (send cid) and finally with phone itself - user should get
 * call from phone system and enter last digits.
 */
public class PhoneValidationFlow implements InputCidDialog.OnCidDialogButtonsListener {

    /**
     * Counts every submit, right or wrong. The fifth wrong entry ends the flow with FAILED, and
     * the counter never resets.
     */
    private static final int MAX_TRIES = 5;

    /**
     * Shared generator for the four random digits the user must read back.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Flow statuses
     */
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;

    private BaseActivity mBaseActivity;
    private String mNumberToValidate;
    private String mUsername;
    private String mPassword;
    private InputCidDialog mInputCidDialog;
    private String mCidNumber;
    private String mCidNumberLast4Digits;
    private int mTriesNumber = 0;

    private PhoneValidateionListener mListener;

    /**
     * Public constructor for PhoneValidationFlow
     * @param baseActivity activity used for dialogs and progress
     * @param numberToValidate Phone number in international format
     * @param username Name of user to authorize on server
     * @param password Password for user to authorize on server
     * @param listener When flow had finished, you should get result. Pass listener here to
     *                 get it.
     */
    public PhoneValidationFlow(BaseActivity baseActivity, String numberToValidate,
                               String username, String password, PhoneValidateionListener listener) {
        mBaseActivity = baseActivity;
        mNumberToValidate = numberToValidate;
        mUsername = username;
        mPassword = password;
        mListener = listener;
    }

    /**
     * Public method to start validation process
     */
    public void startValidation() {
        // Must run before the task is built, because the task sends mCidNumber. If the number is
        // null or has 4 characters or fewer, both cid fields keep their old values or stay null.
        generateCid();
        mBaseActivity.showProgressDialog();
        // Registered before the request starts. onPostExecute unregisters, so results reach
        // apiResultEvent only while this request runs.
        EventBus.getDefault().register(this);
        UserStore userStore = UserStore.getInstance();
        CallbackTask cidTask = new CallbackTask(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(TaskResult taskResult) {
                super.onPostExecute(taskResult);
                EventBus.getDefault().unregister(PhoneValidationFlow.this);
                mBaseActivity.hideProgressDialog();
            }
        }, mUsername, mPassword, userStore.getExtensionId(), userStore.getSipPassword(),
                mNumberToValidate, mCidNumber);
        cidTask.execute();
    }

    private void presentCidInputDialog() {
        mInputCidDialog = new InputCidDialog(mBaseActivity);
        mInputCidDialog.setListener(this);
        mInputCidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mInputCidDialog.show();
    }

    /**
     * Method for generate phone number, that should call us and pass result to variables for
     * future work
     */
    private void generateCid() {
        if (!TextUtils.isEmpty(mNumberToValidate) && mNumberToValidate.length() > 4) {
            // Keeps everything but the last four characters and appends four random digits. For
            // example "+15550001234" becomes "+1555000" plus "7391", giving "+15550007391".
            String phone = mNumberToValidate.substring(0, mNumberToValidate.length() - 4);
            StringBuilder cid = new StringBuilder();
            String symbols = "0123456789";
            for (int i = 0; i < 4; i++) {
                int number = sRandom.nextInt(symbols.length());
                cid.append(symbols.charAt(number));
            }
            mCidNumberLast4Digits = cid.toString();
            mCidNumber = phone + mCidNumberLast4Digits;
        }
    }

    @Subscribe
    public void apiResultEvent(ApiResultEvent event) {
        // Only CallbackTask results belong to this flow. Events from other tasks are ignored.
        if (event.getBaseApiTask() instanceof CallbackTask) {
            if (event.isSuccess()) {
                presentCidInputDialog();
            } else {
                // Failures go to the activity's generic handler, and the listener gets no result.
                mBaseActivity.onApiResultEvent(event);
            }
        }
    }

    @Override
    public void onCidSubmitClick() {
        EditText etInput = mInputCidDialog.mEtInput;
        if (etInput != null) {
            // Incremented before the comparison, so the attempt now being checked is already
            // counted.
            mTriesNumber++;
            String enteredNumber = etInput.getText().toString();
            // If no digits were generated, no input can match.
            if (!TextUtils.isEmpty(enteredNumber) &&
                    !TextUtils.isEmpty(mCidNumberLast4Digits) &&
                    enteredNumber.equals(mCidNumberLast4Digits)) {
                mInputCidDialog.dismiss();
                if (mListener != null) mListener.phoneValidationFinished(SUCCESS);
            } else if (mTriesNumber == MAX_TRIES) {
                mInputCidDialog.dismiss();
                if (mListener != null) mListener.phoneValidationFinished(FAILED);
            } else {
                // Any other wrong entry leaves the dialog open and shakes the field.
                etInput.startAnimation(AnimationUtils.loadAnimation(mBaseActivity, R.anim.shake));
            }
        }
    }

    @Override
    public void onCidCancelClick() {
        mListener.phoneValidationFinished(CANCEL);
    }

    /**
     * Listener for phone validation flow
     */
    public interface PhoneValidateionListener {
        void phoneValidationFinished(int result);
    }
}
