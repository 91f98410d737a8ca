/*
 * Runs the profile screen: it shows the user's name, numbers, balance, avatar and app version,
 * plus a fixed list of option rows. Values come from the UserStore singleton, and user actions go
 * to the inherited mListener. onViewCreated sets up every click handler and the options adapter.
 * onResume refreshes balance, name and avatar each time the screen comes back. The options list is
 * redrawn with notifyDataSetChanged when badges change or updateOptionsList is called, so switch
 * states and the voicemail count are read again. Avatar changes pass through onActivityResult: a
 * picked image goes to CropImageActivity, and only a successful crop is reported to the listener.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.events.BadjesChangeEvent;
import ru.ixrobex.alexangan.zvonilka.managers.BadjesManager;
import ru.ixrobex.alexangan.zvonilka.managers.UserAvatarManager;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.activities.CropImageActivity;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.PickerAlertDialog;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.UpdateUserDataFragment;
import ru.ixrobex.alexangan.zvonilka.utils.AppUtils;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.MwiReceiveManager;
import ru.ixrobex.alexangan.zvonilka.utils.files_log.AvoFilesLogger;

public class UserProfileFragment extends UpdateUserDataFragment {

    /**
     * Request code for the crop activity started from onActivityResult. It is checked only after
     * the image picker's own result has been ruled out.
     */
    private static final int REQUEST_CODE_CROP = 1;
    private final static String TAG = UserProfileFragment.class.getSimpleName();
    @BindView(R.id.iv_avatar)
    ImageView ivCallerAvatar;
    @BindView(R.id.iv_face_placeholder)
    ImageView ivFacePlaceholder;
    @BindView(R.id.tv_caller)
    TextView tvCallerFullName;
    @BindView(R.id.tvOther)
    TextView tvOther;
    @BindView(R.id.ivOther)
    View ivOther;
    @BindView(R.id.tvCallerFirstNumber)
    TextView tvCallerFirstNumber;
    @BindView(R.id.tvCallerSecondNumber)
    TextView tvCallerSecondNumber;
    @BindView(R.id.llTabCalls)
    View llTabCalls;
    @BindView(R.id.llTabChat)
    View llTabChats;
    @BindView(R.id.lv_options)
    ListView listViewOptions;
    @BindView(R.id.btn_topup)
    AppCompatButton buttonTopup;
    @BindView(R.id.btn_free_minutes)
    AppCompatButton buttonFreeMinutes;
    @BindView(R.id.tv_credit_limit)
    TextView tvCreditLimit;
    @BindView(R.id.tv_free_minutes)
    TextView tvFreeMinutes;
    @BindView(R.id.image_load_progress)
    ProgressBar imageLoadProgressBar;
    @BindView(R.id.btn_edit)
    ImageButton editButton;
    @BindView(R.id.own_number_icon)
    ImageView ownNumberIcon;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    /**
     * Rows of the options list in display order. The adapter and the item click listener both
     * index this array by list position, so reordering it changes what is shown and what is
     * triggered together.
     */
    private static final OptionsItemData options[] = new OptionsItemData[]{
            new OptionsItemData(R.string.receive_calls, R.drawable.icon_calls_active, Option.RECEIVE_CALLS),
            new OptionsItemData(R.string.record_calls, R.drawable.ic_rec, Option.RECORD_CALLS),
            new OptionsItemData(R.string.local_numbers, R.drawable.local_numbers_icon, Option.LOCAL_NUMBERS),
            new OptionsItemData(R.string.voicemail, R.drawable.ic_voicemail, Option.VOICEMAIL),
            new OptionsItemData(R.string.f_a_q, R.drawable.icon_questions, Option.FAQ),
            new OptionsItemData(R.string.share, R.drawable.ic_share, Option.SHARE),
            new OptionsItemData(R.string.exit, R.drawable.icon_exit, Option.LOGOUT)
    };

    /**
     * getView and the click switch branch on these values, not on row text or position.
     */
    private enum Option {VOICEMAIL, RECEIVE_CALLS, RECORD_CALLS, SUPPORT, LOCAL_NUMBERS, FAQ, GO_TO_SITE, SHARE, LOGOUT}

    /**
     * Top-up amounts, shown with the user's currency. Picker position i maps to amounts[i]; for
     * example, position 2 gives 25.
     */
    private static final int amounts[] = new int[]{5, 10, 25, 50, 100};
    private UserAvatarManager mUserAvatarManager;
    /**
     * Keeps the record-calls disclaimer so its Cancel handler can dismiss it. A new dialog
     * replaces it each time the switch is turned on.
     */
    private AlertDialog mAlertDialog;
    private int selectedAmountPosition;

    /**
     * Describes one row: a string resource, a drawable resource and the option the row triggers.
     */
    private static class OptionsItemData {
        int textRes;
        int iconRes;
        Option optionType;

        public OptionsItemData(int textRes, int iconRes, Option optionType) {
            this.textRes = textRes;
            this.iconRes = iconRes;
            this.optionType = optionType;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without attaching to parent, so the returned view is attached by whoever adds
        // it.
        return inflater.inflate(R.layout.user_profile_fragment, parent,  false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class setup runs first, before any of the bound view fields below are used.
        super.onViewCreated(view, savedInstanceState);


        llTabCalls.setOnClickListener((__) -> mListener.openCallsFragment());
        llTabChats.setOnClickListener((__) -> mListener.openChatsFragment());
        Logger.d(TAG, "listview height = " + listViewOptions.getHeight());

        editButton.setOnClickListener((__) -> mListener.openEditProfileFragment());

        // Adapter over the static options array, with item ids equal to positions. getView reads
        // switch states and the voicemail count live, so notifyDataSetChanged alone refreshes
        // them.
        listViewOptions.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return options.length;
            }

            @Override
            public Object getItem(int position) {
                return options[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views are recycled, and a recycled row may have shown a different option.
                // That is why every branch below resets visibility, listener and clickability.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_profile_options, parent, false);
                }

                ImageView icon = convertView.findViewById(R.id.lipo_icon);
                TextView name = convertView.findViewById(R.id.lipo_tv);
                SwitchCompat switchCompat = convertView.findViewById(R.id.lipo_switch);
                TextView unreadVMCount = convertView.findViewById(R.id.lipo_tv_unread_vm_count);

                OptionsItemData item = options[position];

                if (item.optionType == Option.RECEIVE_CALLS || item.optionType == Option.RECORD_CALLS) {
                    switchCompat.setVisibility(View.VISIBLE);
                    unreadVMCount.setVisibility(View.GONE);
                    switchCompat.setFocusable(true);
                    switchCompat.setClickable(true);
                    // The old listener is removed before setChecked. Otherwise restoring the
                    // stored value on a recycled row would fire a change callback and re-trigger
                    // the setting or the disclaimer.
                    switchCompat.setOnCheckedChangeListener(null);

                    if (item.optionType == Option.RECEIVE_CALLS) {
                        switchCompat.setChecked(UserStore.getInstance().receiveCalls());
                    } else if (item.optionType == Option.RECORD_CALLS) {
                        switchCompat.setChecked(UserStore.getInstance().recordCalls());
                    }

                    // Receive-calls changes go straight to the listener. Turning recording off is
                    // saved at once, but turning it on needs the disclaimer to be accepted first.
                    switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (item.optionType == Option.RECEIVE_CALLS) {
                            mListener.onUserReceiveCallsSettingEnvoked(isChecked);
                        } else if (item.optionType == Option.RECORD_CALLS) {
                            if (isChecked) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.disclaimer);
                                builder.setMessage(R.string.record_calls_disclaimer);
                                // Only OK stores recording as on; until then the switch shows
                                // checked but the stored value is unchanged.
                                builder.setPositiveButton("OK", (dialog, which) -> {
                                    UserStore.getInstance().setRecordCalls(true);
                                });
                                // Cancel leaves the stored value unchanged and redraws the list,
                                // so getView sets the switch back from UserStore.
                                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                                    mAlertDialog.dismiss();
                                    notifyDataSetChanged();
                                });
                                mAlertDialog = builder.create();
                                mAlertDialog.show();
                            } else {
                                UserStore.getInstance().setRecordCalls(false);
                            }
                        }
                    });
                } else {
                    // Only the voicemail row can show a badge, and only for a positive unread
                    // count; zero or less hides it.
                    if (item.optionType == Option.VOICEMAIL) {
                        int unreadVoicemailCount = BadjesManager.getInstance().getLastUnreadVoicemailCount();
                        if (unreadVoicemailCount > 0) {
                            unreadVMCount.setVisibility(View.VISIBLE);
                            unreadVMCount.setText(String.valueOf(BadjesManager.getInstance().getLastUnreadVoicemailCount()));
                        } else {
                            unreadVMCount.setVisibility(View.GONE);
                        }
                    } else {
                        unreadVMCount.setVisibility(View.GONE);
                    }
                    // Non-switch rows hide the switch, drop its listener and make it non-focusable
                    // and non-clickable, undoing any setup left from a recycled switch row.
                    switchCompat.setVisibility(View.GONE);
                    switchCompat.setOnCheckedChangeListener(null);
                    switchCompat.setFocusable(false);
                    switchCompat.setClickable(false);

                }

                icon.setImageResource(item.iconRes);
                name.setText(item.textRes);
                return convertView;
            }
        });
        // Taps dispatch on the option at the tapped position. Options without a case here, such as
        // the two switch rows, do nothing on tap.
        listViewOptions.setOnItemClickListener((parent, v, position, id) -> {
            Option option = options[position].optionType;

            switch (option) {
                case VOICEMAIL:
                    this.mListener.onUserCallEnvoked("*0", "*0", "", -1);
                    break;
                case FAQ:
                    this.mListener.onUserFAQEnvoked();
                    break;
                // Builds a send intent with attachments. The SIP log file is attached only when
                // external storage is mounted and createSipLogFile returns a file; otherwise the
                // stream list goes out empty.
                case SUPPORT: {
                    ArrayList<Uri> uris = new ArrayList<>();

                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        File file = AvoFilesLogger.createSipLogFile();
                        if (file != null) {
                            // The file is shared as a FileProvider content URI whose authority is
                            // the package name plus ".provider". That authority must match the
                            // provider declared for the app.
                            uris.add(FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), getActivity().getPackageName() + ".provider", file));
                        }
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"portal@provider.example"});
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Support for " + UserStore.getInstance().getSipUser());
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(Intent.createChooser(shareIntent, "Send mail..."));

                    break;
                }
                case LOCAL_NUMBERS:
                    this.mListener.onAddonsEnvoked();
                    break;
                case GO_TO_SITE: {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://provider.example"));
                    startActivity(intent);
                    break;
                }
                case SHARE: {
                    // Fills the invite text template with the user's SIP login.
                    String msg = String.format(getString(R.string.invite_sms_text), UserStore.getInstance().getSipUser());
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    startActivity(Intent.createChooser(shareIntent, null));
                    break;
                }
                case LOGOUT:
                    // Logout runs only after the user confirms the dialog.
                    AppUtils.getConfirmationDialog(getActivity(), getString(R.string.are_you_sure), () -> mListener.logout(null)).show();
                    break;
            }
        });

        UserStore userStore = UserStore.getInstance();
        tvCallerFirstNumber.setText(userStore.getSipUser());
        // Fills the own-number row now; updateOwnNumber can be called again later to refresh it.
        updateOwnNumber();

        // Gives tvOther and ivOther their highlighted colour and icon, set once here.
        tvOther.setTextColor(getResources().getColor(R.color.colorMagenta));
        ivOther.setBackgroundResource(R.drawable.icon_other_enabled);
        // Top-up builds one picker label per amount, then asks for confirmation before telling the
        // listener. For amount 10 the confirmation text gets "10.0 " plus the currency, and
        // onUserTopupEnvoked receives 10.
        buttonTopup.setOnClickListener((__) -> {
            String data[] = new String[amounts.length];
            String dataTemplate = getString(R.string.fund_account_item);
            for (int i = 0; i < data.length; i++) {
                data[i] = String.format(dataTemplate, amounts[i] + " " + UserStore.getInstance().getCurrency());
            }
            PickerAlertDialog dialog = new PickerAlertDialog(data, getString(R.string.fund_account_question), position -> {
                int amount = amounts[position];
                String question = String.format(getString(R.string.confirm_pay_question), amount + ".0 " + UserStore.getInstance().getCurrency());
                AppUtils.getConfirmationDialog(getActivity(), question, () -> mListener.onUserTopupEnvoked(amount)).show();
            });
            dialog.showIn(getActivity());
        });
        buttonFreeMinutes.setOnClickListener((__) -> mListener.onUserFreeMinutesEnvoked());

        // Created only once the progress bar and both avatar views are bound. updateAvatar in
        // onResume relies on it, and onResume runs after onViewCreated.
        mUserAvatarManager = new UserAvatarManager(getActivity(), imageLoadProgressBar, ivCallerAvatar, ivFacePlaceholder);

        //bind version

        String version = "1.0.95";
        // Shows the version string with a "v" prefix.
        tvVersion.setText(String.format("v%s", version));
    }

    /**
     * A badge change may alter the unread voicemail count, so the list is redrawn to read it
     * again.
     */
    @Override
    public void onBadjesChangedEvent(BadjesChangeEvent badjesEvent) {
        super.onBadjesChangedEvent(badjesEvent);
        ListAdapter adapter = listViewOptions.getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void updateBalance() {
        UserStore userStore = UserStore.getInstance();
        // Shows the last values cached in UserStore; nothing is fetched here.
        tvCreditLimit.setText(userStore.getLastCheckedBalance());
        tvFreeMinutes.setText(userStore.getLastCheckedPlan());
    }

    public void updateOwnNumber() {
        String number = UserStore.getInstance().getOwnNumber();
        tvCallerSecondNumber.setText(number);
        // The icon is hidden when the own number is null or empty, and shown otherwise.
        if (TextUtils.isEmpty(number)) {
            ownNumberIcon.setVisibility(View.GONE);
        } else {
            ownNumberIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateDisplayName() {
        UserStore userStore = UserStore.getInstance();
        tvCallerFullName.setText(userStore.getDisplayName());
    }

    @Override
    public void updateAvatar() {
        mUserAvatarManager.updateAvatar();
    }

    public void updateOptionsList() {
        ListAdapter adapter = listViewOptions.getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Refreshes data that may have changed while another screen was shown, then tells
     * MwiReceiveManager the profile screen has appeared.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBalance();
        updateDisplayName();
        updateAvatar();
        MwiReceiveManager.getInstance().profileScreenAppeared();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener reference once the fragment is destroyed.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Step one of the avatar change: the first picked image's path is passed under "image-key"
        // to the crop activity. Step two reports to the listener only when the crop returns
        // RESULT_OK; a cancelled crop does nothing.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            List<Image> images = ImagePicker.getImages(data);
            String path = images.get(0).getPath();
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("image-key", path);
            startActivityForResult(intent, REQUEST_CODE_CROP);
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                mListener.onUserChangeAvatarEnvoked();
            }
        }
    }

}
