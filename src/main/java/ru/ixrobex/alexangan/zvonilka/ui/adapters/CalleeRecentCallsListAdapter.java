/*
 * Renders a callee's recent calls from Realm results, showing time, number, duration, a direction
 * label and an optional recording link. Incoming and both missed types share the incoming label,
 * and the missed types are also colored red. A row whose call has a recording path shows a
 * clickable control that hands that path to the listener given at construction.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.RealmResults;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.utils.DateTimeUtils;

public class CalleeRecentCallsListAdapter extends RealmBaseAdapter<RecentCall>{

    private Context         mContext;
    private int             mLayoutId;
    /**
     * May be null, in which case recording taps are ignored.
     */
    private OnCallRecordingClickListener mOnCallRecordingClickListener;

    public CalleeRecentCallsListAdapter(Context context, int layoutId, RealmResults<RecentCall> recentCalls, OnCallRecordingClickListener onCallRecordingClickListener) {
        super(recentCalls);
        mContext = context;
        mLayoutId = layoutId;
        mOnCallRecordingClickListener = onCallRecordingClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(mLayoutId, parent, false);
        }

        final RecentCall recentCall = getItem(position);
        TextView tvTime = rowView.findViewById(R.id.tvRecentCallTime);
        TextView tvRecentCallNumber = rowView.findViewById(R.id.tvRecentCallNumber);
        TextView tvDuration = rowView.findViewById(R.id.tvRecentCallDuration);
        TextView tvRecentCallType = rowView.findViewById(R.id.tvRecentCallType);
        TextView tvCallRecording = rowView.findViewById(R.id.tvCallRecording);

        // The stored date goes through a Joda DateTime with pattern dd.MM.YY HH:mm: day, month and
        // two-digit year, then 24-hour time.
        tvTime.setText(DateTimeFormat.forPattern("dd.MM.YY HH:mm").print(new DateTime(recentCall.getDate())));
        tvDuration.setText(DateTimeUtils.formatDuration(recentCall.getDuration()));
        int callType = recentCall.getType();
        // Unknown types get an empty label, so a recycled row does not keep its previous label.
        switch(callType) {
            case RecentCall.TYPE_OUTGOING:
                tvRecentCallType.setText(mContext.getString(R.string.outgoing_call));
                break;
            case RecentCall.TYPE_INCOMING:
            case RecentCall.TYPE_MISSED:
            case RecentCall.TYPE_MISSED_SEEN:
                tvRecentCallType.setText(mContext.getString(R.string.incoming_call2));
                break;
            default:
                tvRecentCallType.setText("");
        }

        // The color is set in both branches because a recycled row may still carry the red from a
        // missed call.
        if(callType == RecentCall.TYPE_MISSED || callType == RecentCall.TYPE_MISSED_SEEN){
            tvRecentCallType.setTextColor(mContext.getResources().getColor(R.color.colorRed));
        } else {
            tvRecentCallType.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }

        tvRecentCallNumber.setText(recentCall.getDisplayNumber());
        // Captured as final for use in the click lambda below.
        final String recordingPath = recentCall.getRecordingPath();
        if(!TextUtils.isEmpty(recordingPath)){
            tvCallRecording.setVisibility(View.VISIBLE);
            tvCallRecording.setOnClickListener(v -> {
                if(mOnCallRecordingClickListener != null)
                    mOnCallRecordingClickListener.onRecordingClick(recordingPath);
            });
        } else {
            // Without a recording path the control is hidden.
            tvCallRecording.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Callback that receives the recording file path of the tapped row.
     */
    public interface OnCallRecordingClickListener {
        void onRecordingClick(String filePath);
    }
}
