/*
 * Shows the recent call log as rows with a name or number, date, duration, time, a call-direction
 * icon and the contact's photo. Tapping a row sometimes loads an interstitial ad and then opens
 * the detail screen. For a number with no matching contact, the tap builds a minimal ConatctData
 * on the spot; otherwise it finds the contact in a JSON list kept in PrefUtils. Contact ids and
 * photos come from the platform's phone lookup provider, through getContactId and
 * loadContactPhoto.
 */
package com.mobile.calleridname.free.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.activity.UserDetailActivity;
import com.mobile.calleridname.free.objects.ConatctData;
import com.mobile.calleridname.free.objects.RecentContact;
import com.mobile.calleridname.free.utils.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecentCallAdapter extends RecyclerView.Adapter {
    LayoutInflater inflater;
    Activity activity;
    ArrayList<RecentContact> recentContacts;
    ArrayList<RecentContact> recentContactsAll;
    /**
     * Gson needs this captured generic type to parse the stored contacts JSON into a
     * List<ConatctData>.
     */
    final Type contactListType = new TypeToken<List<ConatctData>>() {
    }.getType();
    private InterstitialAd interstitialAd;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType is not overridden and every created holder is a RecentViewHolder, so
        // this cast always holds.
        bindRecentViewHolder(((RecentViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecentViewHolder(parent, viewType);
    }


    public RecentCallAdapter(Activity activity, ArrayList<RecentContact> recentContacts) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.recentContacts = recentContacts;
        // Both fields refer to the same list object; nothing is copied.
        this.recentContactsAll = recentContacts;
    }

    public RecentViewHolder createRecentViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_recent, parent, false);
        return new RecentViewHolder(v);
    }

    /**
     * Any exception while binding is printed and leaves the row partly filled instead of crashing
     * the list.
     */
    public void bindRecentViewHolder(RecentViewHolder holder, final int position) {
        try {
            // A row with no name falls back to showing its number.
            if (recentContacts.get(position).getName() == null) {
                holder.nameText.setText(recentContacts.get(position).getNumber());
            } else {
                holder.nameText.setText(recentContacts.get(position).getName());
            }
            holder.dateText.setText(recentContacts.get(position).getDate());
            holder.timeText.setText(recentContacts.get(position).getDuration());
            holder.callTimeText.setText(recentContacts.get(position).getTime());
            // A call type other than these three shows no icon.
            if (recentContacts.get(position).getCalltype().equals("OUTGOING")) {
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_call_out);
            } else if (recentContacts.get(position).getCalltype().equals("INCOMING")) {
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_call_in);
            } else if (recentContacts.get(position).getCalltype().equals("MISSED")) {
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_call_missed);
            } else {
                holder.callTypeIcon.setBackgroundResource(0);
            }
            // The photo is looked up and decoded again on every bind.
            holder.profileImage.setImageBitmap(loadContactPhoto(activity, recentContacts.get(position).getNumber()));

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Random r = new Random();
                    // nextInt(3)+1 yields 1 to 3, so roughly one tap in three starts an ad load.
                    // The detail screen opens either way, without waiting for the ad.
                    int _rand = r.nextInt(3) + 1;
                    if (_rand == 3) {
                        showInterstitialAd();
                    }
                    Intent intent = new Intent(activity, UserDetailActivity.class);
                    // Only digits are passed to the lookup, so "+1 (650) 253-0000" is searched as
                    // "16502530000". An id of 0 means no contact matched.
                    long id = getContactId(activity.getContentResolver(), recentContacts.get(position).getNumber().replaceAll("[^0-9]", ""));
                    ConatctData data = new ConatctData();
                    data.setId(String.valueOf(id));
                    // For an unknown number, the object sent carries the id "0", the row's name
                    // and number, one phone entry with an empty type and an empty email list. It
                    // goes out as a serializable extra with request code 11.
                    if (id == 0) {
                        data.setName(recentContacts.get(position).getName());
                        data.setPhonenumber(recentContacts.get(position).getNumber());
                        ArrayList<ConatctData.PhoneNumber> phoneNumbers = new ArrayList<>();
                        ArrayList<ConatctData.Email> emails = new ArrayList<>();
                        data.CreatePhoneObj();
                        data.phoneNumber.setNumber(recentContacts.get(position).getNumber());
                        data.phoneNumber.setType("");
                        phoneNumbers.add(data.phoneNumber);
                        data.setPhoneNumberArrayList(phoneNumbers);
                        data.setEmailArrayList(emails);

                        Bundle args = new Bundle();
                        args.putSerializable("data", data);
                        intent.putExtras(args);
                        activity.startActivityForResult(intent, 11);
                    } else {
                        // For a known contact, the stored list is searched with an object that
                        // carries only the id, so a match depends on ConatctData's equals. When
                        // nothing is stored or nothing matches, the tap opens no screen.
                        if (!PrefUtils.getDefaultContactDataInfo(activity).equals("")) {
                            ArrayList<ConatctData> contacts = new Gson().fromJson(PrefUtils.getDefaultContactDataInfo(activity), contactListType);
                            if (contacts.contains(data)) {
                                if (contacts.indexOf(data) != -1) {
                                    int indexOf = contacts.indexOf(data);
                                    Bundle args = new Bundle();
                                    args.putSerializable("data", contacts.get(indexOf));

                                    intent.putExtras(args);
                                    activity.startActivityForResult(intent, 11);
                                }
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInterstitialAd() {
        interstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.facebook_intersial_ad));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Queries the phone lookup provider for the number and returns the _id of the first matching
     * row, or 0 when none matches. PhoneLookup._ID and Contacts._ID name the same "_id" column, so
     * either constant finds it. The cursor is closed on both paths.
     */
    private Long getContactId(ContentResolver cr, String number) {
        Long contactId = 0L;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID};
        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor.moveToNext()) {
            int idx = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
            contactId = cursor.getLong(idx);
            cursor.close();
        } else {
            cursor.close();
        }
        return contactId;
    }

    @Override
    public int getItemCount() {
        // There is one row per recent call, with no header or footer.
        return recentContacts.size();
    }

    /**
     * Finds the contact for the number through the phone lookup provider, then decodes that
     * contact's photo stream. The default avatar is returned when no contact matches or the
     * contact has no photo. If several rows match, the loop keeps the id from the last one.
     */
    public static Bitmap loadContactPhoto(Context context, String number) {
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor phoneCursor = context.getContentResolver().query(phoneUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

        String contactid = null;
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                contactid = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            phoneCursor.close();
        }
        // The avatar is decoded first, so it is still the result if reading the photo throws an
        // IOException.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_default_avatar);
        if (contactid != null) {
            try {
                // openContactPhotoInputStream returns null for a contact without a photo, and the
                // next check turns that into the avatar.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactid)));
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_default_avatar);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_default_avatar);
        }
        return bitmap;
    }

    /**
     * Being a static nested class, it holds no reference to the adapter, and it looks up the row's
     * views once when the row is inflated.
     */
    public static class RecentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, timeText, dateText, callTimeText;
        ImageView callTypeIcon;
        ImageView profileImage;
        LinearLayout mainLayout;

        public RecentViewHolder(View convertView) {
            super(convertView);
            this.nameText = convertView.findViewById(R.id.tvUsername);
            this.timeText = convertView.findViewById(R.id.texTime);
            this.callTypeIcon = convertView.findViewById(R.id.ivCallType);
            this.profileImage = convertView.findViewById(R.id.ivProfile);
            this.dateText = convertView.findViewById(R.id.tvDate);
            this.mainLayout = convertView.findViewById(R.id.lout_main);
            this.callTimeText = convertView.findViewById(R.id.tvCallTime);
        }
    }

}
