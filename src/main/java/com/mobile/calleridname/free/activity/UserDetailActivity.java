/*
 * Shows one contact, passed in the launching intent as a serialized ConatctData under "data": its
 * name or number, first email, photo and a list of its numbers. It also offers actions to star or
 * unstar the contact, add the number to the device contacts, start a voice call through a
 * messaging app, copy the number, or delete the contact. Most actions read or write the system
 * contacts provider through the content resolver, and deletion also edits two JSON lists kept
 * through PrefUtils. initViews sets the contact field, which every listener and menu handler
 * reads, so initViews must run before any of them.
 */
package com.mobile.calleridname.free.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.adapter.NumberListAdapter;
import com.mobile.calleridname.free.objects.BlockData;
import com.mobile.calleridname.free.objects.ConatctData;
import com.mobile.calleridname.free.utils.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView profileImage,favoriteIcon;
    RecyclerView numberList;
    LinearLayoutManager layoutManager;
    TextView usernameText,emailText,favoriteText;
    ConatctData contact;
    LinearLayout whatsappCallLayout,favoriteLayout,addContactLayout;
    /**
     * Gson needs these reified list types to turn the saved JSON strings back into typed lists in
     * deleteContact.
     */
    final java.lang.reflect.Type contactListType = new TypeToken<List<ConatctData>>() {
    }.getType();
    final java.lang.reflect.Type blockListType = new TypeToken<List<BlockData>>() {
    }.getType();
    /**
     * Filled from preferences only in deleteContact, where it holds the saved contact list while
     * the deleted entry is removed.
     */
    ArrayList<ConatctData> defaultContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        initViews();
    }

    public void initViews() {
        // The caller must supply a ConatctData under "data", because every later step dereferences
        // it without a null check.
        contact = (ConatctData) getIntent().getSerializableExtra("data");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        // The navigation arrow only finishes the activity and sets no result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        favoriteLayout = (LinearLayout)findViewById(R.id.lout_fav);
        whatsappCallLayout = (LinearLayout)findViewById(R.id.lout_WhatsappCall);
        addContactLayout = (LinearLayout)findViewById(R.id.lout_add_contact);

        favoriteIcon = (ImageView) findViewById(R.id.ivFavorite);
        favoriteText = (TextView) findViewById(R.id.tvFavorite);
        profileImage = (ImageView) findViewById(R.id.ivProfile);
        usernameText = (TextView) findViewById(R.id.tvUsername);
        emailText = (TextView) findViewById(R.id.tvEmail);

        // A null name falls back to showing the raw number as the title.
        if (contact.getName() == null) {
            usernameText.setText(contact.getPhonenumber());
        } else {
            usernameText.setText(contact.getName());
        }

        // Only the first email is shown. With none, the email row is hidden so it takes no space.
        if (contact.getEmailArrayList().size() > 0 && contact.getEmailArrayList() != null) {
            emailText.setText(contact.getEmailArrayList().get(0).getEmail());
        } else {
            emailText.setVisibility(View.GONE);
        }
        // The photo is read twice, once to test it and once to show it. A null result means no
        // photo could be decoded, and the default avatar is used.
        if (loadContactPhoto(getApplicationContext(), contact.getId()) == null) {
            profileImage.setBackgroundResource(R.drawable.iv_default_user_avatar);
        } else {
            profileImage.setImageBitmap(loadContactPhoto(getApplicationContext(), contact.getId()));
        }
        numberList = (RecyclerView) findViewById(R.id.numberlist);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        numberList.setLayoutManager(layoutManager);
        // The adapter receives the full number list together with the contact's id, primary number
        // and name.
        numberList.setAdapter(new NumberListAdapter(UserDetailActivity.this, contact.getPhoneNumberArrayList(),contact.getId(),contact.getPhonenumber(),contact.getName()));

        // An id of "0" hides the favourite toggle and shows the add-contact action instead. Any
        // other id reads the starred flag, so the label offers the opposite of the current state:
        // "1" shows "Unfavourite".
        if(contact.getId().equals("0")){
            favoriteLayout.setVisibility(View.GONE);
            addContactLayout.setVisibility(View.VISIBLE);
        }else{
            addContactLayout.setVisibility(View.GONE);
            favoriteLayout.setVisibility(View.VISIBLE);
            String check = getStarred(contact.getId());
            // A null flag, which comes back when no Contacts row matched, is shown as not starred.
            if (check != null) {
                if (check.equals("1")) {
                    favoriteIcon.setBackgroundResource(R.drawable.iv_fav);
                    favoriteText.setText("Unfavourite");
                } else {
                    favoriteIcon.setBackgroundResource(R.drawable.iv_unfav);
                    favoriteText.setText("Favourite");
                }
            } else {
                favoriteIcon.setBackgroundResource(R.drawable.iv_unfav);
                favoriteText.setText("Favourite");
            }
        }

        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system insert-contact screen prefilled with this number and an empty
                // name. Its outcome comes back to onActivityResult under request code 15.
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, "")
                        .putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhonenumber());
                startActivityForResult(intent, 15);
            }
        });

        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The starred flag is re-read from the provider on each tap rather than taken from
                // the label. The update then writes 0 or 1 to the Contacts row whose _ID matches,
                // and the icon and label are switched to match.
                if ("1".equals(getStarred(contact.getId()))) {
                    ContentValues args = new ContentValues();
                    String contactId = contact.getId();
                    args.put(ContactsContract.Contacts.STARRED, 0);
                    String selection = ContactsContract.Contacts._ID + "= ?";
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, args, selection, new String[]{contactId});
                    favoriteIcon.setBackgroundResource(R.drawable.iv_unfav);
                    favoriteText.setText("Favourite");
                } else {
                    ContentValues args = new ContentValues();
                    String contactId = contact.getId();
                    args.put(ContactsContract.Contacts.STARRED, 1);
                    String selection = ContactsContract.Contacts._ID + "= ?";
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, args, selection, new String[]{contactId});
                    favoriteIcon.setBackgroundResource(R.drawable.iv_fav);
                    favoriteText.setText("Unfavourite");
                }
            }
        });

        whatsappCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Placing the call takes two lookups. First, a raw contact under the app's account
                // type shows the number is registered there. Then the name resolved from the
                // number finds the Data row with the voice-call mimetype. If that row id comes
                // back 0, nothing happens and no message appears.
                if(!getWhatsappRawId(contact.getPhonenumber()).equals("")){
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_VIEW);
                    String username = getContactName(contact.getPhonenumber(), UserDetailActivity.this);
                    int whatsapp_id = getWhatsappContactId(username, UserDetailActivity.this);
                    if (whatsapp_id != 0) {
                        // The Data row URI together with the voice-call mimetype, with the intent
                        // pinned to the app's package, is what directs the app to that entry.
                        // Request code 12 has no branch in onActivityResult.
                        sendIntent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + whatsapp_id), "vnd.android.cursor.item/vnd.com.whatsapp.voip.call");
                        sendIntent.setPackage("com.whatsapp");
                        startActivityForResult(sendIntent, 12);
                    }
                }else{
                    // Shown when getWhatsappRawId found no raw contact under that account type for
                    // the number.
                    Toast.makeText(getApplicationContext(),"Sorry! This number is not register with Whatsapp!",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Resolves a number to the display name of the first contact PhoneLookup matches. Returns an
     * empty string when nothing matches or the query returns no cursor.
     */
    public String getContactName(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }

    /**
     * Finds the Data row whose contact has exactly this display name and whose mimetype is the
     * app's voice-call type, and returns its _ID, or 0 when none exists. Because matching is by
     * name, two contacts sharing a name yield the first row in display-name order.
     */
    public int getWhatsappContactId(String name, Context context) {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data._ID},
                ContactsContract.Contacts.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{name, "vnd.android.cursor.item/vnd.com.whatsapp.voip.call"},
                ContactsContract.Contacts.DISPLAY_NAME);

        int id = 0;
        if (cur != null) {
            if (cur.getCount() > 0) {
                // From the cursor's initial position, moveToNext lands on the first row.
                cur.moveToNext();
                id = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));
            }
            cur.close();
        }
        return id;
    }

    /**
     * Returns the _ID of a raw contact that belongs to the number's contact and carries the
     * account type given in the query. Returns an empty string when there is none, which the call
     * listener treats as not registered.
     */
    public String getWhatsappRawId(String strMobile) {
        String WhatsAppRowProfileID = "";

        Cursor whatsappRawContactCursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + " = ? AND "
                + ContactsContract.RawContacts.ACCOUNT_TYPE + " IN (?)",
                new String[]{String.valueOf(getContactIdByNumber(strMobile, this)),
                        "com.whatsapp"}, null);

        if (whatsappRawContactCursor != null) {
            if (whatsappRawContactCursor.moveToNext()) {
                WhatsAppRowProfileID = whatsappRawContactCursor.getString(0);
            }
            whatsappRawContactCursor.close();
        }
        return WhatsAppRowProfileID;
    }

    /**
     * Runs a PhoneLookup for the number and keeps the _ID of each row in turn, so with several
     * matches the last one wins.
     */
    public static int getContactIdByNumber(final String contactNumber, Context context) {
        final String encodedNumber = Uri.encode(contactNumber);
        // falls back to a random id when no contact matches the number
        int contactId = new Random().nextInt();
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        while (contactLookupCursor.moveToNext()) {
            contactId = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();
        return contactId;
    }

    /**
     * Returns the STARRED column of the Contacts row as a string, where "1" means starred, or null
     * when no row matches. The selection argument is taken from contact.getId().
     */
    public String getStarred(String id) {
        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, BaseColumns._ID + " = ?", new String[]{contact.getId()}, null);
        String starred = null;
        if (cur.moveToFirst()) {
            starred = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.STARRED));
        }
        cur.close();
        return starred;
    }

    /**
     * Converts the string id to a long, builds the contact URI and decodes the provider's photo
     * stream. Returns null for a null id, when there is no photo stream, or on IOException. An id
     * that is not numeric makes new Long throw NumberFormatException, which this method does not
     * catch.
     */
    public static Bitmap loadContactPhoto(Context context, String id) {
        Bitmap photo = null;
        if (id != null) {
            try {
                InputStream inputStream = android.provider.ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, new Long(id)));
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.iv_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The prompt shows the first entry of the number list, so that list must not be
                // empty when this item is chosen.
                builder.setMessage("Do you want to delete " + contact.getPhoneNumberArrayList().get(0).getNumber() + " ?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "DELETE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The id string is parsed to a long. deleteContact finishes the
                                // activity itself when it succeeds.
                                deleteContact(Long.parseLong(contact.getId()));
                                dialog.cancel();
                            }
                        });

                builder.setNegativeButton(
                        "CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
                // The button can only be recoloured after show(), since the dialog creates its
                // buttons at that point.
                alert11.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getApplicationContext().getResources().getColor(R.color.circle_indicator_bg));
                break;
            // The edit item copies the primary number to the clipboard; it does not open an
            // editor.
            case R.id.iv_edit:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copy", contact.getPhonenumber());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Copy " + contact.getPhonenumber(), Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    /**
     * Deletes the contact through its lookup URI, strips its numbers from the saved block list and
     * its entry from the saved default contacts, then closes with RESULT_OK. If the provider delete
     * throws, the screen stays open and nothing else changes.
     */
    private void deleteContact(long id) {
        Uri contactUri = null;
        Cursor cur = null;

        final ContentResolver contentResolver = getContentResolver();
        // The id is joined directly into the selection. The activity manages the returned cursor
        // through startManagingCursor.
        cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID + "=" + id, null, null);
        startManagingCursor(cur);
        // Each matching row's LOOKUP_KEY builds a lookup URI, and the delete goes through that
        // URI. If no row matches, nothing is deleted, but the preference cleanup and finish still
        // run.
        while (cur.moveToNext()) {
            try {
                String raw = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, raw);
                contentResolver.delete(contactUri, ContactsContract.Contacts._ID + "=" + id, null);
            } catch (Exception e) {
                System.out.println(e.getStackTrace());
                Toast.makeText(getApplicationContext(), "Could not delete contact", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Block-list cleanup runs only when preferences hold a saved list. Each number is
        // normalized the way block entries store it. A number starting with "+" is parsed down to
        // its national number, so "+44 20 7946 0000" becomes "2079460000". Any other number keeps
        // only its digits, so "(020) 7946-0000" becomes "02079460000".
        if (contact.getPhoneNumberArrayList().size() > 0 && contact.getPhoneNumberArrayList() != null) {
            if(!PrefUtils.getBlockUserInfo(getApplicationContext()).equals("")){
                ArrayList<BlockData> blockContactData = new Gson().fromJson(PrefUtils.getBlockUserInfo(getApplicationContext()), blockListType);
                for(int i=0;i<contact.getPhoneNumberArrayList().size();i++){
                    BlockData blockData = new BlockData();
                    if (contact.getPhoneNumberArrayList().get(i).getNumber().startsWith("+")) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            PhoneNumber number = null;
                            try {
                                // The region is empty, so parsing relies on the leading country
                                // code. If parsing fails, number stays null, getNationalNumber
                                // throws into the outer catch, and this entry is left with no
                                // block number.
                                number = phoneUtil.parse(contact.getPhoneNumberArrayList().get(i).getNumber().trim(), "");
                            } catch (Exception e) {

                            }
                            String strNumber = String.valueOf(number.getNationalNumber());
                            blockData.setBlockNumber(strNumber);

                        } catch (Exception e) {

                        }
                    } else {
                        blockData.setBlockNumber(contact.getPhoneNumberArrayList().get(i).getNumber()
                                .replaceAll("[^0-9]", ""));
                    }

                    // Matching relies on BlockData.equals. For each number, only the first equal
                    // entry is removed.
                    if(blockContactData.contains(blockData)){
                        int position = blockContactData.indexOf(blockData);
                        if(position!=-1){
                            blockContactData.remove(position);
                        }
                    }
                }
                // The filtered list is written back even when nothing was removed.
                PrefUtils.setBlockUserInfo(getApplicationContext(), new Gson().toJson(blockContactData));
            }
        }

        // The probe is a bare ConatctData holding only the id, so an entry is found only if
        // ConatctData.equals treats equal ids as equal. The list is saved only when an entry was
        // actually removed.
        if(!(PrefUtils.getDefaultContactDataInfo(getApplicationContext()).equals(""))){
            defaultContacts = new Gson().fromJson(PrefUtils.getDefaultContactDataInfo(getApplicationContext()),contactListType);
            ConatctData contactData = new ConatctData();
            contactData.setId(String.valueOf(id));
            if(defaultContacts.contains(contactData)){
                int position = defaultContacts.indexOf(contactData);
                if(position!=-1){
                    defaultContacts.remove(position);
                    PrefUtils.setDefaultContactDataInfo(getApplicationContext(),new Gson().toJson(defaultContacts));
                }
            }
        }

        // Returns RESULT_OK with an empty intent to the caller and closes the screen.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 15 is the insert-contact screen started by the add-contact action. Only OK and
        // cancelled results show a toast.
        if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Added Contact", Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled Added Contact", Toast.LENGTH_SHORT).show();
            }
        }

        // A successful result for request 66 closes this screen and passes RESULT_OK on to its own
        // caller.
        if(resultCode==RESULT_OK && requestCode==66){
            setResult(RESULT_OK);
            finish();
        }

    }
}
