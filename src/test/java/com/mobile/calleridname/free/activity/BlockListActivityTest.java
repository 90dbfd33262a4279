/*
 * Drives the block list screen, opened from the main screen's floating button, and checks both the
 * list and the block info JSON held by PrefUtils. add opens the add-contact dialog from the menu,
 * fills in name and number and confirms; other tests build on it for validation, selection mode
 * and deletion. Further tests cover blocking a picked contact through an ACTION_PICK result,
 * binding the adapter directly for entries without a name, and the ad bar that appears after a
 * banner load.
 */
package com.mobile.calleridname.free.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mobile.calleridname.free.AppTestBase;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.adapter.BlockListAdapter;
import com.mobile.calleridname.free.objects.BlockData;
import com.mobile.calleridname.free.utils.BannerAdListner;
import com.mobile.calleridname.free.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlockListActivityTest extends AppTestBase {

    /**
     * Each call starts a new main activity and returns the block list started by its fab.
     */
    BlockListActivity openBlockList() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.fab));
        return follow(main, BlockListActivity.class);
    }

    static void add(BlockListActivity activity, String name, String number) {
        shadowOf(activity).clickMenuItem(R.id.menu_add_contact);
        // The latest dialog is the one the menu click just opened, so the fields set below belong
        // to it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etNumber)).setText(number);
        confirm(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addByDialogChecksNameAndNumber() {
        BlockListActivity activity = openBlockList();
        // The empty-list message shows before any entry exists.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoData).getVisibility());
        // An empty name is rejected with its own toast, and so is an empty number. The stored info
        // stays "" because nothing is saved until both fields are filled.
        add(activity, "", "12345");
        assertEquals("Please enter Name", ShadowToast.getTextOfLatestToast());
        add(activity, "Spam", "");
        assertEquals("Please enter Number", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefUtils.getBlockUserInfo(activity));

        add(activity, "Spam", "12345");
        RecyclerView list = activity.findViewById(R.id.listBlock);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Spam", text(row(list, 0), R.id.tvName));
        // The info is stored as JSON text, so a key-value substring proves the entry was saved.
        assertTrue(PrefUtils.getBlockUserInfo(activity).contains("\"blockNumber\":\"12345\""));
    }

    @Test
    public void pickedContactIsBlockedByNationalNumber() {
        // In a fresh provider this contact and its phone row both get _id 1, so the picked URI
        // data/phones/1 resolves to that row.
        contacts.addContact("Oliver Smith", "+44 7700 900123");
        BlockListActivity activity = openBlockList();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_choose_contact);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1");
        // Delivers the pick result to onActivityResult; idle then runs any work it posted before
        // the list is read.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        RecyclerView list = activity.findViewById(R.id.listBlock);
        // "+44 7700 900123" is stored as "7700900123": the country code and spaces are dropped,
        // leaving the national number.
        assertEquals("7700900123", text(row(list, 0), R.id.tvNumber));
        assertTrue(PrefUtils.getBlockUserInfo(activity).contains("\"name\":\"Oliver Smith\""));
    }

    @Test
    public void selectionCountSelectAllAndDelete() {
        BlockListActivity activity = openBlockList();
        add(activity, "One", "111");
        add(activity, "Two", "222");
        add(activity, "Three", "333");
        RecyclerView list = activity.findViewById(R.id.listBlock);
        // A long press starts selection with one row chosen; the title reads selected/total.
        row(list, 0).performLongClick();
        idle();
        assertEquals("1/3", activity.getSupportActionBar().getTitle());
        // The first select-all chooses all three rows ("3/3"); the second clears the selection and
        // restores the normal "Block list" title.
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        assertEquals("3/3", activity.getSupportActionBar().getTitle());
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        assertEquals("Block list", activity.getSupportActionBar().getTitle());
        // The next assertion shows these two clicks leave rows 0 and 2 selected.
        click(row(list, 0));
        click(row(list, 2));
        assertEquals("2/3", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Confirming removes One and Three, leaving Two as the only row.
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The list is looked up again after the deletion, before it is checked.
        list = activity.findViewById(R.id.listBlock);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Two", text(row(list, 0), R.id.tvName));
        assertFalse(PrefUtils.getBlockUserInfo(activity).contains("111"));
        assertFalse(PrefUtils.getBlockUserInfo(activity).contains("333"));
    }

    @Test
    public void reboundRowOfNamelessEntryShowsItsNumberOnce() {
        BlockListActivity activity = openBlockList();
        ArrayList<BlockData> blocks = new ArrayList<>();
        // Three entries cover a name, an empty name and a null name.
        for (String[] entry : new String[][]{{"Spam", "111"}, {"", "222"}, {null, "333"}}) {
            BlockData block = new BlockData();
            block.setName(entry[0]);
            block.setBlockNumber(entry[1]);
            blocks.add(block);
        }
        BlockListAdapter adapter = new BlockListAdapter(activity, blocks);
        // One holder is rebound for each position, so text left over from an earlier bind would
        // show up in the assertions.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((RecyclerView) activity.findViewById(R.id.listBlock), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // With an empty name, the number moves into the name field and the number field is
        // cleared, so it shows once. The null name at position 2 behaves the same way.
        assertEquals("222", text(holder.itemView, R.id.tvName));
        assertEquals("", text(holder.itemView, R.id.tvNumber));
        adapter.onBindViewHolder(holder, 2);
        assertEquals("333", text(holder.itemView, R.id.tvName));
    }

    @Test
    public void bannerLoadShowsTheAdBar() {
        BlockListActivity activity = openBlockList();
        View adBar = activity.findViewById(R.id.addbar);
        assertEquals(View.GONE, adBar.getVisibility());
        // onAdLoaded is called directly with the activity's handler; idle runs what it posts,
        // after which the ad bar is visible.
        new BannerAdListner(activity, activity.handler).onAdLoaded();
        idle();
        assertEquals(View.VISIBLE, adBar.getVisibility());
    }
}
