/*
 * Starts the app against one seeded contact and one incoming call, then prints every visible,
 * non-empty text in the home window by walking the view tree depth-first.
 */
package com.mobile.calleridname.free;

import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.calleridname.free.activity.MainActivity;

import org.junit.Test;

/**
 * The README's start command: the app run as a device would run it (AppTestBase does the host's
 * part), with one contact and one call on the phone; prints the text the home screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        contacts.addContact("Asha Verma", "+91 98765 43210");
        // An incoming call with no cached name and no lookup URI, lasting 65 seconds.
        callLog.addCall("+14155550123", null, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 65, null);
        MainActivity activity = startApp();
        StringBuilder screen = new StringBuilder("Home screen of " + activity.getTitle() + ":\n");
        // Starts from the decor view so the toolbar and tab texts are printed as well as the page
        // content.
        collect(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void collect(View view, StringBuilder screen) {
        // isShown is false when this view or any ancestor is not visible, so returning here skips
        // the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // The instanceof test also covers TextView subclasses such as buttons and edit fields, so
        // their text is printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
