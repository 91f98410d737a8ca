/*
 * Lists the user's MyAddon entries in a centred dialog and offers to get a new local number.
 * Callers pass the array with setMyAddons before the dialog is shown, because onCreate reads it
 * once to choose between the list and the empty-state text and to attach the adapter. The list is
 * not refreshed afterwards. Both buttons close the dialog, and only the get-new button reaches the
 * listener. The listener is the constructor's Context, if it implements
 * OnLocalNumbersClickListener.
 */
package ru.ixrobex.alexangan.zvonilka.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.addons.MyAddon;

public class LocalNumbersDialog extends Dialog implements View.OnClickListener {

    public interface OnLocalNumbersClickListener {
        void onGetNewLocalNumberClick();
    }

    @BindView(R.id.lnd_btn_get_new_addon)
    AppCompatButton mGetNewButton;
    @BindView(R.id.lnd_btn_cancel)
    AppCompatButton mCancelButton;
    @BindView(R.id.lnd_lv_addons)
    ListView mLvAddons;
    @BindView(R.id.ind_tv_no_addons)
    TextView mTvNoAddons;

    /**
     * Null means the array was never supplied. In that case onCreate leaves the list and the empty
     * text as the layout declares them.
     */
    private MyAddon[] mMyAddons;
    private OnLocalNumbersClickListener mListener;

    public LocalNumbersDialog(@NonNull Context context) {
        super(context);
        // There is no setter for the listener, so only an implementing context can receive the
        // get-new callback.
        if(context instanceof OnLocalNumbersClickListener)
            mListener = (OnLocalNumbersClickListener)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_numbers_dialog);
        ButterKnife.bind(this);

        LinearLayout contentHolder = findViewById(R.id.lnd_content_holder);

        // getSize gives the display size in pixels before any view has been measured.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // ширина — 85 процентов ширины экрана
        double width_scaled = width * 0.85;
        // For a display 1080 px wide, width_scaled is 918.0 and the cast stores 918. The cast to
        // FrameLayout.LayoutParams needs the holder's parent to be a FrameLayout, or it throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentHolder.getLayoutParams();
        params.width = (int)width_scaled;
        // высота по содержимому
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        Window window = getWindow();
        // установить новые параметры layout для holder-я
        contentHolder.setLayoutParams(params);
        // сделать фоновое окружение полностью прозрачным
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mCancelButton.setOnClickListener(this);
        mGetNewButton.setOnClickListener(this);

        // An empty array shows the no-addons text, while a non-empty one shows the list.
        if(mMyAddons != null) {
            if(mMyAddons.length > 0) {
                mLvAddons.setVisibility(View.VISIBLE);
                mTvNoAddons.setVisibility(View.GONE);
                // The adapter reads the mMyAddons field on every call, and it uses the row
                // position as the item id.
                mLvAddons.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return mMyAddons.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        return mMyAddons[position];
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A recycled row is reused as it is, and both text views are overwritten
                        // below, so no old text stays.
                        if(convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_addon, parent, false);
                        }
                        MyAddon myAddon = mMyAddons[position];
                        TextView tv = convertView.findViewById(R.id.lia_tv_addon);
                        tv.setText(myAddon.getName());
                        TextView numberView = convertView.findViewById(R.id.lia_tv_number);
                        String number = myAddon.getNumber();
                        // When the number is null or empty, the add-on's status is shown in the
                        // number slot instead.
                        if(number != null && number.length() > 0) {
                            numberView.setText(number);
                        } else {
                            numberView.setText(myAddon.getStatus());
                        }
                        return convertView;
                    }
                });
            } else {
                mLvAddons.setVisibility(View.GONE);
                mTvNoAddons.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMyAddons(MyAddon[] addons) {
        mMyAddons = addons;
    }

    @Override
    public void onClick(View v) {
        // Either button dismisses first, so the get-new callback runs after the dialog has closed.
        dismiss();
        if(v.getId() == R.id.lnd_btn_get_new_addon) {
            if(mListener != null)
                mListener.onGetNewLocalNumberClick();
        }
    }
}
