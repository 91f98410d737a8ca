/*
 * Feeds an expandable list of question and answer pairs: the items are the groups, and each has
 * exactly one child holding the answer text. The arrow on a group row comes from
 * mExpandedPosition, not from the list's own expanded state. Whoever expands or collapses a group
 * must therefore report it through setExpandedPosition.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;

/**
 * Each question is a group whose only child is its answer. The list's own group indicator is
 * hidden, so the group rows draw an arrow for the one open group.
 */
public class FAQListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<FAQItem> mItems;
    /**
     * The open group, or -1 when none is open.
     */
    private int mExpandedPosition = -1;

    /**
     * Its fields are package-private and read directly by the adapter.
     */
    public static class FAQItem {
        String mQuestion;
        String mAnswer;

        public FAQItem(String question, String answer) {
            mQuestion = question;
            mAnswer = answer;
        }
    }

    public FAQListAdapter(Context context, List<FAQItem> items) {
        mContext = context;
        mItems = items;
    }

    /**
     * Pass -1 when the last open group collapses. notifyDataSetChanged redraws the rows so the
     * arrows follow.
     */
    public void setExpandedPosition(int groupPosition) {
        mExpandedPosition = groupPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public FAQItem getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, because the only child is at 0.
        return mItems.get(groupPosition).mAnswer;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false, so the list must not rely on ids
        // across changes to mItems.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as is, and only its text and arrow are reset.
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.list_item_faq_group, parent, false);
        }
        ((TextView) rowView.findViewById(R.id.lifg_tv_question)).setText(getGroup(groupPosition).mQuestion);
        ((ImageView) rowView.findViewById(R.id.lifg_iv_arrow)).setImageResource(groupPosition == mExpandedPosition
                ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        return rowView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.list_item_faq_child, parent, false);
        }
        ((TextView) rowView).setText(getChild(groupPosition, childPosition));
        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
