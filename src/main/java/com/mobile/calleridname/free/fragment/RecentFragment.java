package com.mobile.calleridname.free.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.activity.CallHistoryActivity;
import com.mobile.calleridname.free.adapter.RecentCallAdapter;
import com.mobile.calleridname.free.objects.RecentContact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Recent tab: the device's call log, newest first.
 */
public class RecentFragment extends Fragment {

    View rootView;
    RecyclerView recentList;
    TextView noDataView;
    ArrayList<RecentContact> recentContacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        recentList = (RecyclerView) rootView.findViewById(R.id.recentList);
        noDataView = (TextView) rootView.findViewById(R.id.tvNoData);
        recentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RefreshData();
        return rootView;
    }

    public void RefreshData() {
        recentContacts = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RecentContact contact = new RecentContact();
                    String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    // No cached name leaves the name null, so the row shows the number.
                    contact.setName(name == null || name.equals("") ? null : name);
                    contact.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                    Date date = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
                    contact.setDate(new SimpleDateFormat("MMM d, yyyy").format(date));
                    contact.setTime(new SimpleDateFormat("hh:mm a").format(date));
                    contact.setDuration(CallHistoryActivity.formatDuration(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)) * 1000));
                    switch (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            contact.setCalltype("OUTGOING");
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            contact.setCalltype("INCOMING");
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            contact.setCalltype("MISSED");
                            break;
                        default:
                            contact.setCalltype("");
                    }
                    recentContacts.add(contact);
                }
                cursor.close();
            }
        }
        if (recentContacts.size() > 0) {
            noDataView.setVisibility(View.GONE);
            recentList.setVisibility(View.VISIBLE);
            recentList.setAdapter(new RecentCallAdapter(getActivity(), recentContacts));
        } else {
            recentList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshSearchMenu() {
        setHasOptionsMenu(false);
        getActivity().invalidateOptionsMenu();
    }
}
