/*
 * Shows and edits a list of blocked numbers stored as one JSON string through PrefUtils, and every
 * change rewrites that whole string from blockList. refreshList parses the stored string into
 * blockList and binds a new BlockListAdapter. The add dialog and the contact picker append to
 * blockList and save. confirmDelete removes the adapter's selected numbers, saves, and calls
 * refreshList again. The options menu reads the adapter's selection mode to choose between delete
 * and select-all, or the two add actions. A banner sits in a bar that stays hidden until a handler
 * receives message 121.
 */
package com.mobile.calleridname.free.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.adapter.BlockListAdapter;
import com.mobile.calleridname.free.objects.BlockData;
import com.mobile.calleridname.free.utils.BannerAdListner;
import com.mobile.calleridname.free.utils.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockListActivity extends AppCompatActivity {
	RecyclerView recyclerView;
	BlockListAdapter adapter;
	TextView noDataView;
	Toolbar toolbar;
	ArrayList<BlockData> blockList;
	LinearLayoutManager layoutManager;
	/**
	 * Gson needs this token to build BlockData objects inside the list; for a List type Gson
	 * creates an ArrayList, which lets refreshList assign the result to blockList.
	 */
	Type listType = new TypeToken<List<BlockData>>() {
	}.getType();
	/**
	 * Set only by toggleSelectAll; onCreateOptionsMenu reads the adapter's selectionMode field,
	 * not this one.
	 */
	public boolean selectionMode = false;
	private InterstitialAd interstitialAd;
	FrameLayout adBar;
	AdView adView;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block);
		setupViews();
	}

	public void setupViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Block list");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar's back arrow always reports RESULT_OK, whether or not the list
				// changed.
				setResult(RESULT_OK);
				finish();
			}
		});
		noDataView = (TextView) findViewById(R.id.tvNoData);
		recyclerView = (RecyclerView) findViewById(R.id.listBlock);
		layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		// Runs before the menu is built, so whenever the stored string is non-empty adapter
		// already exists when onCreateOptionsMenu reads adapter.selectionMode.
		refreshList();
		adBar = (FrameLayout) findViewById(R.id.addbar);
		// Stays hidden until the handler built in loadBannerAd receives message 121.
		adBar.setVisibility(View.GONE);
		loadBannerAd(adBar);

	}

	public void refreshList() {
		// Only an empty stored string counts as no list. After every entry is deleted, toJson of
		// the empty list gives "[]", which is non-empty, so this branch runs and shows an empty
		// list instead of noDataView.
		if (!PrefUtils.getBlockUserInfo(getApplicationContext()).equals("")) {
			getSupportActionBar().setTitle("Block list");
			noDataView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			blockList = new Gson().fromJson(PrefUtils.getBlockUserInfo(getApplicationContext()), listType);
			adapter = new BlockListAdapter(this, blockList);
			recyclerView.setAdapter(adapter);
		} else {
			recyclerView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			// adapter is left as it was here, so it can be null; the add paths test
			// blockList.size() to decide whether to build one.
			blockList = new ArrayList<BlockData>();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_delete, menu);
		final MenuItem action_delete = menu.findItem(R.id.action_delete);
		final MenuItem action_select_all = menu.findItem(R.id.action_select_all);
		// setVisible returns the item itself, so these variables still hold the menu items; the
		// branches below set their final visibility.
		final MenuItem menu_add_contact = menu.findItem(R.id.menu_add_contact).setVisible(false);
		final MenuItem menu_choose_list = menu.findItem(R.id.menu_choose_contact).setVisible(false);

		if (!PrefUtils.getBlockUserInfo(getApplicationContext()).equals("")) {
			if (adapter.selectionMode) {
				action_delete.setVisible(true);
				action_select_all.setVisible(true);
				menu_add_contact.setVisible(false);
				menu_choose_list.setVisible(false);

			} else {
				action_delete.setVisible(false);
				action_select_all.setVisible(false);
				menu_add_contact.setVisible(true);
				menu_choose_list.setVisible(true);
			}

		} else {
			action_delete.setVisible(false);
			action_select_all.setVisible(false);
			menu_add_contact.setVisible(true);
			menu_choose_list.setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_delete:
				Random rand = new Random();
				// nextInt(3) gives 0 to 2, so n is 1 to 3 and the ad is requested on about one
				// delete in three. The ad loads in the background, so the confirm dialog below
				// opens at once either way.
				int n = rand.nextInt(3) + 1;
				if (n == 2) {
					showInterstitialAd();
				}
				confirmDelete();
				return true;

			case R.id.action_select_all:
				toggleSelectAll();
				return true;

			case R.id.menu_add_contact:
				showAddContactDialog();
				return true;

			case R.id.menu_choose_contact:
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				// Request code 12 is the one onActivityResult routes to onContactPicked.
				startActivityForResult(intent, 12);
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * With count above zero the title shows selected over total, e.g. 2 selected of 5 gives "2/5";
	 * zero restores the plain title.
	 */
	public void updateTitle(int size, int count) {
		if (count > 0) {
			getSupportActionBar().setTitle(count + "/" + size);
		} else {
			getSupportActionBar().setTitle("Block list");
		}
	}

	/**
	 * A new instance is built on every call. Only onAdLoaded has a body, and it calls show() on that
	 * same instance.
	 */
	public void showInterstitialAd() {
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_intersial_ad));
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ads) {

				interstitialAd.show();

			}

			@Override
			public void onError(com.facebook.ads.Ad ads, AdError error) {

			}

			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad ads) {
			}

			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ads) {

			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ads) {

			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ads) {

			}
		});
		// loadAd returns at once; the ad is shown later from onAdLoaded, and a load error reaches
		// only the empty onError.
		interstitialAd.loadAd();

	}

	public void toggleSelectAll() {
		// Each call flips the activity's flag: the first selects every row and titles it "n/n",
		// the next clears the selection, restores the title and rebuilds the menu.
		if (selectionMode) {
			selectionMode = false;
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
			updateTitle(blockList.size(), 0);
			invalidateOptionsMenu();
		} else {
			selectionMode = true;
			adapter.selectAll();
			updateTitle(blockList.size(), blockList.size());
			adapter.notifyDataSetChanged();
		}

	}

	public void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete?");
		builder.setCancelable(true);
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				BlockData data = null;
				int indexToDelete = -1;
				// Each selected number is matched by a probe BlockData that carries only the
				// number, so whether it matches depends on BlockData.equals. indexOf and remove
				// act on the first match only, so one selected number removes one entry.
				ArrayList<String> numbers = adapter.getSelectedNumbers();
				for (int i = 0; i < numbers.size(); i++) {
					data = new BlockData();
					data.setBlockNumber(numbers.get(i));

					if (blockList.contains(data)) {

						if (blockList.indexOf(data) != -1) {
							indexToDelete = blockList.indexOf(data);
							blockList.remove(indexToDelete);
						}
					}

				}

				// The whole remaining list is saved, then refreshList reparses it and binds a new
				// adapter, and invalidateOptionsMenu rebuilds the menu from that adapter's state.
				PrefUtils.setBlockUserInfo(getApplicationContext(), new Gson().toJson(blockList));
				refreshList();
				invalidateOptionsMenu();
				dialog.dismiss();

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showAddContactDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.custom_block_edit, null);
		builder.setView(dialoglayout);
		final EditText nameEditText = (EditText) dialoglayout.findViewById(R.id.etName);
		final EditText numberEditText = (EditText) dialoglayout.findViewById(R.id.etNumber);
		builder.setTitle("Add Contact");

		builder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				// Every branch ends at dialog.cancel below, so an empty name or number shows a
				// toast and closes the dialog without adding anything. No duplicate check is made,
				// so the same number can be added more than once.
				if (nameEditText.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "Please enter Name", Toast.LENGTH_SHORT).show();

				} else if (numberEditText.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "Please enter Number", Toast.LENGTH_SHORT).show();

				} else {
					BlockData data = null;
					// An empty blockList may have no adapter yet, as after refreshList found no
					// stored string, so a new one is built and bound; otherwise the adapter built
					// from blockList is only told to redraw.
					if (blockList.size() == 0) {
						noDataView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);

						data = new BlockData();
						data.setName(nameEditText.getText().toString());
						data.setBlockNumber(numberEditText.getText().toString());
						blockList.add(data);
						PrefUtils.setBlockUserInfo(getApplicationContext(), new Gson().toJson(blockList));
						adapter = new BlockListAdapter(BlockListActivity.this, blockList);
						recyclerView.setAdapter(adapter);
					} else {
						data = new BlockData();
						data.setName(nameEditText.getText().toString());
						data.setBlockNumber(numberEditText.getText().toString());
						blockList.add(data);
						PrefUtils.setBlockUserInfo(getApplicationContext(), new Gson().toJson(blockList));
						adapter.notifyDataSetChanged();
					}
				}
				dialog.cancel();
			}
		});

		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check whether the result is ok
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 12:
					onContactPicked(data);
					break;

			}
		} else {
			// Any non-OK result is logged here, including the user backing out of the picker.
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	/**
	 * Query the Uri and read contact details. Handle the picked contact data.
	 */
	private void onContactPicked(Intent data) {
		Cursor cursor = null;
		try {
			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			// If the cursor has no row, the getString calls throw, the catch below prints the
			// trace and nothing is added; the finally block closes the cursor in every case.
			cursor.moveToFirst();
			int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int nameCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			String number = cursor.getString(column);
			// Only numbers beginning with "+" are reduced to the national number, e.g. "+1 555 010
			// 0199" becomes "5550100199"; other numbers are kept exactly as the contact stores
			// them. If parsing fails the number becomes "" and the entry is still added with that
			// empty number.
			if (number.startsWith("+")) {
				PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
				try {
					PhoneNumber num = mPhoneNumberUtil.parse(number.trim(), "");
					number = String.valueOf(num.getNationalNumber());
				} catch (Exception e) {
					number = "";
				}
			}
			String contactname = cursor.getString(nameCol);

			// Same split as the add dialog: build and bind an adapter when the list was empty,
			// otherwise only redraw.
			if (blockList.size() == 0) {
				noDataView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);

				BlockData data1 = new BlockData();
				data1.setName(contactname);
				data1.setBlockNumber(number);
				blockList.add(data1);
				PrefUtils.setBlockUserInfo(getApplicationContext(), new Gson().toJson(blockList));
				adapter = new BlockListAdapter(BlockListActivity.this, blockList);
				recyclerView.setAdapter(adapter);
			} else {
				BlockData data1 = new BlockData();
				data1.setName(contactname);
				data1.setBlockNumber(number);
				blockList.add(data1);
				PrefUtils.setBlockUserInfo(getApplicationContext(), new Gson().toJson(blockList));
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void loadBannerAd(FrameLayout addbar) {
		// The Handler is built on the main thread during onCreate, so handleMessage runs there and
		// may change adBar's visibility.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// message 121 from BannerAdListner shows the ad bar
				if (msg.what == 121) {
					adBar.setVisibility(View.VISIBLE);
				}
				// Returning false lets the Handler's own handleMessage run after this callback, as
				// Handler.Callback defines.
				return false;
			}
		});
		adView = new AdView(getApplicationContext());
		adView.setAdUnitId(getResources().getString(R.string.banner_id));
		// SMART_BANNER sizes the ad to the screen width.
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new BannerAdListner(this, handler));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		addbar.addView(adView, params);
		// The request completes in the background; the bar becomes visible only when the listener
		// sends message 121.
		adView.loadAd(new AdRequest.Builder().build());

	}

}
