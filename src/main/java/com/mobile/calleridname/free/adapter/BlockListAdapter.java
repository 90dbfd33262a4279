/*
 * Shows blocked numbers in a RecyclerView and runs a multi-select mode over them. Each row shows
 * the name or the bare number, plus a photo found by looking the number up in the phone's
 * contacts. A long press turns on selectionMode and then clicks the row, so that row is selected
 * at once. Later clicks toggle rows until none remain, which ends the mode. Selection is kept by
 * list position in selectedItems, which the select, clear and count methods read or replace. The
 * hosting BlockListActivity learns of changes through updateTitle and invalidateOptionsMenu.
 */
package com.mobile.calleridname.free.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.activity.BlockListActivity;
import com.mobile.calleridname.free.objects.BlockData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BlockListAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order. The constructor replaces this initial empty list with the caller's
     * list, so positions here match the keys in selectedItems.
     */
    ArrayList<BlockData> blocks = new ArrayList<>();
    Activity activity;
    /**
     * Public so the activity can read or reset it; while false, row clicks do nothing.
     */
    public boolean selectionMode = false;
    /**
     * Maps row position to selected; a position never put reads as false.
     */
    SparseBooleanArray selectedItems;

    public BlockListAdapter(Activity activity, ArrayList<BlockData> blocks) {
        this.activity = activity;
        this.blocks = blocks;
        selectedItems = new SparseBooleanArray();
    }

    /**
     * Replaces the map rather than clearing it, so a map returned earlier keeps its old entries.
     * It does not notify the list, so the caller must refresh rows for the check marks to hide.
     */
    public SparseBooleanArray clearSelection() {
        selectedItems = new SparseBooleanArray();
        return selectedItems;
    }

    /**
     * Marks every position from 0 to blocks.size() - 1; with 3 blocks, keys 0, 1 and 2 become
     * true. Like clearSelection, it does not redraw rows itself.
     */
    public SparseBooleanArray selectAll() {
        selectedItems = new SparseBooleanArray();
        for (int i = 0; i < blocks.size(); i++) {
            selectedItems.put(i, true);
        }
        return selectedItems;
    }

    /**
     * Collects the numbers of selected rows in list order; keys at or past blocks.size() are
     * ignored.
     */
    public ArrayList<String> getSelectedNumbers() {
        ArrayList<String> selectedCountList = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            if (selectedItems.get(i)) {
                selectedCountList.add(blocks.get(i).getBlockNumber());
            }
        }
        return selectedCountList;
    }

    /**
     * Counts only positions inside the current list, so a leftover key beyond the end is not
     * counted.
     */
    public Integer getSelectedCount() {
        Integer selectedCount = 0;
        for (int i = 0; i < blocks.size(); i++) {
            if (selectedItems.get(i)) {
                selectedCount++;
            }
        }
        return selectedCount;
    }


    /**
     * Only one row type exists, so every row uses the same layout and holder.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BlockViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBlockViewHolder(parent, viewType);
    }


    /**
     * viewType is not used. The row is inflated against parent without attaching, as RecyclerView
     * requires.
     */
    public BlockViewHolder createBlockViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_block, parent, false);
        BlockViewHolder viewHolder = new BlockViewHolder(v1);
        return viewHolder;
    }

    public void bindItem(BlockViewHolder holder, final int position) {
        try {
            // With no name the number is shown in nameText, and numberText is left empty.
            if (blocks.get(position).getName() == null || blocks.get(position).getName().equals("")) {
                holder.nameText.setText(blocks.get(position).getBlockNumber());
                holder.numberText.setText("");
            } else {
                holder.nameText.setText(blocks.get(position).getName());
                holder.numberText.setText(blocks.get(position).getBlockNumber());
            }

            // Set in both branches because holders are reused; otherwise a recycled row could keep
            // another row's check mark.
            if (selectedItems.get(position)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }else
                holder.selectedIcon.setVisibility(View.GONE);



            // Example: with 5 blocks and rows 0 and 2 selected, clicking row 2 leaves 1 selected,
            // so the title gets (5, 1). Clicking row 0 next drops the count to 0, ends selection
            // mode and refreshes the menu.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionMode) {
                        boolean isChecked = selectedItems.get(position);
                        selectedItems.put(position, !isChecked);
                        int selectedCount = getSelectedCount();
                        // The hosting activity must be a BlockListActivity.
                        BlockListActivity blockListActivity = (BlockListActivity) activity;
                        blockListActivity.updateTitle(blocks.size(), selectedCount);
                        if (selectedCount == 0) {
                            selectionMode = false;
                            blockListActivity.invalidateOptionsMenu();
                        }
                        notifyItemChanged(position);
                    }
                }
            });

            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Entering selection mode and then calling performClick makes the click
                    // listener above toggle this row, so the long-pressed row becomes selected.
                    selectionMode = true;
                    BlockListActivity blockListActivity = (BlockListActivity) activity;
                    blockListActivity.invalidateOptionsMenu();
                    view.performClick();
                    // Returning true consumes the long press, so no further click is delivered for
                    // it.
                    return true;
                }
            });

            holder.profileImage.setImageBitmap(getContactPhoto(activity,blocks.get(position).getBlockNumber()));
        } catch (Exception e) {
            // Any exception while binding is only logged, so the row may keep values from the
            // holder's earlier use.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    public class BlockViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage, selectedIcon;
        TextView nameText, numberText;
        LinearLayout mainLayout;
        public BlockViewHolder(View convertView) {
            super(convertView);
            profileImage = (ImageView) convertView.findViewById(R.id.ivProfile);
            selectedIcon = (ImageView) convertView.findViewById(R.id.ivSelected);
            nameText = (TextView) convertView.findViewById(R.id.tvName);
            numberText = (TextView) convertView.findViewById(R.id.tvNumber);
            mainLayout = (LinearLayout) convertView.findViewById(R.id.lout_main_press);
        }
    }

    /**
     * Finds the contact through PhoneLookup, with the number URI-encoded into the filter path. If
     * several contacts match, the loop keeps the last row's _ID. The default avatar is decoded
     * first and is replaced only when the matched contact has a photo stream. A number with no
     * contact, or a contact without a photo, therefore gets the default avatar.
     */
    public static Bitmap getContactPhoto(Context context, String phoneNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String projection[] = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext())
            {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }
        Bitmap photo =  BitmapFactory.decodeResource(context.getResources(),R.drawable.iv_default_avatar);
        if(contactId != null) {
            try {
                // contactId is parsed as a long to build the contact URI whose photo stream is
                // opened.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.iv_default_avatar);
        }
        return photo;
    }

}
