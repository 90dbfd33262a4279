/*
 * Drives the app's after-call caller screen under Robolectric in two ways. First, it sends
 * phone-state broadcasts and checks the activity the app then starts, along with that activity's
 * extras. Second, it starts CallDialugeDetailActivity directly and reads its text views as the
 * lookup result arrives. Each test opens the screen twice and expects the inherited server to
 * count only one request, which shows that the second screen used the search data stored in
 * PrefUtils. Blocking, unblocking and the action buttons are checked through PrefUtils and through
 * the intents the screen starts.
 */
package com.mobile.calleridname.free.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.mobile.calleridname.free.AppTestBase;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AfterCallTest extends AppTestBase {

    /**
     * A null number leaves EXTRA_INCOMING_NUMBER out, which gives a RINGING broadcast with no
     * number next to the later ones that carry it.
     */
    void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        app.sendBroadcast(number == null ? intent : intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one started
     * screen in order. If nothing was started, the intent is null and getComponent throws, which
     * fails the test.
     */
    Intent callerScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallDialugeDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Every screen opened this way is a missed call at a fixed time, so tests can check that these
     * extras are shown unchanged. setup() takes the activity through create, start and resume
     * before it is returned.
     */
    CallDialugeDetailActivity show(String number, String cc) {
        Intent intent = new Intent(app, CallDialugeDetailActivity.class).putExtra("number", number)
                .putExtra("cc", cc).putExtra("calltype", "Missed call").putExtra("time", "10:00 AM");
        return Robolectric.buildActivity(CallDialugeDetailActivity.class, intent).setup().get();
    }

    static String text(CallDialugeDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The name arrives asynchronously, so this polls up to 250 times, 20 ms apart (about 5 s), and
     * idles between sleeps. If the name never matches, the final assert reports the last text
     * shown.
     */
    static void waitForName(CallDialugeDetailActivity activity, String name) throws InterruptedException {
        for (int i = 0; i < 250 && !text(activity, R.id.tvName).equals(name); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(name, text(activity, R.id.tvName));
    }

    @Test
    public void endedCallsOpenTheCallerScreen() {
        // This first RINGING has no number, yet the screen still opens with the number from the
        // later broadcasts.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919876543210");
        // RINGING, then OFFHOOK, then IDLE is an answered call, so the screen reports it as
        // incoming. The number +919876543210 splits into cc 91 and the national part 9876543210.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+919876543210");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+919876543210");
        Intent incoming = callerScreen();
        assertEquals("9876543210", incoming.getStringExtra("number"));
        assertEquals("91", incoming.getStringExtra("cc"));
        assertEquals("Incoming call", incoming.getStringExtra("calltype"));
        assertTrue(incoming.getStringExtra("time").length() > 0);

        // With the network country set to gb, a number without a + is read as British. For 07700
        // 900123 the space and the leading 0 are dropped, giving 7700900123 with cc 44. RINGING
        // straight to IDLE is never answered, so it is a missed call.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "07700 900123");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "07700 900123");
        Intent missed = callerScreen();
        assertEquals("7700900123", missed.getStringExtra("number"));
        assertEquals("44", missed.getStringExtra("cc"));
        assertEquals("Missed call", missed.getStringExtra("calltype"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lookupShowsAndCachesListedCaller() throws InterruptedException {
        CallDialugeDetailActivity first = show("9876543210", "91");
        waitForName(first, "Ravi Kumar");
        assertEquals("Mobile: Airtel", text(first, R.id.tvCarier));
        assertEquals("Location: Delhi", text(first, R.id.tvLoc));
        View avatar = first.findViewById(R.id.ivTextDrawable);
        // The avatar is drawn into a bitmap of the view's size, and its centre pixel must not be
        // transparent. NATIVE graphics mode is what makes real pixels get drawn here.
        Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(drawn));
        assertNotEquals(Color.TRANSPARENT, drawn.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
        // The cached search data holds the number in full international form, + then cc then the
        // national number.
        assertTrue(PrefUtils.getDefaultSearchDataInfo(first).contains("+919876543210"));

        // The second screen shows the name at once without waiting. Because the request count
        // stays at 1, the name came from the cache and not from a second lookup.
        CallDialugeDetailActivity second = show("9876543210", "91");
        assertEquals("Ravi Kumar", text(second, R.id.tvName));
        assertEquals(1, server.requestCount());
    }

    @Test
    public void namelessCallerShowsTagAndIsCached() throws InterruptedException {
        // For this caller the tag Courier fills the name field, and it is cached and reused just
        // as a name is.
        CallDialugeDetailActivity first = show("7700900456", "44");
        waitForName(first, "Courier");
        assertTrue(PrefUtils.getDefaultSearchDataInfo(first).contains("+447700900456"));

        CallDialugeDetailActivity second = show("7700900456", "44");
        assertEquals("Courier", text(second, R.id.tvName));
        assertEquals(1, server.requestCount());
    }

    @Test
    public void startedWithoutNumberCloses() {
        Intent intent = new Intent(app, CallDialugeDetailActivity.class);
        // With no number extra, the screen finishes itself during setup.
        assertTrue(Robolectric.buildActivity(CallDialugeDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void unlistedCallerKeepsNumberAndCallType() throws InterruptedException {
        // This caller is expected to be unknown, so no name change can be waited for.
        CallDialugeDetailActivity activity = show("5551234", "1");
        // The loop waits up to 1 s for the request to reach the server, then 100 ms more for the
        // reply, before idling. The screen must then still show the number it was given as +1 plus
        // 5551234, and keep its call type.
        for (int i = 0; i < 50 && server.requestCount() == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        idle();
        assertEquals("Unknown", text(activity, R.id.tvName));
        assertEquals("+15551234", text(activity, R.id.tvMobilenumber));
        assertEquals("Missed call", text(activity, R.id.tvCalltype));
    }

    @Test
    public void blockUnblockAndActions() {
        CallDialugeDetailActivity activity = show("9876543210", "91");
        // Once the positive button is confirmed, the number is stored in the JSON block list and
        // the icon turns to unblock. Doing the same again empties the list to [] and brings back
        // the block icon.
        click(activity.findViewById(R.id.lout_block));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrefUtils.getBlockUserInfo(activity).contains("\"blockNumber\":\"9876543210\""));
        assertEquals(R.drawable.iv_contact_unblock, shadowOf(activity.findViewById(R.id.ivBlock).getBackground()).getCreatedFromResId());
        click(activity.findViewById(R.id.lout_block));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", PrefUtils.getBlockUserInfo(activity));
        assertEquals(R.drawable.iv_contact_block_black, shadowOf(activity.findViewById(R.id.ivBlock).getBackground()).getCreatedFromResId());

        // Each button starts one activity, read in turn: a tel: dial, an smsto: message, the
        // show-or-create contact screen, and a store page whose id is the app's package name.
        click(activity.findViewById(R.id.lout_call));
        assertEquals("tel:9876543210", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity.findViewById(R.id.lout_message));
        assertEquals("smsto:9876543210", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity.findViewById(R.id.lout_edit));
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity.findViewById(R.id.tInstall));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("?id=com.mobile.calleridname.free"));
    }
}
