/*
 * Stands in for the device's contacts and call log providers during tests. install builds two
 * instances through Robolectric, one per authority, and each opens its own in-memory SQLite
 * database in onCreate with all four tables. Tests seed rows with addContact and addCall and read
 * back totals with count. The app reaches the same tables through its ContentResolver: query,
 * update and delete choose the table from the URI's first path segment. The phone_lookup path
 * reads no table directly; it matches phone numbers by digit suffix.
 */
package com.mobile.calleridname.free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Test host's contacts and call log providers: tables in an in-memory SQLite database, with the
 * column names of ContactsContract and CallLog.
 */
public class FakePhoneProvider extends ContentProvider {
    /**
     * Values stored in data.mimetype; the data branch of query picks one of them from the second
     * path segment, and phone_lookup scans only PHONE rows.
     */
    public static final String PHONE = "vnd.android.cursor.item/phone_v2";
    public static final String EMAIL = "vnd.android.cursor.item/email_v2";
    /**
     * Assigned in onCreate, which Robolectric runs inside create(info), so it is set by the time
     * install returns.
     */
    SQLiteDatabase db;

    /** Registers one provider for the contacts authority and one for the call log. */
    public static FakePhoneProvider[] install() {
        // Index 0 serves contacts URIs and index 1 serves call log URIs; each owns a separate
        // database, so rows seeded on one are invisible to the other.
        return new FakePhoneProvider[]{create("com.android.contacts"), create("call_log")};
    }

    /**
     * The authority in ProviderInfo decides which content URIs Robolectric routes to the returned
     * instance.
     */
    private static FakePhoneProvider create(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        return Robolectric.buildContentProvider(FakePhoneProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // A null path gives a new in-memory database, so every fresh provider starts with empty
        // tables and auto-assigned ids starting at 1.
        db = SQLiteDatabase.create(null);
        // Column names match those the app reads from ContactsContract; starred defaults to 0 so a
        // new contact starts unfavoured.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                + " starred INTEGER DEFAULT 0, photo_thumb_uri TEXT)");
        // One row per phone number; data1 holds the number as typed, data2 its type.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " display_name TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT)");
        // date is in milliseconds and duration in seconds; lookup_uri ties a call to a contact.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER, lookup_uri TEXT)");
        return true;
    }

    /** Adds a contact with its numbers (type 2 = mobile) and returns its id. */
    public long addContact(String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        // Builds the lookup key from the name with spaces replaced, e.g. "Ravi Kumar" becomes
        // "key-Ravi-Kumar", which tests rebuild with getLookupUri.
        contact.put("lookup", "key-" + name.replace(' ', '-'));
        // insert returns the new _id, which each phone row stores as contact_id.
        long id = db.insert("contacts", null, contact);
        // With no numbers given, the contact gets no data rows and phone_lookup never finds it.
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("mimetype", PHONE);
            phone.put("display_name", name);
            phone.put("data1", number);
            phone.put("data2", 2);
            db.insert("data", null, phone);
        }
        return id;
    }

    /** Adds a call (CallLog.Calls types) and returns its row id. */
    public long addCall(String number, String cachedName, int type, long date, long durationSeconds, String lookupUri) {
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("name", cachedName);
        call.put("type", type);
        call.put("date", date);
        call.put("duration", durationSeconds);
        call.put("lookup_uri", lookupUri);
        return db.insert("calls", null, call);
    }

    public int count(String table) {
        // The table name is concatenated into the SQL, so it must be one of the four tables
        // created in onCreate.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds even for an empty
        // table, giving 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private static String digits(String number) {
        // Keeps only digits, e.g. "+91 98765 43210" becomes "919876543210"; null becomes the empty
        // string.
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if (first.equals("calls")) {
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }
        // Only the bare contacts path is served; contacts/<id> and deeper paths fall through and
        // return null.
        if (first.equals("contacts") && path.size() == 1) {
            return db.query("contacts", projection, selection, args, null, null, sortOrder);
        }
        if (first.equals("raw_contacts")) {
            return db.query("raw_contacts", projection, selection, args, null, null, sortOrder);
        }
        // Expects the number as the second segment and returns _id and display_name, whatever
        // projection was asked for.
        if (first.equals("phone_lookup")) {
            String wanted = digits(path.get(1));
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
            Cursor phones = db.rawQuery("SELECT contact_id, display_name, data1 FROM data WHERE mimetype = ?", new String[]{PHONE});
            while (phones.moveToNext()) {
                String number = digits(phones.getString(2));
                // Matches when either digit string ends with the other, e.g. wanted "9876543210"
                // against stored "919876543210". Empty strings are excluded because "" is a suffix
                // of every string.
                if (!wanted.isEmpty() && !number.isEmpty() && (number.endsWith(wanted) || wanted.endsWith(number))) {
                    // Adds one row per matching number, so a contact with two matching numbers
                    // appears twice.
                    cursor.addRow(new Object[]{phones.getLong(0), phones.getString(1)});
                }
            }
            phones.close();
            return cursor;
        }
        if (first.equals("data")) {
            // "1" is an always-true base so the clauses below can be appended with AND; the
            // parentheses keep an OR inside selection from binding to them.
            String where = selection == null ? "1" : "(" + selection + ")";
            // A second segment of "emails" selects EMAIL rows; any other segment, such as
            // "phones", selects PHONE rows.
            if (path.size() > 1) {
                where += " AND mimetype = '" + (path.get(1).equals("emails") ? EMAIL : PHONE) + "'";
            }
            // A third segment is read as the row _id, so data/phones/1 yields the first phone row;
            // a non-numeric segment throws NumberFormatException.
            if (path.size() > 2) {
                where += " AND _id = " + Long.parseLong(path.get(2));
            }
            return db.query("data", projection, where, args, null, null, sortOrder);
        }
        // Any other path returns null rather than a cursor.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The first path segment is the table name, so Contacts.CONTENT_URI updates the contacts
        // table, including starred.
        return db.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Uses the same table-from-path rule as update; deleting through Contacts.CONTENT_URI
        // removes contact rows.
        return db.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing; tests seed rows through addContact and addCall.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
