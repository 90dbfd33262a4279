/*
 * Drives the dialer tab through its on-screen keys. dial presses the key for each digit, clear
 * presses backspace until the number field is empty, and text reads a view's text anywhere in the
 * window. The tests check typing and backspace, names found from contacts and from cached search
 * answers, the call intent, and searches answered by the test server, counted with
 * server.requestCount. They also cover what happens when the page is removed while a search is
 * pending, the no-connection toast, and the country code picked in the hbb20 picker being used for
 * a search.
 */
package com.mobile.calleridname.free.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.mobile.calleridname.free.AppTestBase;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.activity.MainActivity;
import com.mobile.calleridname.free.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialerFragmentTest extends AppTestBase {

    /**
     * Ordered so a digit's value is its index.
     */
    private static final int[] KEYS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    static void dial(MainActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '0'..'9' to 0..9, so only digit characters can be dialled this way;
            // star and hash are clicked directly.
            click(activity.findViewById(KEYS[digit - '0']));
        }
    }

    static void clear(MainActivity activity) {
        // Each cancel click removes one character, as the backspace check in the first test shows,
        // so the loop stops when the field is empty.
        while (((EditText) activity.findViewById(R.id.etNumber)).length() > 0) {
            click(activity.findViewById(R.id.ivCancel));
        }
    }

    static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void keysBackspaceAndCachedNames() {
        contacts.addContact("Asha Verma", "9876543210");
        MainActivity activity = startApp();
        dial(activity, "98765");
        click(activity.findViewById(R.id.num_star));
        assertEquals("98765*", text(activity, R.id.etNumber));
        click(activity.findViewById(R.id.ivCancel));
        assertEquals("98765", text(activity, R.id.etNumber));
        // With only "98765" typed, the name of the contact stored as "9876543210" appears, so a
        // partial number is enough to match.
        assertEquals("Asha Verma", text(activity, R.id.tvName));

        clear(activity);
        dial(activity, "555");
        // A number that matches no contact shows "Search Now" and the search button.
        assertEquals("Search Now", text(activity, R.id.tvName));
        assertTrue(activity.findViewById(R.id.ivSearch).isShown());

        click(activity.findViewById(R.id.call));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call URI carries the typed digits as they are, without a country code.
        assertEquals("tel:555", call.getDataString());
    }

    @Test
    public void searchFindsListedNumberCachesItAndToastsOtherwise() {
        MainActivity activity = startApp();
        dial(activity, "9812345678");
        click(activity.findViewById(R.id.ivSearch));
        assertEquals("Spam Caller", text(activity, R.id.tvName));
        assertEquals("Jio, Mumbai", text(activity, R.id.tvLocation));
        // The answer is cached under "+919812345678": the picker's default code 91 with a "+" in
        // front of the typed digits.
        assertTrue(PrefUtils.getDefaultSearchDataInfo(activity).contains("+919812345678"));

        clear(activity);
        dial(activity, "9812345678");
        assertEquals("Spam Caller", text(activity, R.id.tvName));
        // Dialling the same number again shows the cached name without a second request.
        assertEquals(1, server.requestCount());

        clear(activity);
        dial(activity, "1111");
        click(activity.findViewById(R.id.ivSearch));
        // The server has no answer for 1111, so a no_data toast appears and the request count
        // rises to 2.
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.requestCount());

        // The toasts are reset first so the earlier no_data toast cannot satisfy the check below.
        ShadowToast.reset();
        clear(activity);
        dial(activity, "9812345678");
        // The trailing '#' makes the number "9812345678#", which neither the cache nor the server
        // answers.
        click(activity.findViewById(R.id.num_hash));
        click(activity.findViewById(R.id.ivSearch));
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheDialerDropsTheSearchAnswerAndReleasesTheTone() {
        MainActivity activity = startApp();
        // The pages are children of the fragment in container, so the dialer is found among them
        // by type.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        DialerFragment dialer = null;
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof DialerFragment) {
                dialer = (DialerFragment) page;
            }
        }
        dial(activity, "9812345678");
        // The search starts and the home fragment is removed before idle runs. The request still
        // reaches the server, and the dialer's tone player ends up released (END).
        activity.findViewById(R.id.ivSearch).performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        idle();
        assertEquals(1, server.requestCount());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(dialer.player).getState());
    }

    @Test
    public void searchWithoutConnectionToasts() {
        MainActivity activity = startApp();
        // A null active network means no connection, so the search toasts and never reaches the
        // server.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dial(activity, "9812345678");
        click(activity.findViewById(R.id.ivSearch));
        assertEquals(activity.getString(R.string.data_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount());
    }

    @Test
    public void pickedCountryIsTheCodeSearched() {
        MainActivity activity = startApp();
        CountryCodePicker picker = activity.findViewById(R.id.spCountryPicker);
        assertEquals("91", picker.getSelectedCountryCode());
        // rlClickConsumer opens the picker dialog; typing in its search field filters the list of
        // countries.
        click(picker.findViewById(com.hbb20.R.id.rlClickConsumer));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.hbb20.R.id.editText_search)).setText("United States");
        idle();
        // The picker's list is an androidx RecyclerView, not the support-library class used
        // elsewhere in these tests.
        androidx.recyclerview.widget.RecyclerView countries = dialog.findViewById(com.hbb20.R.id.recycler_countryDialog);
        // The list is measured and laid out by hand so that a view holder exists for position 0.
        countries.measure(0, 0);
        countries.layout(0, 0, 1000, 3000);
        click(countries.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("1", picker.getSelectedCountryCode());

        // With code 1 selected, these ten digits are searched under the United States code.
        dial(activity, "4155550123");
        click(activity.findViewById(R.id.ivSearch));
        assertEquals("Bay Plumbing", text(activity, R.id.tvName));
    }
}
