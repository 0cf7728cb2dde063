/*
 * Runs the IP update call off the UI thread, copies the returned service status and IPs into the
 * shared StrongDnsClient, then on the UI thread saves the DNS state and shows a toast. The
 * background step reduces the outcome to "success" or "failed", which onUpdateResult branches on.
 */
package com.renrenia;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

class IpUpdateTask extends AsyncTask<String, Integer, String> {

    private StrongDnsClient client;
    private Activity activity;
    private ProgressCallback listener;
    private String response;

    public IpUpdateTask(StrongDnsClient client, Activity activity, ProgressCallback listener) {
        this.client = client;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {

        String result;

        try {
            // params[0] is the client's hashUpdater, URL-encoded so it stays one path segment.
            String endPoint = String.format("ipupdater/%s", URLEncoder.encode(params[0], "UTF-8"));

            response = client.callApi(endPoint);

            if (response == null) {
                result = "failed";
            } else if (response.matches("(.*)Internal Server Error(.*)")) {
                result = "failed";
            } else {

                try {
                    JSONObject parser = new JSONObject(response);

                    // A zero ip_updated, a missing key or a body that is not JSON all give
                    // "failed".
                    if (parser.getInt("ip_updated") != 0) {
                        client.serviceStatus = parser.getInt("c_service_status");
                        client.currentIp = parser.getString("current_ip");
                        client.serviceIp = parser.getString("c_ip");
                    } else {
                        return "failed";
                    }

                } catch (Exception e) {

                    Log.d("NetShield", "Error parsing data " + e.toString());
                    return "failed";
                }

                result = "success";
            }

        } catch (UnsupportedEncodingException e) {
            Log.d("NetShield", "Error URL encoding " + e.toString());
            result = "failed";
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
        onUpdateResult(result);
    }

    protected void onUpdateResult(String result) {
        LoadingDialog.dismiss();
        if (result.equals("success")) {
            // Persists dns1 and dns2 as they already stand in the client, together with the IPs
            // just updated.
            AppPrefs.saveDnsState(activity, client.dns1, client.dns2, client.currentIp, client.serviceIp);

            Toast.makeText(activity, "Your IP has been successfully updated.", Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(activity, "Something went wrong. Ip is not updated.", Toast.LENGTH_LONG).show();
        }

        // Runs on both outcomes; 2 marks this task where LoginTask passes 1.
        listener.onProgress(2);
    }
}
