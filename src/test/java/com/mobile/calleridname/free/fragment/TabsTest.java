/*
 * Checks the recent and contacts tabs of the main screen. opened clicks a row's main layout,
 * follows to the detail activity and returns the ConatctData passed in its "data" extra, so tests
 * can compare what each row hands over. The recent test checks call order, names, the duration
 * text and the ids passed for known and unknown callers. The contacts test checks letter headers,
 * the number-and-type line, the cached contact data, filtering through the toolbar search, and the
 * call and open actions on a filtered row.
 */
package com.mobile.calleridname.free.fragment;

import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mobile.calleridname.free.AppTestBase;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.activity.MainActivity;
import com.mobile.calleridname.free.activity.UserDetailActivity;
import com.mobile.calleridname.free.objects.ConatctData;
import com.mobile.calleridname.free.utils.PrefUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTestBase {

    static ConatctData opened(MainActivity activity, View row) {
        click(row.findViewById(R.id.lout_main));
        return (ConatctData) follow(activity, UserDetailActivity.class).getIntent().getSerializableExtra("data");
    }

    @Test
    public void recentTabListsCallsAndOpensTheCaller() {
        long id = contacts.addContact("Asha Verma", "98765 43210");
        long now = System.currentTimeMillis();
        // The outgoing call is a minute older than the missed one, so the missed call is listed
        // first.
        callLog.addCall("9876543210", "Asha Verma", CallLog.Calls.OUTGOING_TYPE, now - 60000, 125, null);
        callLog.addCall("+14155550123", null, CallLog.Calls.MISSED_TYPE, now, 0, null);
        MainActivity activity = startApp();
        RecyclerView list = activity.findViewById(R.id.recentList);
        assertEquals(2, list.getAdapter().getItemCount());
        View missed = row(list, 0);
        // A caller with no name and no contact is shown by the raw number.
        assertEquals("+14155550123", text(missed, R.id.tvUsername));
        View outgoing = row(list, 1);
        assertEquals("Asha Verma", text(outgoing, R.id.tvUsername));
        // 125 seconds is shown as "2 Min 5 Sec".
        assertEquals("2 Min 5 Sec", text(outgoing, R.id.texTime));

        ConatctData unknown = opened(activity, missed);
        // An unknown caller is passed on with id "0" and the number as logged.
        assertEquals("0", unknown.getId());
        assertEquals("+14155550123", unknown.getPhonenumber());
        ConatctData known = opened(activity, row(list, 1));
        // The outgoing call has no lookup URI and its number is written as "9876543210", yet it
        // carries the id of the contact stored as "98765 43210", so the match is made by number.
        assertEquals(String.valueOf(id), known.getId());
        assertEquals("Asha Verma", known.getName());
    }

    @Test
    public void contactsTabListsSearchesAndOpensContacts() {
        // Inserted out of order; the list is sorted by name (Anil Kapoor, Arun Rao, Bina Shah),
        // with a letter header only on the first row of each letter.
        contacts.addContact("Bina Shah", "+91 98111 22233", "020 5550 1234");
        contacts.addContact("Arun Rao", "98765 43210");
        contacts.addContact("Anil Kapoor", "99887 76655");
        MainActivity activity = startApp();
        RecyclerView list = activity.findViewById(R.id.contactList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("A", text(row(list, 0), R.id.tvHeader));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvHeader).getVisibility());
        assertEquals("Arun Rao", text(row(list, 1), R.id.tvUsername));
        assertEquals("B", text(row(list, 2), R.id.tvHeader));
        // The row shows the first number followed by its type label; type 2 reads "Mobile".
        assertEquals("+91 98111 22233 . Mobile", text(row(list, 2), R.id.textPhone));
        // The cached contact data includes the second number, which the row does not show.
        assertTrue(PrefUtils.getDefaultContactDataInfo(activity).contains("020 5550 1234"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // setQuery without submitting filters as the text changes; "98111" matches only Bina's
        // first number.
        search.setQuery("98111", false);
        assertEquals(1, list.getAdapter().getItemCount());
        click(row(list, 0).findViewById(R.id.ivCall));
        // The call URI keeps the number's spaces exactly as stored.
        assertEquals("tel:+91 98111 22233", shadowOf(activity).getNextStartedActivity().getDataString());
        ConatctData bina = opened(activity, row(list, 0));
        assertEquals("Bina Shah", bina.getName());
        // Both of Bina's numbers are passed to the detail screen.
        assertEquals(2, bina.getPhoneNumberArrayList().size());
        // Clearing the query brings back all three contacts.
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
