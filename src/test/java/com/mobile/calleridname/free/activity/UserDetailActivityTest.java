/*
 * Exercises the contact detail screen, opened from a contact row, against contacts and calls held
 * by the fake providers. openRavi seeds one contact with two numbers, starts the app and follows
 * the click to the detail activity, keeping the contact id and the main activity in fields.
 * starred reads the contact's starred column back from the provider. The tests cover blocking each
 * number, favourite toggling, copying a number, deletion with its cleanup and result, the WhatsApp
 * toast, the add-contact action for unknown callers, and the call history screen reached from the
 * list footer.
 */
package com.mobile.calleridname.free.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobile.calleridname.free.AppTestBase;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserDetailActivityTest extends AppTestBase {

    /**
     * Id of the seeded contact, used in provider selections and to rebuild its lookup URI.
     */
    long ravi;
    MainActivity main;

    UserDetailActivity openRavi() {
        ravi = contacts.addContact("Ravi Kumar", "+91 98765 43210", "022 2345 6789");
        main = startApp();
        RecyclerView list = main.findViewById(R.id.contactList);
        // The click goes to the row's lout_main layout, not to the row itself.
        click(row(list, 0).findViewById(R.id.lout_main));
        return follow(main, UserDetailActivity.class);
    }

    String starred() {
        // Queries the provider object directly rather than through a resolver, with the selection
        // "_id = <ravi>".
        Cursor cursor = contacts.query(ContactsContract.Contacts.CONTENT_URI, null, "_id = " + ravi, null, null);
        cursor.moveToFirst();
        // The INTEGER column is read as text, so the assertions compare against "0" and "1".
        String starred = cursor.getString(cursor.getColumnIndex("starred"));
        cursor.close();
        return starred;
    }

    @Test
    public void numbersBlockFavouriteAndCopy() {
        UserDetailActivity detail = openRavi();
        RecyclerView numbers = detail.findViewById(R.id.numberlist);
        // Two numbers give three items; the last row holds lout_call_history, the footer that
        // opens the call history.
        assertEquals(3, numbers.getAdapter().getItemCount());
        View first = row(numbers, 0);
        assertEquals("+91 98765 43210", text(first, R.id.tvnumber));
        // The call icon is visible on the first number only.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivCall).getVisibility());
        assertEquals(View.GONE, row(numbers, 1).findViewById(R.id.ivCall).getVisibility());
        assertTrue(row(numbers, 2).findViewById(R.id.lout_call_history) != null);

        // Blocking the first number stores "9876543210", with "+91" and the spaces dropped. The
        // second click on the rebound row unblocks it, leaving the empty JSON array "[]" rather
        // than "".
        click(first.findViewById(R.id.ivBlock));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrefUtils.getBlockUserInfo(detail).contains("\"blockNumber\":\"9876543210\""));
        click(row(numbers, 0).findViewById(R.id.ivBlock));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", PrefUtils.getBlockUserInfo(detail));

        TextView favourite = detail.findViewById(R.id.tvFavorite);
        assertEquals("Favourite", favourite.getText().toString());
        click(detail.findViewById(R.id.lout_fav));
        assertEquals("1", starred());
        assertEquals("Unfavourite", favourite.getText().toString());
        click(detail.findViewById(R.id.lout_fav));
        assertEquals("0", starred());
        // Removes the contact from under the open screen; the third favourite click then has no
        // row to update, and the test only requires that it completes.
        detail.getContentResolver().delete(ContactsContract.Contacts.CONTENT_URI, "_id = " + ravi, null);
        click(detail.findViewById(R.id.lout_fav));

        // The iv_edit item copies the first number, as displayed, to the clipboard.
        shadowOf(detail).clickMenuItem(R.id.iv_edit);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+91 98765 43210", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteRemovesContactBlockEntriesAndCache() {
        UserDetailActivity detail = openRavi();
        RecyclerView numbers = detail.findViewById(R.id.numberlist);
        // The second number "022 2345 6789" is stored as "02223456789", keeping its leading zero,
        // and its button switches to the unblock drawable.
        click(row(numbers, 1).findViewById(R.id.ivBlock));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrefUtils.getBlockUserInfo(detail).contains("02223456789"));
        assertEquals(R.drawable.iv_contact_unblock, shadowOf(row(numbers, 1).findViewById(R.id.ivBlock).getBackground()).getCreatedFromResId());

        // Deleting removes the contact row, its block entries and its cached contact data, then
        // finishes the activity with RESULT_OK.
        shadowOf(detail).clickMenuItem(R.id.iv_delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, contacts.count("contacts"));
        assertEquals("[]", PrefUtils.getBlockUserInfo(detail));
        assertFalse(PrefUtils.getDefaultContactDataInfo(detail).contains("Ravi Kumar"));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Feeding that result to the main activity hides its contact list, since no contacts
        // remain.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.findViewById(R.id.contactList).getVisibility());
    }

    @Test
    public void whatsappMessageWithoutTheAppToasts() {
        UserDetailActivity detail = openRavi();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // WhatsApp action falls back to its toast.
        shadowOf(app).checkActivities(true);
        click(row((RecyclerView) detail.findViewById(R.id.numberlist), 0).findViewById(R.id.ivwhatsapp));
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownNumberOffersAddContact() {
        // A call from a number that matches no contact; opening it from the recent list hides the
        // favourite action and offers add contact instead.
        callLog.addCall("+14155550123", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 10, null);
        MainActivity main = startApp();
        click(row((RecyclerView) main.findViewById(R.id.recentList), 0));
        UserDetailActivity detail = follow(main, UserDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.lout_fav).getVisibility());
        click(detail.findViewById(R.id.lout_add_contact));
        Intent insert = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        // The insert intent carries the number exactly as logged.
        assertEquals("+14155550123", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void footerOpensCallHistoryWhichClearsIt() {
        UserDetailActivity detail = openRavi();
        // Rebuilds the lookup URI from the id and the key addContact stored. The two calls from
        // Ravi's number carry it; the third call is from a stranger.
        String lookup = ContactsContract.Contacts.getLookupUri(ravi, "key-Ravi-Kumar").toString();
        long now = System.currentTimeMillis();
        callLog.addCall("+919876543210", "Ravi Kumar", CallLog.Calls.INCOMING_TYPE, now - 5000, 125, lookup);
        callLog.addCall("+919876543210", "Ravi Kumar", CallLog.Calls.MISSED_TYPE, now, 0, lookup);
        callLog.addCall("+14155550123", null, CallLog.Calls.OUTGOING_TYPE, now, 30, null);

        // Row 2 is the footer below the two numbers.
        click(row((RecyclerView) detail.findViewById(R.id.numberlist), 2));
        CallHistoryActivity history = follow(detail, CallHistoryActivity.class);
        RecyclerView calls = history.findViewById(R.id.historyList);
        // Only Ravi's two calls are listed. The older one, 125 seconds long, is row 1 and reads "2
        // Min 5 Sec", so the newest call comes first.
        assertEquals(2, calls.getAdapter().getItemCount());
        assertEquals("2 Min 5 Sec", text(row(calls, 1), R.id.textDuration));

        // Clearing deletes the contact's two calls and leaves only the stranger's call in the log.
        shadowOf(history).clickMenuItem(R.id.menu_delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, callLog.count("calls"));
        assertEquals(View.VISIBLE, history.findViewById(R.id.tvNoData).getVisibility());
        Toolbar toolbar = history.findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is its navigation button; the result assertion below
        // shows that clicking it finishes with RESULT_OK.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
    }
}
