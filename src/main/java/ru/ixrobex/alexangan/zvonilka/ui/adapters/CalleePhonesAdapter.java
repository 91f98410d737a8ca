/*
 * Lists a callee's phone numbers, each with a call cost that can arrive later. setItems supplies
 * two parallel arrays: raw numbers used as map keys, and display strings shown in the rows.
 * setCallCost stores a cost for one raw number and refreshes the list. getView fades a cost in the
 * first time it appears for a number and afterwards simply shows it.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class CalleePhonesAdapter extends BaseAdapter {

    private static final String TAG = CalleePhonesAdapter.class.getSimpleName();
    /**
     * getCount uses this length, so displayNumbers must have at least as many entries.
     */
    private String[] numbers;
    private String[] displayNumbers;
    private Map<String, String> callCosts = new HashMap<>();
    /**
     * Numbers whose cost has already been faded in once, so rebinding a recycled row does not
     * replay the animation.
     */
    private Map<String, Boolean> callCostsVisibilities = new HashMap<>();
    private Context mContext;
    private int layout_id;

    public CalleePhonesAdapter(Context context, int layout_id) {
        this.mContext = context;
        this.layout_id = layout_id;
    }

    @Override
    public int getCount() {
        return numbers != null ? numbers.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the number string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCallCost(String number, String callCost) {
        callCosts.put(number, callCost);
        Logger.d(TAG, "setCallCost for number: " + number + " callCost: "+callCost);
        notifyDataSetChanged();
    }

    public void setItems(String[] numbers, String[] displayNumbers){
        this.numbers = numbers;
        this.displayNumbers = displayNumbers;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(layout_id, parent, false);
        }

        TextView tvCalleeNumber = rowView.findViewById(R.id.tvCalleeNumber);
        TextView tvCallCost = rowView.findViewById(R.id.tvCalleeCallCost);
        tvCalleeNumber.setText(displayNumbers[position]);
        String callCost = callCosts.get(numbers[position]);
        Boolean callCostShown = callCostsVisibilities.get(numbers[position]);
        if(!TextUtils.isEmpty(callCost)){
            tvCallCost.setText(callCost);
            // Already animated once, so the view is only un-hidden, for example when a recycled
            // row had it gone.
            if(callCostShown != null && callCostShown){
                if(tvCallCost.getVisibility() == View.GONE){
                    tvCallCost.setVisibility(View.VISIBLE);
                }
            } else {
                // First display for this number: mark it, then fade alpha from 0 to 1 over 300 ms.
                callCostsVisibilities.put(numbers[position], true);
                tvCallCost.setAlpha(0.0f);
                tvCallCost.setVisibility(View.VISIBLE);
                tvCallCost.animate()
                        .alpha(1.0f)
                        .setDuration(300);
            }
        } else {
            // A null or empty cost for this number hides the field.
            tvCallCost.setVisibility(View.GONE);
        }

        return rowView;
    }
}
