/*
 * Implements a phone keypad screen that builds a number one key at a time, shows a caller name for
 * it from locally stored lists, and can look the number up online. Every key listener appends to
 * dialedNumber and then calls setEditText. That method is the one place that copies dialedNumber
 * into the text field and resolves a name: saved contacts first, then cached search results,
 * otherwise a "Search Now" prompt with the search button. The search button prefixes the picked
 * country code and runs SearchTask, which fetches through HttpUtility off the UI thread, then
 * parses the reply and merges it into the cached search list so later typing finds the number
 * without a network call. Each key plays a tone through one shared MediaPlayer, and some keys
 * occasionally load an interstitial ad.
 */
package com.mobile.calleridname.free.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.calleridname.free.R;
import com.mobile.calleridname.free.customclass.ConnectionDetector;
import com.mobile.calleridname.free.customclass.HttpUtility;
import com.hbb20.CountryCodePicker;
import com.mobile.calleridname.free.objects.ConatctData;
import com.mobile.calleridname.free.objects.SearchData;
import com.mobile.calleridname.free.utils.PrefUtils;
import com.mobile.calleridname.free.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialerFragment extends Fragment {

    View rootView;
    LinearLayout num1Layout, num2Layout, num3Layout, num4Layout, num5Layout, num6Layout, num7Layout, num8Layout, num9Layout, starLayout, num0Layout, hashLayout,
            callLayout,searchLayout;
    TextView nameText, locationText;
    ImageView cancelButton, searchButton;
    EditText numberInput;
    /**
     * Holds only the most recently started lookup task.
     */
    SearchTask searchTask;
    /**
     * Scratch copy of the cached search list, rebuilt from preferences each time it is used; the
     * stored preference, not this field, is what persists.
     */
    ArrayList<SearchData> searchResults;
    /**
     * Created in init and released in onDestroyView; playSound may swap it for a fresh instance.
     */
    MediaPlayer player;
    CountryCodePicker countryPicker;
    /**
     * Gson needs this TypeToken to keep the element type of the generic list, so entries come back
     * as SearchData objects.
     */
    Type searchType = new TypeToken<List<SearchData>>() {
    }.getType();
    ConnectionDetector connectionDetector;
    /**
     * Only the value at init until the search button re-checks connectivity on each tap.
     */
    Boolean isConnected = false;
    /**
     * Source of truth for the entered number; the EditText only displays it. Starts empty.
     */
    String dialedNumber = "";
    ArrayList<ConatctData> contactList;
    /**
     * Same TypeToken technique as searchType, for the saved contacts list.
     */
    final Type contactType = new TypeToken<List<ConatctData>>() {
    }.getType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Relaxes the StrictMode thread policy for this thread so that no operation triggers a
        // StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        rootView = inflater.inflate(R.layout.fragment_dialer,
                container, false);
        // Must run after inflation, because init looks up every view inside rootView.
        init();
        return rootView;
    }

    public void init() {
        connectionDetector = new ConnectionDetector(getActivity());
        isConnected = connectionDetector.isConnectingToInternet();
        num1Layout = (LinearLayout) rootView.findViewById(R.id.num_1);
        num2Layout = (LinearLayout) rootView.findViewById(R.id.num_2);
        num3Layout = (LinearLayout) rootView.findViewById(R.id.num_3);
        num4Layout = (LinearLayout) rootView.findViewById(R.id.num_4);
        num5Layout = (LinearLayout) rootView.findViewById(R.id.num_5);
        num6Layout = (LinearLayout) rootView.findViewById(R.id.num_6);
        num7Layout = (LinearLayout) rootView.findViewById(R.id.num_7);
        num8Layout = (LinearLayout) rootView.findViewById(R.id.num_8);
        num9Layout = (LinearLayout) rootView.findViewById(R.id.num_9);
        num0Layout = (LinearLayout) rootView.findViewById(R.id.num_0);
        starLayout = (LinearLayout) rootView.findViewById(R.id.num_star);
        hashLayout = (LinearLayout) rootView.findViewById(R.id.num_hash);
        callLayout = (LinearLayout) rootView.findViewById(R.id.call);
        searchLayout=(LinearLayout)rootView.findViewById(R.id.lout_search);
        // The search bar stays hidden until at least one character is entered; setEditText toggles
        // it from then on.
        searchLayout.setVisibility(View.GONE);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        locationText = (TextView) rootView.findViewById(R.id.tvLocation);
        numberInput = (EditText) rootView.findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard from opening, so the field changes only through the
        // keypad buttons.
        numberInput.setInputType(InputType.TYPE_NULL);
        cancelButton = (ImageView) rootView.findViewById(R.id.ivCancel);
        searchButton = (ImageView) rootView.findViewById(R.id.ivSearch);
        countryPicker = (CountryCodePicker) rootView.findViewById(R.id.spCountryPicker);
        // One tone player per view, reused by playSound.
        player = MediaPlayer.create(getActivity(), R.raw.dialer);
        // Listeners are wired last because they reference the views looked up above.
        buttonClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player must not be used after this point until init creates a new one.
        player.release();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // On the dialer the search and recent items are hidden, while add contact, rate and share
        // are shown.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.menu_add_contact).setVisible(true);
        menu.findItem(R.id.menu_rateus).setVisible(true);
        menu.findItem(R.id.menu_recent).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(true);
    }

    public void refreshSearchMenu() {
        // Removes this fragment's own menu contribution and asks the activity to rebuild the menu;
        // HomeFragment calls this when the dialer tab is selected.
        setHasOptionsMenu(false);
        getActivity().invalidateOptionsMenu();
    }

    public void playSound() {
        // A press during a still-playing tone stops it and builds a new player, because create
        // returns a prepared player while a stopped one cannot be started again without preparing.
        // A player whose clip has already finished is simply started again.
        if (player.isPlaying()) {
            player.stop();
            player.release();
            player = MediaPlayer.create(getActivity(), R.raw.dialer);
        }
        player.start();
    }

    public void buttonClick() {
        num0Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(5) + 1 gives 1 to 5, so an ad load is tried on about one press in five
                // of this key. The same check runs on keys 4, 7, 8, 9, * and #.
                int ads = new Random().nextInt(5) + 1;
                if (ads == 3) {
                    loadIntersial();
                }
                playSound();
                // Appending and then calling setEditText keeps the display and the name lookup in
                // step with dialedNumber.
                dialedNumber = dialedNumber + String.valueOf(0);
                setEditText();
            }
        });
        num1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                playSound();
                dialedNumber = dialedNumber + String.valueOf(1);
                setEditText();
            }
        });
        num2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                dialedNumber = dialedNumber + String.valueOf(2);
                setEditText();
            }
        });
        num3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                dialedNumber = dialedNumber + String.valueOf(3);
                setEditText();
            }
        });
        num4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ads = new Random().nextInt(5) + 1;
                if (ads == 3) {
                    loadIntersial();
                }
                playSound();
                dialedNumber = dialedNumber + String.valueOf(4);
                setEditText();
            }
        });
        num5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                dialedNumber = dialedNumber + String.valueOf(5);
                setEditText();
            }
        });
        num6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                dialedNumber = dialedNumber + String.valueOf(6);
                setEditText();
            }
        });
        num7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ads = new Random().nextInt(5) + 1;
                if (ads == 3) {
                    loadIntersial();
                }
                playSound();
                dialedNumber = dialedNumber + String.valueOf(7);
                setEditText();
            }
        });
        num8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ads = new Random().nextInt(5) + 1;
                if (ads == 3) {
                    loadIntersial();
                }
                playSound();
                dialedNumber = dialedNumber + String.valueOf(8);
                setEditText();
            }
        });
        num9Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ads = new Random().nextInt(5) + 1;
                if (ads == 3) {
                    loadIntersial();
                }
                playSound();
                dialedNumber = dialedNumber + String.valueOf(9);
                setEditText();
            }
        });
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ads = new Random().nextInt(5) + 1;
                if (ads == 3) {
                    loadIntersial();
                }
                playSound();
                // Star and hash are appended literally, so they also take part in the substring
                // match in setEditText.
                dialedNumber = dialedNumber + "*";
                setEditText();
            }
        });
        hashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ads = new Random().nextInt(5) + 1;
                if (ads == 3) {
                    loadIntersial();
                }
                playSound();
                dialedNumber = dialedNumber + "#";
                setEditText();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the last character; an empty number is left unchanged.
                removeEdittext();
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field always mirrors dialedNumber, so this is the number built on the
                // keypad.
                String number = numberInput.getText().toString();
                if (numberInput.getText().toString().length() > 0) {
                    // ACTION_CALL places the call directly instead of opening the system dialer,
                    // which is why the CALL_PHONE check follows.
                    Intent in = new Intent(Intent.ACTION_CALL);
                    in.setData(Uri.parse("tel:" + number));

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Without the call permission the tap does nothing
                        return;
                    }
                    startActivity(in);
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again at tap time rather than trusting the value from
                // init.
                isConnected = connectionDetector.isConnectingToInternet();
                if (isConnected) {
                    // The country code and the typed digits are joined into one string, e.g. "91"
                    // and "9876543210" give "919876543210". searchNumber then encodes that string
                    // and places it after an encoded plus sign.
                    searchNumber(countryPicker.getSelectedCountryCode() +numberInput.getText().toString());
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.data_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaced on every loadIntersial call; only the latest ad is referenced.
     */
    private InterstitialAd interstitialAd;
    public void loadIntersial() {
        // A new ad object is built on each call, with its placement id taken from a string
        // resource.
        interstitialAd = new InterstitialAd(getActivity(),getActivity().getResources().getString(R.string.facebook_intersial_ad));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // The ad is shown as soon as it loads, so it appears over the dialer some time
                // after the key press has already been handled.
                interstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        // loadAd returns at once; showing happens later in onAdLoaded.
        interstitialAd.loadAd();
    }

    public void setEditText() {
        // The search bar is visible only while the number is non-empty.
        if(dialedNumber.length()>0){
            searchLayout.setVisibility(View.VISIBLE);
        }else{
            searchLayout.setVisibility(View.GONE);
        }
        // Hidden by default; it is shown again only on the paths where no stored name matches.
        searchButton.setVisibility(View.GONE);
        numberInput.setText(dialedNumber);
        // Keeps the cursor at the end so the newest digits stay in view.
        numberInput.setSelection(numberInput.getText().length());
        if(numberInput.getText().length()>0){
            // An empty string means no contacts are saved. In that case the code goes straight to
            // "Search Now" without checking cached search results.
            if (!PrefUtils.getDefaultContactDataInfo(getActivity()).equals("")) {
                contactList = new Gson().fromJson(PrefUtils.getDefaultContactDataInfo(getActivity()), contactType);
                boolean find=false;
                for (ConatctData data : contactList) {
                    // A contact matches when its stored number contains the typed text anywhere,
                    // and the first match in list order wins. Typing "98" matches the first
                    // contact whose number contains "98". A stored number written with spaces or a
                    // plus sign will not contain a run of digits that crosses those characters.
                    if (data.getPhonenumber() != null && data.getPhonenumber().contains(numberInput.getText().toString())) {
                        find=true;
                        nameText.setText(data.getName());
                        locationText.setText("");
                        break;
                    }
                }
                if(!find) {
                    // Fallback to the cached online results, using the same contains rule against
                    // the stored E.164 number.
                    if (!PrefUtils.getDefaultSearchDataInfo(getActivity()).equals("")) {
                        searchResults = new Gson().fromJson(PrefUtils.getDefaultSearchDataInfo(getActivity()), searchType);
                        for (SearchData data : searchResults) {
                            if (data.getMobileNumber() != null && data.getMobileNumber().contains(numberInput.getText().toString())) {
                                find = true;
                                // The title is preferred, and the tag is used when the title is
                                // null or empty.
                                if (data.getTitle() != null && !data.getTitle().equals("")) {
                                    nameText.setText(data.getTitle());
                                } else {
                                    nameText.setText(data.getTag());
                                }
                                locationText.setText(data.getCarrier() + ", " + data.getLoc());
                                break;
                            }
                        }
                    }
                    // Neither list matched, so the user is offered an online search.
                    if(!find) {
                        nameText.setText("Search Now");
                        locationText.setText("");
                        searchButton.setVisibility(View.VISIBLE);
                    }

                }
            }else{
                nameText.setText("Search Now");
                locationText.setText("");
                searchButton.setVisibility(View.VISIBLE);
            }
        }else{
            // An empty number clears both labels.
            nameText.setText("");
            locationText.setText("");
        }
    }

    public void removeEdittext() {
        // The length guard keeps substring from being called with an end of -1; for example "123"
        // becomes "12".
        if (dialedNumber.length() != 0) {
            dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
            setEditText();
        }
    }

    /**
     * Builds the lookup URL and starts SearchTask. The host comes from the stored setting, or the
     * default when that setting is empty.
     */
    private void searchNumber(String givenNumber) {
        // The "server_url" setting, when set, takes the place of the default lookup host.
        String server = Utils.getFromUserDefault(getActivity(), "server_url");
        // The number is URL-encoded and appended after an encoded plus sign, so "919876543210" is
        // sent as "+919876543210"; the remaining query parameters are fixed text.
        String url = (server.equals("") ? "https://redirector.whosthat.mobi" : server) + "/whosthat/batchsearch?la=en&telid=&&e164=%2B"+Uri.encode(givenNumber)+
                "&ts=1525332301249&env=865156033279237-108-WIFI-22-A37f-405-857--9fac0757_9937_47d4_a15d_8bc8fe9afab7-fe80%3A%3Aeef3%3A42ff%3Afee3%3A7c98%2525wlan0-12-1490724-5&form=numbertracker.callerid";
        Log.e("url", "" + url);
        searchTask = new SearchTask();
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the UI thread.
        searchTask.execute(url);
    }

    /**
     * Lookup task: the URL goes in, and the raw response body comes out as a String. The progress
     * type is not used.
     */
    private class SearchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            return fetchResponse(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so handleResponse may update the labels and show toasts.
            handleResponse(result);
        }


        /**
         * Only the first query is used. HttpUtility is called in send, read, disconnect order.
         * Send and read errors are each caught and printed, so a failure gives an empty or partial
         * string instead of an exception, and disconnect runs in every case.
         */
        protected String fetchResponse(String... queries) {
            StringBuilder responseBuider = new StringBuilder();
            try {
                HttpUtility.sendGetRequest(queries[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String[] response = HttpUtility.readMultipleLinesRespone();
                // Lines are joined with no separator, which is enough to parse a JSON body.
                for (String line : response)
                    responseBuider.append(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpUtility.disconnect();
            return responseBuider.toString();
        }


        protected void handleResponse(String result) {
            Log.e("responce", "" + result);
            // The dialer may have been left while the search ran.
            if (!isAdded()) {
                return;
            }
            // Starts from the cached list so new results are merged into it instead of replacing
            // it.
            if (!PrefUtils.getDefaultSearchDataInfo(getActivity()).equals("")) {
                searchResults = new Gson().fromJson(PrefUtils.getDefaultSearchDataInfo(getActivity()), searchType);
            } else {
                searchResults = new ArrayList<>();
            }
            try {
                // An empty or malformed body throws here; the catch below turns that into the
                // no-data toast. The expected shape is {"status":{"code":...},"data":[...]}.
                JSONObject object = new JSONObject(result);
                JSONObject status = object.getJSONObject("status");
                if (status != null && status.length() > 0) {
                    // Only code 0 counts as success; any other code shows the no-data toast.
                    if (status.getInt("code") == 0) {
                        JSONArray data = object.getJSONArray("data");
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jObject = data.getJSONObject(i);
                                // Each entry overwrites the labels, so when several results arrive
                                // the last one stays on screen.
                                nameText.setText(jObject.getString("title"));
                                locationText.setText(jObject.getString("carrier") + ", " + jObject.getString("loc"));
                                // getString throws if any key is missing, which aborts the loop
                                // and skips saving the whole batch.
                                SearchData searchData = new SearchData();
                                searchData.setTitle(jObject.getString("title"));
                                searchData.setCarrier(jObject.getString("carrier"));
                                searchData.setTag(jObject.getString("tag"));
                                searchData.setLoc(jObject.getString("loc"));
                                searchData.setMobileNumber(jObject.getString("e164"));
                                // contains relies on SearchData.equals to skip entries that are
                                // already cached.
                                if (!searchResults.contains(searchData))
                                    searchResults.add(searchData);
                            }
                            // Written back so setEditText can later resolve this number without a
                            // network call.
                            PrefUtils.setDefaultSearchDataInfo(getActivity(), new Gson().toJson(searchResults));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
