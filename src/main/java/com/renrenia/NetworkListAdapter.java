/*
 * List adapter over saved networks that can also undo one. removeNetwork restores the matching
 * Wi-Fi configuration and, only if that succeeds, deletes its history row and drops it from the
 * list.
 */
package com.renrenia;

import android.app.Activity;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.List;

public class NetworkListAdapter extends ArrayAdapter {
    Activity activity;
    List networks;

    public NetworkListAdapter(Activity context, int textViewResourceId, List networkList) {
        super(context, textViewResourceId, networkList);
        this.activity = context;
        this.networks = networkList;
    }

    public void removeNetwork(SavedNetwork savedNetwork, WifiHistoryDb db) {
        WifiConfiguration config = WifiHelper.findConfigBySsid(activity, savedNetwork.getSsid());
        if (config != null) {
            // Lollipop and newer go through WifiNetworkUtils; older versions go through
            // WifiHelper.applyConfig.
            boolean restored = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? WifiNetworkUtils.restoreNetwork(activity, db, config) : WifiHelper.applyConfig(activity, db, config);
            if (restored) {
                db.deleteById(savedNetwork.getId());
                this.networks.remove(savedNetwork);
            }
        }
        // Called in every case, so the list redraws even when nothing was removed.
        notifyDataSetChanged();
    }
}
