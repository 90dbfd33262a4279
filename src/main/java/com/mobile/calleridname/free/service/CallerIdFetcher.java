package com.mobile.calleridname.free.service;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobile.calleridname.free.utils.Utils;

import cz.msebera.android.httpclient.Header;

/**
 * Looks one caller up on the lookup server, by country code and national number. The answer is
 * delivered on the thread that started the lookup, so a listener set right after startLookup
 * hears it.
 */
public class CallerIdFetcher {

    public interface LookupListener {
        void onResult(int statusCode, Header[] headers, byte[] response, String phoneString, String country);

        void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e);
    }

    private Context context;
    private LookupListener listener;

    public CallerIdFetcher(Context context) {
        this.context = context;
    }

    public void setListener(LookupListener listener) {
        this.listener = listener;
    }

    public void startLookup(final String countryCode, final String number) {
        // The "server_url" setting, when set, takes the place of the default lookup host.
        String server = Utils.getFromUserDefault(context, "server_url");
        String url = (server.equals("") ? "https://redirector.whosthat.mobi" : server)
                + "/whosthat/lookup?cc=" + Uri.encode(countryCode) + "&number=" + Uri.encode(number);
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (listener != null) {
                    listener.onResult(statusCode, headers, responseBody, number, countryCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (listener != null) {
                    listener.onFailure(statusCode, headers, responseBody, error);
                }
            }
        });
    }
}
