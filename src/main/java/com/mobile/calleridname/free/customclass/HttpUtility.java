package com.mobile.calleridname.free.customclass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP GET at a time: sendGetRequest opens it, readMultipleLinesRespone reads the answer, and
 * disconnect closes it.
 */
public class HttpUtility {

    private static HttpURLConnection httpConn;

    public static HttpURLConnection sendGetRequest(String requestURL) throws IOException {
        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        return httpConn;
    }

    /**
     * Returns the response's lines; an error status throws IOException.
     */
    public static String[] readMultipleLinesRespone() throws IOException {
        if (httpConn == null) {
            throw new IOException("Connection is not made");
        }
        InputStream inputStream = httpConn.getInputStream();
        List<String> response = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            response.add(line);
        }
        reader.close();
        return response.toArray(new String[0]);
    }

    public static void disconnect() {
        if (httpConn != null) {
            httpConn.disconnect();
            httpConn = null;
        }
    }
}
