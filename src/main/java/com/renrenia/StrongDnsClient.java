/*
 * Holds the session state shared by the tasks and Wi-Fi helpers as one lazily created instance,
 * and sends GET requests to the service API. login and updateIp start LoginTask and IpUpdateTask,
 * which fill dns1, dns2, the IPs, status, hashUpdater and serviceEnd from the replies; WifiHelper
 * reads dns1 and dns2 when applying them to a network.
 */
package com.renrenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.renrenia.ui.LoginScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StrongDnsClient {

    private static StrongDnsClient instance = null;
    public String dns1 = "203.0.113.1";
    public String dns2 = "203.0.113.2";
    public String serviceIp = "0.0.0.0";
    public String currentIp = "0.0.0.0";
    public String hashUpdater = null;
    public String serviceEnd = null;
    public int serviceStatus = 0;
    /**
     * 0 when getInstance created the object, 1 on every later call.
     */
    public int reusedFlag = 0;

    private StrongDnsClient() {

    }

    public static StrongDnsClient getInstance() {


        if (instance == null) {
            instance = new StrongDnsClient();
            instance.reusedFlag = 0;
        } else {
            instance.reusedFlag = 1;
        }

        return instance;
    }

    public String callApi(String endpoint) {

        // The base URL can be overridden with the renrenia.api.url system property; endpoint is
        // appended as given, so callers must encode its parts.
        HttpGet httpRequest = new HttpGet(System.getProperty("renrenia.api.url", "https://netshield.example/api/") + endpoint);
        String useragent = String.format("NetShieldAndroid/NetShield-%s/%s", StrongDNSApplication.getAppVersion(), Build.VERSION.RELEASE);

        httpRequest.setHeader("User-Agent", useragent);

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse;

        try {
            httpResponse = httpClient.execute(httpRequest);

            // Only a 200 reply yields a body; any other status or an IOException returns null,
            // which both tasks treat as failure.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                InputStream instream = httpResponse.getEntity().getContent();

                byte[] buffer = new byte[512];
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();

                int n;

                while ((n = instream.read(buffer)) != -1) {
                    ostream.write(buffer, 0, n);
                }

                // Decoded with the platform default charset, UTF-8 on Android.
                return new String(ostream.toByteArray());
            }
        } catch (IOException e) {
            Log.d("NetShield", String.valueOf(e.getMessage()));
        }

        return null;
    }

    public void login(Activity parent, String email, String password, Boolean storeCreds) {

        if (NetworkHelper.isOnline()) {
            // parent must implement ProgressCallback, or this cast throws.
            LoginTask loginTask = new LoginTask(this, parent, (ProgressCallback) parent);
            // The flag travels as "true" or "false", which LoginTask compares with "true".
            loginTask.execute(email, password, storeCreds.toString());
        } else {
            Toast.makeText(parent, R.string.login_err_no_network, Toast.LENGTH_LONG).show();
        }
    }

    public void updateIp(Activity parent) {

        if (NetworkHelper.isOnline()) {
            IpUpdateTask updateIpTask = new IpUpdateTask(this, parent, (ProgressCallback) parent);
            // hashUpdater is set by a successful login.
            updateIpTask.execute(hashUpdater);
        } else {
            Toast.makeText(parent, R.string.login_err_no_network, Toast.LENGTH_LONG).show();
        }
    }

    public void logout(Activity parent) {
        // Only the saved credentials are cleared; the shared instance keeps its fields.
        AppPrefs.clearCredentials(parent);
        Intent i = new Intent(parent, LoginScreen.class);

        parent.startActivity(i);
    }
}
