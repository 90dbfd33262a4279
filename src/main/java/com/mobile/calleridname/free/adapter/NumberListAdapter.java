/*
 * Lists one contact's phone numbers in a RecyclerView, followed by a footer row that opens the
 * call history for that contact. Each number row offers call, SMS, a messaging app and
 * block/unblock. The block icon reflects a JSON list of BlockData kept in PrefUtils:
 * onBindViewHolder only reads that list, while toggleBlock reads it, changes it and writes it
 * back. Both places reduce a number to the same digit form before comparing, so the icon and the
 * dialog agree. Block clicks sometimes load and show an interstitial ad through
 * showInterstitialAd.
 */
package com.mobile.calleridname.free.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.activity.CallHistoryActivity;
import com.mobile.calleridname.free.objects.BlockData;
import com.mobile.calleridname.free.objects.ConatctData;
import com.mobile.calleridname.free.utils.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NumberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    Activity activity;
    /**
     * These belong to the contact as a whole. number is passed to the history screen from the
     * footer, and name is set, together with a number, on every BlockData built here before
     * comparing or storing.
     */
    String number;
    String name;
    ArrayList<ConatctData.PhoneNumber> phoneNumbers;
    /**
     * Gson needs this captured generic type to parse the stored JSON back into a List<BlockData>,
     * because a plain class literal would lose the element type.
     */
    final Type blockListType = new TypeToken<List<BlockData>>() {
    }.getType();
    /**
     * Shared by onBindViewHolder and toggleBlock, and replaced with a fresh parse of the stored
     * JSON on each use, so it holds the last saved state rather than a long-lived copy.
     */
    ArrayList<BlockData> blockedList;
    /**
     * Holds the latest ad so that the load callback can call show() on it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Sent to the history screen as a string extra; through string concatenation, a null id
     * becomes the text "null".
     */
    String contactId;


    /**
     * The list is kept by reference, so later changes the caller makes to it appear after a notify
     * call.
     */
    public NumberListAdapter(Activity activity, ArrayList<ConatctData.PhoneNumber> phoneNumbers, String contactId, String number, String name) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.contactId = contactId;
        this.number = number;
        this.name = name;
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * The view types come from getItemViewType: 2 inflates a number row and 1 inflates the footer.
     * Any other type returns null, which getItemViewType never produces.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_number_list, parent, false);
            return new NumberViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lout_call_history_footer, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    /**
     * One try wraps the whole bind, so an exception, for example from a null number or type, is
     * printed and leaves the row as far as it got instead of crashing the list. Each listener
     * captures the bind-time position and so acts on the number shown when the row was bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).footerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, CallHistoryActivity.class);
                        intent.putExtra("contact_id", "" + contactId);
                        intent.putExtra("number", number);
                        // Request code 66 lets the hosting activity recognize the result coming
                        // back from the history screen.
                        activity.startActivityForResult(intent, 66);
                    }
                });
            } else if (holder instanceof NumberViewHolder) {
                final NumberViewHolder numberHolder = (NumberViewHolder) holder;
                // Only the first number row shows the call button, but tapping the row itself
                // still places a call on every row.
                if (position == 0) {
                    numberHolder.callButton.setVisibility(View.VISIBLE);
                } else {
                    numberHolder.callButton.setVisibility(View.GONE);
                }
                // An empty stored string means nothing has been saved yet, so the block icon is
                // set without parsing.
                if (!PrefUtils.getBlockUserInfo(activity).equals("")) {
                    blockedList = new Gson().fromJson(PrefUtils.getBlockUserInfo(activity), blockListType);

                    BlockData data = new BlockData();
                    // For numbers starting with "+", the country code is dropped and only the
                    // national number is kept. For example, "+1 650 253 0000" becomes
                    // "6502530000". If parsing throws, blockNumber stays unset on data. Other
                    // numbers keep only their digits, as toggleBlock stores them.
                    if(phoneNumbers.get(position).getNumber().startsWith("+")) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            PhoneNumber phoneNumber = phoneUtil.parse(phoneNumbers.get(position).getNumber().trim(), "");
                            data.setBlockNumber(String.valueOf(phoneNumber.getNationalNumber()));
                        }catch (Exception e){}
                    }else {
                        data.setBlockNumber(phoneNumbers.get(position).getNumber().replaceAll("[^0-9]", ""));
                    }
                    // The name is set as well, because toggleBlock stores entries with the same
                    // name, and contains compares through BlockData's equals.
                    data.setName(name);


                    // Example: the stored list holds "6502530000" with this contact's name, and a
                    // row showing "+1 650 253 0000" reduces to the same digits, so it gets the
                    // unblock icon.
                    if (blockedList.contains(data)) {
                        numberHolder.blockButton.setBackgroundResource(R.drawable.iv_contact_unblock);
                    } else {
                        numberHolder.blockButton.setBackgroundResource(R.drawable.iv_contact_block);
                    }
                } else {
                    numberHolder.blockButton.setBackgroundResource(R.drawable.iv_contact_block);
                }
                numberHolder.numberText.setText(phoneNumbers.get(position).getNumber());
                // An empty type hides both the label and the dot before it. A reused row may have
                // them hidden, so the else branch makes them visible again.
                if (phoneNumbers.get(position).getType().equals("")) {
                    numberHolder.typeText.setVisibility(View.GONE);
                    numberHolder.dotText.setVisibility(View.GONE);
                } else {
                    numberHolder.typeText.setVisibility(View.VISIBLE);
                    numberHolder.dotText.setVisibility(View.VISIBLE);
                    numberHolder.typeText.setText(phoneNumbers.get(position).getType());
                }
                numberHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A null or empty number makes the tap do nothing.
                        if (phoneNumbers.get(position).getNumber() != null && !phoneNumbers.get(position).getNumber().equals("")) {

                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + phoneNumbers.get(position).getNumber()));
                            // If CALL_PHONE is not granted, the tap returns silently; no
                            // permission is requested here.
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            activity.startActivity(callIntent);
                        }
                    }
                });
                numberHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sending the smsto intent to that one package opens a chat with the
                        // number. If the package is missing, startActivity throws
                        // ActivityNotFoundException and a toast is shown instead.
                        Uri uri = Uri.parse("smsto:" + phoneNumbers.get(position).getNumber());
                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                        i.putExtra("sms_body", "");
                        i.setPackage("com.whatsapp");
                        try {
                            activity.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                numberHolder.smsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                        // Here the number is URI-encoded, so characters such as "+" or spaces are
                        // kept intact in the smsto URI.
                        smsIntent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumbers.get(position).getNumber())));
                        activity.startActivity(smsIntent);
                    }
                });

                numberHolder.blockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Random r = new Random();
                        // nextInt(3)+1 yields 1, 2 or 3 with equal chance, so roughly one block
                        // click in three starts an ad load. The dialog opens either way, without
                        // waiting for the ad.
                        int _rand = r.nextInt(3) + 1;
                        if (_rand == 2) {
                            showInterstitialAd();
                        }
                        // The number is reduced exactly as in onBindViewHolder, so toggleBlock
                        // stores the same string the icon check looks for. If parsing throws here,
                        // the exception is swallowed and no dialog opens.
                        if(phoneNumbers.get(position).getNumber().startsWith("+")){
                            try {
                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                PhoneNumber phoneNumber = phoneUtil.parse(phoneNumbers.get(position).getNumber().trim(), "");
                                String block_number = String.valueOf(phoneNumber.getNationalNumber());
                                toggleBlock(block_number.replaceAll("[^0-9]", ""), numberHolder.blockButton);
                            }catch (Exception e){}
                        }else {
                            toggleBlock(phoneNumbers.get(position).getNumber().replaceAll("[^0-9]", ""), numberHolder.blockButton);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new object is built on every call. The listener is registered before loadAd() is called,
     * and show() is only called from the listener's onAdLoaded callback.
     */
    public void showInterstitialAd() {
        interstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.facebook_intersial_ad));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // The remaining callbacks are empty, so a failed load simply shows nothing.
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

    @Override
    public int getItemCount() {
        // The extra item is the footer. Example: with three numbers there are four items, and
        // position 3 is the footer.
        return phoneNumbers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the last one, which is the footer.
        if (position == phoneNumbers.size()) {
            return 1;
        }
        return 2;
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    private class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView numberText, typeText, dotText;
        ImageView callButton, smsButton, blockButton, whatsappButton;
        LinearLayout mainLayout;

        public NumberViewHolder(View convertView) {
            super(convertView);
            this.numberText = convertView.findViewById(R.id.tvnumber);
            this.dotText = convertView.findViewById(R.id.tvDot);
            this.typeText = convertView.findViewById(R.id.texttype);
            this.callButton = convertView.findViewById(R.id.ivCall);
            this.smsButton = convertView.findViewById(R.id.ivSms);
            this.blockButton = convertView.findViewById(R.id.ivBlock);
            this.whatsappButton = convertView.findViewById(R.id.ivwhatsapp);
            this.mainLayout = convertView.findViewById(R.id.lout_main);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout footerLayout;

        public FooterViewHolder(View convertView) {
            super(convertView);
            this.footerLayout = convertView.findViewById(R.id.lout_call_history);
        }
    }

    /**
     * Reloads the saved list, then asks for confirmation to block or to unblock, depending on
     * whether an entry with this number and the adapter's name is already there. Only the positive
     * button changes anything: it edits the list, saves it back as JSON, swaps the icon on the
     * given view, and calls notifyDataSetChanged so every row recomputes its icon from the saved
     * list.
     */
    public void toggleBlock(final String number, final ImageView imageView) {
        if (!PrefUtils.getBlockUserInfo(activity).equals("")) {
            blockedList = new Gson().fromJson(PrefUtils.getBlockUserInfo(activity), blockListType);
        } else {
            // With nothing saved yet, an empty list is used so that the block branch can add the
            // first entry.
            blockedList = new ArrayList<>();
        }
        final BlockData blockData = new BlockData();
        blockData.setBlockNumber(number);
        blockData.setName(name);
        if (!blockedList.contains(blockData)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage("Block " + number);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("BLOCK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            blockedList.add(blockData);
                            PrefUtils.setBlockUserInfo(activity, new Gson().toJson(blockedList));
                            imageView.setBackgroundResource(R.drawable.iv_contact_unblock);
                            notifyDataSetChanged();
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Changing Button Color
            Button btnAssign = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnAssign.setTextColor(activity.getResources().getColor(R.color.circle_indicator_bg));
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage("Unblock " + number);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("UNBLOCK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The listener reads the field at click time, and a bind in between
                            // may have replaced it with a fresh parse, so the entry is looked up
                            // again. If the entry is gone, nothing is saved and the dialog just
                            // closes.
                            if (blockedList.indexOf(blockData) != -1) {
                                int index = blockedList.indexOf(blockData);
                                blockedList.remove(index);
                                PrefUtils.setBlockUserInfo(activity, new Gson().toJson(blockedList));
                                imageView.setBackgroundResource(R.drawable.iv_contact_block);
                                notifyDataSetChanged();
                            }
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Changing Button Color
            Button btnAssign = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnAssign.setTextColor(activity.getResources().getColor(R.color.circle_indicator_bg));
        }
    }

}
