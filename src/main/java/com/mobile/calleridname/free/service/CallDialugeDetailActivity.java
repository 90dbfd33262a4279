/*
 * Shows a caller detail screen for the number passed in the launching Intent, with actions to
 * call, message, block or unblock, add the number to contacts, and open a store page. The caller's
 * name, location and carrier are read first from a JSON list cached in PrefUtils. A network lookup
 * through CallerIdFetcher runs only when the number is not cached and a connection is reported.
 * That lookup's result is both displayed and appended to the same cache. Blocked numbers are kept
 * as a second JSON list in PrefUtils. It is read to pick the block icon, and fully rewritten
 * whenever the user confirms a block or unblock.
 */
package com.mobile.calleridname.free.service;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.customclass.ConnectionDetector;
import com.mobile.calleridname.free.objects.BlockData;
import com.mobile.calleridname.free.objects.SearchData;
import com.mobile.calleridname.free.utils.PrefUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallDialugeDetailActivity extends AppCompatActivity {

    CallerIdFetcher callerInfoClient;
    String number;
    String countryCode;
    String address,carrier,time,callType;
    ConnectionDetector connectionDetector;
    Boolean isConnected = false;
    ImageView profileImage,closeButton,letterImage;
    ImageView blockButton;
    TextView callTypeText,nameText,numberText,carrierText,locationText,installAppText,addContactText;
    LinearLayout callLayout,blockLayout,messageLayout,addContactLayout;
    ArrayList<SearchData> searchDataList;
    ArrayList<BlockData> blockDataList;
    /**
     * The TypeToken keeps the generic element type so Gson can rebuild typed lists. Gson creates
     * an ArrayList for a List type, which is what lets the results be assigned to the ArrayList
     * fields.
     */
    final Type searchDataType = new TypeToken<List<SearchData>>() {}.getType();
    final Type blockDataType = new TypeToken<List<BlockData>>() {}.getType();
    int attemptCount = 0;
    /**
     * Starts as "Unknown" and is overwritten only by a successful lookup; it is also the name
     * stored with a block entry.
     */
    String callerName = "Unknown";
    private TextDrawable.IBuilder textDrawableBuilder;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    AVLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_dialogue);
        loadCallerInfo();
    }

    /**
     * Reads the Intent extras, binds the views, sets the block icon from the stored block list,
     * then fills the caller details from the cache or starts a lookup. Click listeners are
     * attached last, so actions work only after a valid number has been read.
     */
    public void loadCallerInfo(){
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // getStringExtra returns null for a missing key rather than throwing, so absent extras
        // show up in the null check below.
        try {
            number = getIntent().getStringExtra("number");
            countryCode = getIntent().getStringExtra("cc");
            callType = getIntent().getStringExtra("calltype");
            time = getIntent().getStringExtra("time");
        }catch (Exception ex){

        }
        // finish() does not end this method, so the return is needed to keep the view setup below
        // from running without a number.
        if (number == null || number.equals("") || countryCode == null || countryCode.equals("")){
            finish();
            return;
        }
        textDrawableBuilder = TextDrawable.builder().round();
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        blockButton = (ImageView) findViewById(R.id.ivBlock);
        callTypeText = (TextView) findViewById(R.id.tvCalltype);
        carrierText = (TextView) findViewById(R.id.tvCarier);
        nameText = (TextView) findViewById(R.id.tvName);
        numberText = (TextView) findViewById(R.id.tvMobilenumber);
        locationText = (TextView) findViewById(R.id.tvLoc);
        installAppText = (TextView) findViewById(R.id.tInstall);
        addContactText = (TextView) findViewById(R.id.tvAddContact);
        callLayout = (LinearLayout) findViewById(R.id.lout_call);
        messageLayout = (LinearLayout) findViewById(R.id.lout_message);
        blockLayout = (LinearLayout) findViewById(R.id.lout_block);
        addContactLayout = (LinearLayout) findViewById(R.id.lout_edit);
        letterImage = (ImageView) findViewById(R.id.ivTextDrawable);
        loadingIndicator=(AVLoadingIndicatorView)findViewById(R.id.img_save_loader);
        // The display form joins a plus sign, the country code and the number, so cc "91" and
        // number "9876543210" give "+919876543210". The cache lookup below uses the same string.
        numberText.setText("+"+countryCode+number);
        callTypeText.setText(callType);
        Log.e("number",""+number);

        // An empty stored string means no block list yet. Otherwise contains() compares a probe
        // carrying only the number through BlockData's equals.
        if (!PrefUtils.getBlockUserInfo(getApplicationContext()).equals("")){
            blockDataList = new Gson().fromJson(PrefUtils.getBlockUserInfo(getApplicationContext()),blockDataType);
            BlockData blockData = new BlockData();
            blockData.setBlockNumber(number);
            if (blockDataList.contains(blockData)){
                blockButton.setBackgroundResource(R.drawable.iv_contact_unblock);
            }else {
                blockButton.setBackgroundResource(R.drawable.iv_contact_block_black);
            }
        }else {
            blockButton.setBackgroundResource(R.drawable.iv_contact_block_black);
        }


        // The probe holds only the formatted number, so a cache hit depends on SearchData's equals
        // matching on that field.
        if (!PrefUtils.getDefaultSearchDataInfo(getApplicationContext()).equals("")) {
            searchDataList = new Gson().fromJson(PrefUtils.getDefaultSearchDataInfo(getApplicationContext()), searchDataType);
            SearchData searchData = new SearchData();
            searchData.setMobileNumber("+"+countryCode+number);
            if (searchDataList.contains(searchData)) {
                if (searchDataList.indexOf(searchData) != -1) {
                    int position = searchDataList.indexOf(searchData);
                    // The name shown is the cached title if non-empty, otherwise the tag,
                    // otherwise callerName, which is still "Unknown" here.
                    if (searchDataList.get(position).getTitle()!=null && !searchDataList.get(position).getTitle().equals("")) {
                        nameText.setText(searchDataList.get(position).getTitle());
                    }else if (searchDataList.get(position).getTag()!=null && !searchDataList.get(position).getTag().equals("")){
                        nameText.setText(searchDataList.get(position).getTag());
                    }
                    else {
                        nameText.setText(callerName);
                    }
                    numberText.setText(searchDataList.get(position).getMobileNumber());
                    locationText.setText("Location: " + searchDataList.get(position).getLoc());
                    if (searchDataList.get(position).getCarrier() != null && !searchDataList.get(position).getCarrier().equals("")) {
                        carrierText.setVisibility(View.VISIBLE);
                        carrierText.setText("Mobile: " + searchDataList.get(position).getCarrier());
                    } else {
                        carrierText.setVisibility(View.GONE);
                    }
                    // Each branch above sets a non-empty name, so the charAt(0) below always has a
                    // character to read on this path.
                    loadingIndicator.hide();
                    profileImage.setVisibility(View.GONE);
                    letterImage.setVisibility(View.VISIBLE);
                    // The letter avatar shows the first character of the name shown, in upper
                    // case.
                    TextDrawable drawable = textDrawableBuilder.build(String.valueOf(nameText.getText().toString().toUpperCase().charAt(0)), colorGenerator.getColor(0));
                    letterImage.setImageDrawable(drawable);
                }
            }else{
                // On a cache miss with no connection, nothing is fetched, and the name, location
                // and loading indicator keep their layout state.
                isConnected = connectionDetector.isConnectingToInternet();
                if (isConnected) {
                    fetchCallerInfo();
                }
            }
        }else{
            isConnected = connectionDetector.isConnectingToInternet();
            if (isConnected) {
                fetchCallerInfo();
            }
        }
        // This runs on every path that reaches it, cached or not, because the label does not
        // depend on the lookup.
        addContactText.setText("Add");
        setClickListeners();
    }

    public void setClickListeners(){
        installAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The call uses the bare number without the country code. Without the CALL_PHONE
        // permission, the tap does nothing.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + number));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        });
        // Opens a messaging app addressed to the number with an empty body; failures, such as no
        // app handling smsto, are only logged.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri smsToUri = Uri.parse("smsto:" + number);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.putExtra("sms_body", "");
                    startActivity(sendIntent);
                } catch (Exception ex) {
                    Log.d("MessageError", "Error ;- " + ex.getMessage());
                }
            }
        });
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBlockState();
            }
        });

        // Only the bare number reaches the contact screen, through the tel: URI built in
        // addToContacts.
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToContacts(callerName,number);
            }
        });
    }

    /**
     * SHOW_OR_CREATE_CONTACT with EXTRA_FORCE_CREATE set goes straight to creating a new contact
     * for the number, skipping the search for an existing match. NEW_TASK is added so the screen
     * opens in its own task.
     */
    private void addToContacts(String name, String phone) {
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.parse("tel:"+phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        startActivity(intent);
    }

    /**
     * The store URL is built from a package name held in a string resource and opened with
     * whatever app handles ACTION_VIEW for it.
     */
    public void openAppStorePage() {
        String url = "https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.ad_app_packagename);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(url));
        startActivity(marketIntent);
    }

    /**
     * Starts a lookup for the country code and number, then handles the reply through the
     * listener. The reply must be a JSON object with the keys name, address, e164, carrier and
     * tag. getString throws on any missing key, and the catch then skips the display and cache
     * steps that follow. On failure nothing is done, so the loading indicator keeps showing.
     */
    public void fetchCallerInfo(){
        callerInfoClient = new CallerIdFetcher(getApplicationContext());
        callerInfoClient.startLookup(countryCode, number);
        callerInfoClient.setListener(new CallerIdFetcher.LookupListener() {
            @Override
            public void onResult(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response, String phoneString, String country) {
                // The response bytes are decoded with the platform default charset, which is UTF-8
                // on Android.
                String res = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    try {
                        callerName = jsonObject.getString("name");
                        address = jsonObject.getString("address");
                        String phone = jsonObject.getString("e164");
                        carrier = jsonObject.getString("carrier");
                        String tag = jsonObject.getString("tag");
                        // Same order of choice as the cached path: name, then tag, then the
                        // literal "Unknown".
                        if (!callerName.equals("") && callerName !=null) {
                            nameText.setText(callerName);
                        }else if (!tag.equals("") && tag != null){
                            nameText.setText(tag);
                        }
                        else {
                            nameText.setText("Unknown");
                        }
                        // The number shown is replaced with the e164 form returned by the lookup.
                        numberText.setText(phone);
                        locationText.setText("Location: " + address);
                        if (carrier != null && !carrier.equals("")) {
                            carrierText.setVisibility(View.VISIBLE);
                            carrierText.setText("Mobile: " + carrier);
                        } else {
                            carrierText.setVisibility(View.GONE);
                        }

                        // The cache is re-read from PrefUtils rather than reusing the list loaded
                        // earlier, so the write below starts from what is stored now. An empty
                        // store starts a new list.
                        if (!PrefUtils.getDefaultSearchDataInfo(getApplicationContext()).equals("")) {
                            searchDataList = new Gson().fromJson(PrefUtils.getDefaultSearchDataInfo(getApplicationContext()), searchDataType);
                        } else {
                            searchDataList = new ArrayList<SearchData>();
                        }
                        SearchData searchData = new SearchData();
                        searchData.setTitle(callerName);
                        searchData.setLoc(address);
                        searchData.setCarrier(carrier);
                        searchData.setTag(tag);
                        searchData.setMobileNumber(phone);
                        loadingIndicator.hide();
                        profileImage.setVisibility(View.GONE);
                        letterImage.setVisibility(View.VISIBLE);
                        TextDrawable drawable = textDrawableBuilder.build(String.valueOf(nameText.getText().toString().toUpperCase().charAt(0)), colorGenerator.getColor(0));
                        letterImage.setImageDrawable(drawable);
                        // The entry is appended only when no equal entry exists, and then the
                        // whole list is written back as JSON, so each new number adds one entry.
                        if (!searchDataList.contains(searchData)) {
                            searchDataList.add(searchData);
                            PrefUtils.setDefaultSearchDataInfo(getApplicationContext(),new Gson().toJson(searchDataList));
                        }
                    } catch (Exception ex) {
                    }


                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    /**
     * Reloads the block list from PrefUtils, then asks the user to confirm unblocking if the
     * number is listed, or blocking if it is not. The icon and the stored list change only when
     * the user taps "Yes".
     */
    public void toggleBlockState(){
        if (!PrefUtils.getBlockUserInfo(getApplicationContext()).equals("")) {
            blockDataList = new Gson().fromJson(PrefUtils.getBlockUserInfo(getApplicationContext()),blockDataType);
        } else {
            blockDataList = new ArrayList<BlockData>();
        }
        BlockData blockData = new BlockData();
        blockData.setBlockNumber(number);
        blockData.setName("");
        // The probe has an empty name, so this check relies on BlockData's equals for how far the
        // name counts.
        if (blockDataList.contains(blockData)){
            // The dialog is built on the application context and shown as a system-alert window
            // type. Showing that window type requires the app to hold the overlay permission.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getApplicationContext(),R.style.DialogTheme);
            alertDialog.setMessage("Are you sure you want to Unblock this number?");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockButton.setBackgroundResource(R.drawable.iv_contact_block_black);
                            BlockData blockData = new BlockData();
                            blockData.setBlockNumber(number);
                            blockData.setName(callerName);
                            // Only the first matching entry is removed by index. The list is then
                            // written back whether or not anything was removed.
                            if (blockDataList.contains(blockData)) {
                                if (blockDataList.indexOf(blockData) != -1) {
                                    int position = blockDataList.indexOf(blockData);
                                    blockDataList.remove(position);
                                }
                            }
                            PrefUtils.setBlockUserInfo(getApplicationContext(), new Gson().toJson(blockDataList));
                            dialog.dismiss();
                        }
                    });
            alertDialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = alertDialog.create();
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();
            // An AlertDialog's buttons exist only after show(), so the colours are set after the
            // dialog is displayed.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else{
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getApplicationContext(),R.style.DialogTheme);
            alertDialog.setMessage("Are you sure you want to block this number?");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The new entry stores callerName, which is "Unknown" unless a lookup
                            // has already filled it in. A duplicate is not added if an equal entry
                            // already exists.
                            blockButton.setBackgroundResource(R.drawable.iv_contact_unblock);
                            BlockData blockData = new BlockData();
                            blockData.setBlockNumber(number);
                            blockData.setName(callerName);
                            if (!blockDataList.contains(blockData)) {
                                blockDataList.add(blockData);
                            }
                            PrefUtils.setBlockUserInfo(getApplicationContext(),new Gson().toJson(blockDataList));
                            dialog.dismiss();
                        }
                    });
            alertDialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = alertDialog.create();
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alert.show();
            // Styled the same way as the unblock dialog, after show(), when the buttons exist.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }
}
