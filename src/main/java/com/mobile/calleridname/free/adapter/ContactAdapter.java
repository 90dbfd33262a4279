/*
 * Lists contacts in a RecyclerView with an optional letter header, the name, the first phone
 * number with its type, and a photo. Tapping a row opens UserDetailActivity for that contact with
 * request code 11. About one tap in three also loads an interstitial ad from the com.facebook.ads
 * library, which shows itself once loaded. The call icon dials the contact's phonenumber field
 * when CALL_PHONE is granted. updateContacts swaps in a copy of a new list, while originalContacts
 * keeps the list given to the constructor.
 */
package com.mobile.calleridname.free.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.activity.UserDetailActivity;
import com.mobile.calleridname.free.objects.ConatctData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContactAdapter extends RecyclerView.Adapter {

    /**
     * Replaced on each showInterstitialAd call; the listener shows whichever ad this field holds
     * when loading finishes.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Both start as the same list. updateContacts reassigns only contacts, so originalContacts
     * still refers to the constructor's list.
     */
    ArrayList<ConatctData> contacts,originalContacts;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent,viewType);
    }

    public ContactAdapter(Activity activity, ArrayList<ConatctData> contacts) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.contacts = contacts;
        originalContacts = contacts;
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(v1);
        return viewHolder;
    }

    public void bindItem(ContactViewHolder holder, final int position) {
        try {

            // An empty alphabet hides the header and any other value shows it; setting both states
            // keeps recycled rows right. A null alphabet throws here, and the rest of the row is
            // left unbound.
            if (contacts.get(position).getAlphabet().equals(""))
                holder.headerText.setVisibility(View.GONE);
            else {
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText(contacts.get(position).getAlphabet());
            }

            holder.nameText.setText(contacts.get(position).getName());

            // Joins the first number and its type with " . ", so number 12345 of type Home shows
            // "12345 . Home". A null or empty list shows Unknown.
            if (contacts.get(position).getPhoneNumberArrayList()!=null&&contacts.get(position).getPhoneNumberArrayList().size()>0)
                holder.phoneText.setText(contacts.get(position).getPhoneNumberArrayList().get(0).getNumber()+" . "+contacts.get(position).getPhoneNumberArrayList().get(0).getType());
            else
                holder.phoneText.setText("Unknown");

            // Clears any bitmap left from the holder's earlier row before the new photo is chosen.
            holder.photoImage.setImageBitmap(null);

            // A null result (no photo, or a null id) sets the default avatar as background.
            // Otherwise the photo is read a second time and set as the image.
            if (getContactPhoto(activity, contacts.get(position).getId()) == null)
                holder.photoImage.setBackgroundResource(R.drawable.iv_default_avatar);
            else
                holder.photoImage.setImageBitmap(getContactPhoto(activity, contacts.get(position).getId()));

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // nextInt(3) gives 0 to 2, so num is 1 to 3 and equals 2 on about one tap in
                    // three. The detail screen starts either way, without waiting for the ad.
                    Random random = new Random();
                    int num = random.nextInt(3)+1;
                    if (num==2)
                        showInterstitialAd();

                    Intent intent = new Intent(activity, UserDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole contact object is passed under the key "data" as a serializable
                    // extra.
                    bundle.putSerializable("data", contacts.get(position));
                    intent.putExtras(bundle);
                    // Request code 11 lets the hosting activity match the result when the detail
                    // screen returns.
                    activity.startActivityForResult(intent, 11);
                }
            });

            holder.callIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the contact's single phonenumber field, not the number list shown in
                    // the row; a null or empty value makes the tap do nothing.
                    if (contacts.get(position).getPhonenumber() != null && !contacts.get(position).getPhonenumber().equals("")) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+contacts.get(position).getPhonenumber()));
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        activity.startActivity(callIntent);
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }



    /**
     * Builds a new ad from the facebook_intersial_ad string and shows it from onAdLoaded. All
     * other callbacks are empty, so a failed load shows nothing.
     */
    public void showInterstitialAd() {
        interstitialAd = new com.facebook.ads.InterstitialAd(activity, activity.getResources().getString(R.string.facebook_intersial_ad));
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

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

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Returns null when contactId is null, when the contact has no photo stream, or on an
     * IOException. The id must parse as a long.
     */
    public static Bitmap getContactPhoto(Context context, String contactId) {
        InputStream inputStream;
        Bitmap photo = null;
        if (contactId != null) {
            try {
                inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                }

                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photo;
    }


    /**
     * Copies item into a fresh list, so later changes to item do not reach the adapter, then
     * redraws every row.
     */
    public void updateContacts(List<ConatctData> item) {
        contacts = new ArrayList<ConatctData>();
        contacts.addAll(item);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, so each bind reuses these references.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView headerText,nameText,phoneText;
        ImageView photoImage,callIcon;
        LinearLayout rootLayout;
        public ContactViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.tvHeader);
            nameText = (TextView) itemView.findViewById(R.id.tvUsername);
            phoneText = (TextView) itemView.findViewById(R.id.textPhone);
            photoImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            callIcon = (ImageView) itemView.findViewById(R.id.ivCall);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.lout_main);
        }
    }
}
