package com.mobile.calleridname.free.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.adapter.ContactAdapter;
import com.mobile.calleridname.free.objects.ConatctData;
import com.mobile.calleridname.free.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contacts tab: the device's contacts by name, with a letter header where the first letter
 * changes. The list is also saved through PrefUtils for the other screens.
 */
public class ConatctFragment extends Fragment {

    View rootView;
    RecyclerView contactList;
    TextView noDataView;
    ArrayList<ConatctData> contacts = new ArrayList<>();
    ContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        contactList = (RecyclerView) rootView.findViewById(R.id.contactList);
        noDataView = (TextView) rootView.findViewById(R.id.tvNoData);
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RefreshData();
        return rootView;
    }

    public void RefreshData() {
        contacts = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            String previousLetter = "";
            while (cursor != null && cursor.moveToNext()) {
                ConatctData data = new ConatctData();
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                data.setId(id);
                data.setName(name);
                data.setThumb(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)));

                ArrayList<ConatctData.PhoneNumber> numbers = new ArrayList<>();
                Cursor phones = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                while (phones != null && phones.moveToNext()) {
                    data.CreatePhoneObj();
                    data.phoneNumber.setNumber(phones.getString(phones.getColumnIndex(Phone.NUMBER)));
                    data.phoneNumber.setType(Phone.getTypeLabel(getResources(), phones.getInt(phones.getColumnIndex(Phone.TYPE)),
                            phones.getString(phones.getColumnIndex(Phone.LABEL))).toString());
                    numbers.add(data.phoneNumber);
                }
                if (phones != null) {
                    phones.close();
                }
                data.setPhoneNumberArrayList(numbers);
                data.setPhonenumber(numbers.size() > 0 ? numbers.get(0).getNumber() : null);

                ArrayList<ConatctData.Email> emails = new ArrayList<>();
                Cursor emailCursor = resolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{id}, null);
                while (emailCursor != null && emailCursor.moveToNext()) {
                    data.createEmailObj();
                    data.email.setEmail(emailCursor.getString(emailCursor.getColumnIndex(Email.ADDRESS)));
                    data.email.setType(Email.getTypeLabel(getResources(), emailCursor.getInt(emailCursor.getColumnIndex(Email.TYPE)),
                            emailCursor.getString(emailCursor.getColumnIndex(Email.LABEL))).toString());
                    emails.add(data.email);
                }
                if (emailCursor != null) {
                    emailCursor.close();
                }
                data.setEmailArrayList(emails);

                // Only the first contact of each letter carries the header.
                String letter = name == null || name.equals("") ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
                data.setAlphabet(letter.equals(previousLetter) ? "" : letter);
                previousLetter = letter;
                contacts.add(data);
            }
            if (cursor != null) {
                cursor.close();
            }
            PrefUtils.setDefaultContactDataInfo(getActivity(), new Gson().toJson(contacts));
        }
        if (contacts.size() > 0) {
            noDataView.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
            adapter = new ContactAdapter(getActivity(), contacts);
            contactList.setAdapter(adapter);
        } else {
            contactList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the contacts whose name or one of whose numbers holds the query; an empty query shows
     * them all.
     */
    public void filterContacts(String query) {
        if (adapter == null) {
            return;
        }
        String text = query.toLowerCase(Locale.getDefault());
        ArrayList<ConatctData> filtered = new ArrayList<>();
        for (ConatctData data : contacts) {
            boolean found = data.getName() != null && data.getName().toLowerCase(Locale.getDefault()).contains(text);
            for (ConatctData.PhoneNumber number : data.getPhoneNumberArrayList()) {
                found = found || number.getNumber().contains(text);
            }
            if (found) {
                filtered.add(data);
            }
        }
        adapter.updateContacts(filtered);
    }

    public void refreshSearchMenu() {
        setHasOptionsMenu(false);
        getActivity().invalidateOptionsMenu();
    }
}
