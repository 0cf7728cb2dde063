/*
 * Signs in off the UI thread: it sends the email and password to the auth endpoint, fills the
 * shared StrongDnsClient from the JSON reply and optionally saves the credentials. onLoginResult
 * then opens MainScreen after a success or shows a toast. The result string carries the outcome:
 * "success", "failed" for rejected credentials, the raw body for a server error, or null for no
 * response or an unreadable reply.
 */
package com.renrenia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.renrenia.ui.MainScreen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

class LoginTask extends AsyncTask<String, Integer, String> {

    private StrongDnsClient client;
    private Activity activity;
    private ProgressCallback listener;
    private String response;

    public LoginTask(StrongDnsClient client, Activity activity, ProgressCallback listener) {
        this.client = client;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;

        try {
            // params holds email, password, then "true" or "false" from StrongDnsClient.login;
            // each credential is URL-encoded as its own path segment.
            String endPoint = String.format("auth/%s/%s/",
                    URLEncoder.encode(params[0], "UTF-8"),
                    URLEncoder.encode(params[1], "UTF-8")
            );

            response = client.callApi(endPoint);

            if (response == null) {
                result = null;
            } else if (response.matches("(.*)Internal Server Error(.*)")) {
                // The body itself is returned; onLoginResult shows the generic message for it
                // since it is neither "success" nor "failed".
                result = response;
            } else {

                try {
                    JSONObject parser = new JSONObject(response);

                    if (parser.getInt("login") != 0) {
                        client.dns1 = parser.getString("dns1");
                        client.dns2 = parser.getString("dns2");
                        client.serviceStatus = parser.getInt("c_service_status");
                        client.serviceIp = parser.getString("c_ip");
                        client.currentIp = parser.getString("current_ip");
                        client.hashUpdater = parser.getString("c_hash_updater");
                        client.serviceEnd = parser.getString("c_service_end");
                    } else {
                        return "failed";
                    }

                } catch (Exception e) {

                    Log.d("NetShield", "Error parsing data " + e.toString());
                    // result is still null here, so a reply that is not JSON or lacks a key ends
                    // with the generic message.
                    return result;
                }

                // Credentials are saved only after the server accepted them, and the synchronous
                // commit runs here on the background thread.
                if (params[2].equals("true")) {
                    AppPrefs.saveCredentials(activity, params[0], params[1]);
                }
                result = "success";
            }

        } catch (UnsupportedEncodingException e) {
            Log.d("NetShield", "Error URL encoding " + e.toString());
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        listener.onComplete();
        LoadingDialog.show(activity, false);
    }

    @Override
    protected void onPostExecute(String result) {
        onLoginResult(result);
    }

    protected void onLoginResult(String result) {
        LoadingDialog.dismiss();
        // Called before the result is checked, for every outcome.
        listener.onProgress(1);

        if (result != null) {
            if (result.equals("success")) {
                AppPrefs.saveDnsState(activity, client.dns1, client.dns2, client.currentIp, client.serviceIp);

                Intent i = new Intent(activity, MainScreen.class);
                activity.startActivity(i);
            } else {
                String message = "An unknown issue occurred.";

                // "failed" holds no regex metacharacters, so this matches exactly that string.
                if (result.matches("failed")) {
                    message = "The email or password entered is invalid.";
                }

                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "An unknown issue occurred.", Toast.LENGTH_LONG).show();
        }
    }
}
