/*
 * Static network utilities over one stored application context: a connectivity check, opening a
 * link in a browser, and a blocking HTTP GET. init must run before isOnline or openUrl, since both
 * use the stored context.
 */
package com.renrenia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    /**
     * Utility method to check Internet availability
     */
    public static Boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts as online only when an active network exists and is both available and connected.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static void openUrl(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The stored context is not an activity, so starting an activity from it needs a new task.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(browserIntent);
    }

    /**
     * Runs on the calling thread and returns the response body, or an empty string if the request
     * fails with an IOException.
     */
    public static String fetchUrl(String url) {
        String res = "";
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            res = EntityUtils.toString(entity);
        } catch (IOException ce) {
            // nop
        }
        return res;
    }


}
