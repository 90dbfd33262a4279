/*
 * Shows call history rows in a RecyclerView, one per CallHistoryData item, with number, date,
 * duration and a call-type icon. onCreateViewHolder inflates list_item_call_history, and
 * onBindViewHolder fills it through bindItem. Tapping a row places a call to its number, but only
 * if the CALL_PHONE permission is already granted.
 */
package com.mobile.calleridname.free.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.objects.CallHistoryData;

import java.util.ArrayList;

public class CallHistoryAdapter extends RecyclerView.Adapter{

    Activity activity;
    LayoutInflater inflater;
    /**
     * Used as given by the caller and not copied, so whoever changes it must notify the adapter.
     */
    ArrayList<CallHistoryData> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CallHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCallHistoryViewHolder(parent, viewType);
    }

    public CallHistoryAdapter(Activity activity, ArrayList<CallHistoryData> items) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.items = items;
    }

    public CallHistoryViewHolder createCallHistoryViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_call_history, parent, false);
        CallHistoryViewHolder viewHolder = new CallHistoryViewHolder(v1);
        return viewHolder;
    }

    /**
     * Fills a reused holder from items at position. Any exception is caught and logged, which can
     * leave the row partly bound.
     */
    public void bindItem(CallHistoryViewHolder holder, final int position) {
        try {
            holder.numberText.setText(items.get(position).getNumber());
            holder.dateText.setText(items.get(position).getDate());
            holder.durationText.setText(items.get(position).getDuration());

            // Call types are compared as exact, case-sensitive strings. Missed calls get a red
            // date and outgoing or incoming calls a black one. "Blocked" and any other value show
            // no icon and a black date.
            holder.callTypeIcon.setBackgroundResource(0);
            // The icon and colour are reset before the checks because holders are reused. Without
            // the reset, a row whose type matches no case would keep the previous row's icon and
            // colour.
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.black));
            if ("OUTGOING".equals(items.get(position).getCalltype())) {
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_call_out);
                holder.dateText.setTextColor(activity.getResources().getColor(R.color.black));
            } else if ("INCOMING".equals(items.get(position).getCalltype())) {
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_call_in);
                holder.dateText.setTextColor(activity.getResources().getColor(R.color.black));
            } else if ("MISSED".equals(items.get(position).getCalltype())) {
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_call_missed);
                holder.dateText.setTextColor(activity.getResources().getColor(R.color.red));
            } else if ("Blocked".equals(items.get(position).getCalltype())) {

            }

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_CALL starts the call directly rather than opening the dialer, which
                    // is why the CALL_PHONE check below is needed.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + items.get(position).getNumber()));
                    // Without the permission the tap is simply ignored; no permission request is
                    // made from here.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    activity.startActivity(callIntent);
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once, so later binds reuse these references instead of searching
     * the layout again.
     */
    public static class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView durationText,dateText,numberText;
        ImageView callTypeIcon;
        LinearLayout rootLayout;

        public CallHistoryViewHolder(View itemView) {
            super(itemView);
            durationText = (TextView)itemView.findViewById(R.id.textDuration);
            dateText = (TextView)itemView.findViewById(R.id.textDate);
            numberText = (TextView)itemView.findViewById(R.id.tvPhNumber);
            callTypeIcon = (ImageView)itemView.findViewById(R.id.ivCalltype);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.lout_main);
        }
    }
}
