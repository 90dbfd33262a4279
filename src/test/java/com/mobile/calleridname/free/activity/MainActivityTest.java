/*
 * Checks the main screen: its three tabs with the first one selected, the fab opening the block
 * list, and the permission request made at start when contacts and call log are denied. It also
 * checks that the tabs refresh once those permissions are granted, that a recreated activity holds
 * a single top-level fragment with a filled contact list, and that the policy menu item opens the
 * privacy policy page.
 */
package com.mobile.calleridname.free.activity;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.mobile.calleridname.free.AppTestBase;
import com.mobile.calleridname.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsThreeTabsAndFabOpensBlockList() {
        MainActivity activity = startApp();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Dialer", tabs.getTabAt(1).getText());
        assertEquals("Conatct", tabs.getTabAt(2).getText());
        // Selection is read from the tab's custom view rather than from the tab object.
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());

        click(activity.findViewById(R.id.fab));
        follow(activity, BlockListActivity.class);
    }

    @Test
    public void asksForMissingPermissionsAndRefreshesTabsWhenGranted() {
        // Denied before start so the activity takes its permission-request path even though a
        // contact exists.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        contacts.addContact("Asha Verma", "98765 43210");
        MainActivity activity = startApp();
        RecyclerView list = activity.findViewById(R.id.contactList);
        // The contact list stays hidden while permissions are missing.
        assertEquals(View.GONE, list.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 1 and asks for both permissions in this order; the callback below
        // must use the same code.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG), Arrays.asList(request.requestedPermissions));

        // The permissions are granted on the application shadow as well as reported in the
        // callback, so any later check by the app also sees them; 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0});
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void recreatedStartKeepsNoStalePages() {
        contacts.addContact("Asha Verma", "98765 43210");
        // setup runs the full start sequence; recreate destroys the activity and rebuilds it from
        // saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        // Exactly one fragment after recreation shows that restored pages are not added a second
        // time next to new ones.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        RecyclerView list = activity.findViewById(R.id.contactList);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void menuOpensPrivacyPolicyPage() {
        MainActivity activity = startApp();
        ShadowActivity shadow = shadowOf(activity);
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadow.clickMenuItem(R.id.menu_policy));
        WebViewActivityPolicy policy = follow(activity, WebViewActivityPolicy.class);
        WebView webView = policy.findViewById(R.id.ivWebview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("privacy-policy"));
    }
}
