/*
 * Lists the call-log entries linked to one contact and lets the user delete them. The contact_id
 * extra is turned into the contact's lookup URI, and call-log rows whose cached lookup URI equals
 * that text form the list. Loading runs in CallLogLoadTask: its background step fills history,
 * then showHistory binds a new adapter or shows noDataView. Deleting removes log rows by each
 * listed number and reloads, and historyCleared makes the back arrow return RESULT_OK.
 */
package com.mobile.calleridname.free.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.adapter.CallHistoryAdapter;
import com.mobile.calleridname.free.objects.CallHistoryData;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CallHistoryActivity extends AppCompatActivity {

	RecyclerView historyList;
	LinearLayoutManager layoutManager;
	String contactId;
	Toolbar toolbar;
	ArrayList<CallHistoryData> history;
	TextView noDataView;
	String number;
	CallHistoryAdapter adapter;
	AVLoadingIndicatorView loader;
	/**
	 * Set to 1 only after OK in the delete dialog; the back arrow reports RESULT_OK only then.
	 */
	int historyCleared = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callhistory);
		setupViews();
	}

	public void setupViews() {
		number = getIntent().getStringExtra("number");
		// Keeps digits only, e.g. "+1 (555) 010-0199" becomes "15550100199". A missing "number"
		// extra gives null and this line throws. loadHistory later overwrites the field with raw
		// numbers from the log.
		number = number.replaceAll("[^0-9]", "");
		contactId = getIntent().getStringExtra("contact_id");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Call History");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (historyCleared == 1) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		historyList = (RecyclerView) findViewById(R.id.historyList);
		noDataView = (TextView) findViewById(R.id.tvNoData);
		layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		historyList.setLayoutManager(layoutManager);
		loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
		// Each load uses a new task instance, since an AsyncTask instance runs only once;
		// deleteCallLog does the same.
		new CallLogLoadTask().execute();
	}

	/**
	 * Splits the total into whole days, hours and minutes, subtracting each before computing the
	 * next, and omits any unit that is zero except seconds. Example: 3,725,000 ms is 1 hour, 2
	 * minutes and 5 seconds, giving "1 Hours 2 Min 5 Sec"; zero gives "0 Sec". Negative input
	 * throws.
	 */
	public static String formatDuration(long durationInMilliseconds) {
		if (durationInMilliseconds < 0) {
			throw new IllegalArgumentException("Duration must be greater than zero!");
		}

		long days = TimeUnit.MILLISECONDS.toDays(durationInMilliseconds);
		durationInMilliseconds -= TimeUnit.DAYS.toMillis(days);
		long hours = TimeUnit.MILLISECONDS.toHours(durationInMilliseconds);
		durationInMilliseconds -= TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds);
		durationInMilliseconds -= TimeUnit.MINUTES.toMillis(minutes);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMilliseconds);

		StringBuilder sb = new StringBuilder(64);
		if (days > 0) {
			sb.append(days);
			sb.append(" Days ");
		}
		if (hours > 0) {
			sb.append(hours);
			sb.append(" Hours ");
		}
		if (minutes > 0) {
			sb.append(minutes);
			sb.append(" Min ");
		}
		sb.append(seconds);
		sb.append(" Sec");

		return (sb.toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_clear_history, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_delete) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Delete call history");
			builder.setCancelable(true);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					deleteCallLog(number);
					historyCleared = 1;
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
			// getButton returns the button only after show(), so this must stay after it.
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.circle_indicator_bg));
		}
		// The superclass result is returned even for the handled delete item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Without WRITE_CALL_LOG nothing is deleted, but the caller still sets historyCleared. The
	 * delete matches the NUMBER column exactly, once for each listed call's number.
	 */
	public void deleteCallLog(String number) {
		Uri uriCalls = android.provider.CallLog.Calls.CONTENT_URI;
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		for (CallHistoryData call : history) {
			// One delete runs per listed entry, so a number that appears in several entries is
			// deleted again; the later deletes match no rows.
			getContentResolver().delete(uriCalls, CallLog.Calls.NUMBER + "=?", new String[]
				{call.getNumber()});
		}
		// Reloads so the list shows whatever log rows remain.
		new CallLogLoadTask().execute();
	}

	/**
	 * The background step fills the history field and returns null, and showHistory then runs on
	 * the main thread.
	 */
	class CallLogLoadTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {

			// Delegates so the queries and parsing run off the main thread; the return value is
			// always null.
			return loadHistory(params);
		}

		@Override
		protected void onPostExecute(Void result) {

			showHistory(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The loader is shown on the main thread before the background work starts and hidden
			// in showHistory.
			loader.setVisibility(View.VISIBLE);
			loader.show();
		}

		protected Void loadHistory(Object... params) {

			String num;
			history = new ArrayList<>();
			Cursor managedCursor = null;
			// Below Jelly Bean no contact query runs, managedCursor stays null and history stays
			// empty.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				managedCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					null,
					ContactsContract.Contacts._ID + "=?",
					new String[]
						{contactId},
					null,
					null);
			}
			// A contact_id with no matching contact also leaves history empty, and showHistory
			// then shows noDataView.
			if (managedCursor != null && managedCursor.moveToNext()) {

				String lookupKey = managedCursor.getString(
					managedCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				Uri contactUri = ContactsContract.Contacts.getLookupUri(
					managedCursor.getInt(managedCursor.getColumnIndex(ContactsContract.Contacts._ID)),
					lookupKey);
				managedCursor.close();
				// Without READ_CALL_LOG the task returns with an empty history, so the no-data
				// view is shown.
				if (ActivityCompat.checkSelfPermission(CallHistoryActivity.this,
					Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}
				// Rows match only when their cached lookup URI text equals this URI exactly, so
				// calls the log has not linked to this contact are not listed.
				managedCursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
					null,
					android.provider.CallLog.Calls.CACHED_LOOKUP_URI + "=?",
					new String[]
						{contactUri.toString()},
					android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
				CallHistoryData data;
				if (managedCursor != null) {
					while (managedCursor.moveToNext()) {
						num = managedCursor.getString(managedCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
						// Overwrites the field with each row's raw number. After loading it holds
						// the last row's number.
						number = num;
						String callType =
							managedCursor.getString(managedCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
						String callDate =
							managedCursor.getString(managedCursor.getColumnIndex(android.provider.CallLog.Calls.DATE));
						long durationinsec = managedCursor.getLong(managedCursor.getColumnIndex(android.provider.CallLog.Calls.DURATION));
						// DURATION is in seconds, so it is scaled to milliseconds for
						// formatDuration; 65 seconds gives "1 Min 5 Sec".
						String formattedDuration = formatDuration(durationinsec * 1000);
						// DATE holds epoch milliseconds, formatted in the device's default time
						// zone and locale.
						String dateString = new SimpleDateFormat("MMM d, yyyy  hh:mm:ss a").format(new java.util.Date(Long.parseLong(callDate)));

						String dir = null;
						int dircode = Integer.parseInt(callType);
						// Call types other than these three leave dir null.
						switch (dircode) {
							case CallLog.Calls.OUTGOING_TYPE:
								dir = "OUTGOING";
								break;

							case CallLog.Calls.INCOMING_TYPE:
								dir = "INCOMING";
								break;

							case CallLog.Calls.MISSED_TYPE:
								dir = "MISSED";
								break;
						}
						data = new CallHistoryData();
						data.setNumber(num);
						data.setCalltype(dir);
						data.setDate(dateString);
						data.setDuration(formattedDuration);
						history.add(data);

					}
				}

				managedCursor.close();
			}

			return null;
		}

		protected void showHistory(Void result) {

			super.onPostExecute(result);
			loader.hide();
			// history is never null here, since loadHistory assigns a new list before any early
			// return.
			if (history.size() > 0) {

				noDataView.setVisibility(View.GONE);
				historyList.setVisibility(View.VISIBLE);

				adapter = new CallHistoryAdapter(CallHistoryActivity.this, history);
				historyList.setAdapter(adapter);
			} else {
				historyList.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}

		}
	}
}
