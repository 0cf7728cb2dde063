/*
 * Keeps Wi-Fi settings per SSID in a SQLite table named history, so settings changed by WifiHelper
 * can be restored. saveWifiConfig reads them from a WifiConfiguration by reflection and
 * saveStaticConfig takes them as arguments; both update the SSID's row in place or insert one.
 * getHistory turns a row into the map WifiHelper.applyConfig reads, with defaults for missing
 * values. The methods share one open database, one cursor field and one ContentValues, so calls
 * must not run concurrently.
 */
package com.renrenia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class WifiHistoryDb extends SQLiteOpenHelper {

    /**
     * Opened in the constructor and kept for the object's lifetime.
     */
    private SQLiteDatabase db;

    private String selection = null;
    private String selectionArgs[] = null;
    /**
     * Set by each query and read by getColumn, so getColumn reads from the most recent query.
     */
    private Cursor c = null;

    private ContentValues values = new ContentValues();


    public WifiHistoryDb(Context context) {
        super(context, "DB", null, 1);
        // The first open of the "DB" file runs onCreate, which creates the table.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //create history table
        db.execSQL("create table history (" +
                "id integer primary key autoincrement," +
                "ssid text," +
                "ipAssigment text," +
                "ipAddress text," +
                "prefixLength integer," +
                "gatewayAddress text," +
                "dns1 text," +
                "dns2 text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }

    /**
     * Returns the named column of the current cursor row, or null with no cursor; the cursor must
     * be positioned on a row.
     */
    public String getColumn(String name) {
        if (c != null) {
            return c.getString(c.getColumnIndex(name));
        }

        return null;
    }

    public void saveWifiConfig(WifiConfiguration wifiConfig, StrongDnsClient strongDnsClient) {

        // An exception anywhere, e.g. from reflection, ends the method without writing.
        try {
            String ipAssignment = WifiHelper.getPublicFieldString(wifiConfig, "ipAssignment");
            // values is shared between calls, so columns left from the previous save must be
            // cleared.
            values.clear();
            values.put("ssid", wifiConfig.SSID);
            values.put("ipAssigment", ipAssignment);

            if (ipAssignment.equals("STATIC")) {

                ArrayList dnsList = WifiHelper.getDnsServers(wifiConfig);

                // network already uses the service DNS: the earlier saved settings stay
                if (dnsList.size() > 0) {
                    // InetAddress.toString yields "host/address", and index 1 keeps the address.
                    String dns = dnsList.get(0).toString().split("/")[1];

                    if (strongDnsClient.dns1.equals(dns)) {
                        return;
                    }
                    values.put("dns1", dns);
                }

                if (dnsList.size() > 1) {
                    String dns = dnsList.get(1).toString().split("/")[1];

                    if (strongDnsClient.dns2.equals(dns)) {
                        return;
                    }
                    values.put("dns2", dns);
                }

                ArrayList addressList = WifiHelper.getLinkAddresses(wifiConfig);
                if (addressList.size() > 0) {
                    values.put("ipAddress", addressList.get(0).toString().split("/")[0]);

                    try {
                        values.put("prefixLength", Integer.valueOf(addressList.get(0).toString().split("/")[1]));
                    } catch (Exception e) {

                    }
                }

                ArrayList routeList = WifiHelper.getRoutes(wifiConfig);

                try {
                    // Keeps the text after "-> " in the first route; no route or no arrow leaves
                    // the gateway column out.
                    values.put("gatewayAddress", routeList.get(0).toString().split("-> ")[1]);
                } catch (Exception e) {

                }
            }

            selection = "ssid = ?";
            selectionArgs = new String[]{wifiConfig.SSID};
            c = db.query("history", null, selection, selectionArgs, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    String id = getColumn("id");
                    // update writes only the columns in values, so columns not set this time, such
                    // as ipAddress for a non-STATIC network, keep their earlier stored values.
                    db.update("history", values, "id = ?", new String[]{id});
                } else {
                    db.insert("history", null, values);
                }
                c.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Works like saveWifiConfig, but the address, gateway and prefix come from the arguments and
     * the DNS servers through WifiNetworkUtils; it returns without saving when the first or second
     * server equals the client's dns1 or dns2.
     */
    public void saveStaticConfig(WifiConfiguration wifiConfig, StrongDnsClient strongDnsClient, InetAddress clientIp, InetAddress clientGateway, String ipAssignment, int prefixLength) {

        try {
            values.clear();
            values.put("ssid", wifiConfig.SSID);
            values.put("ipAssigment", ipAssignment);

            if (ipAssignment.equals("STATIC")) {

                ArrayList dnsList = WifiNetworkUtils.getDnsServers(wifiConfig);

                if (dnsList.size() > 0) {
                    String dns = dnsList.get(0).toString().split("/")[1];

                    if (strongDnsClient.dns1.equals(dns)) {
                        return;
                    }
                    values.put("dns1", dns);
                }

                if (dnsList.size() > 1) {
                    String dns = dnsList.get(1).toString().split("/")[1];

                    if (strongDnsClient.dns2.equals(dns)) {
                        return;
                    }
                    values.put("dns2", dns);
                }

                if (clientIp != null) {
                    values.put("ipAddress", clientIp.getHostAddress());
                    Log.d("DDD", "IP:" + clientIp.getHostAddress());

                    try {
                        // Stored whenever clientIp is given, whatever its value.
                        values.put("prefixLength", prefixLength);
                        Log.d("DDD", "Prefix:" + prefixLength);
                    } catch (Exception e) {

                    }
                }

                try {
                    // A null clientGateway throws here, and the catch leaves the gateway column
                    // out.
                    values.put("gatewayAddress", clientGateway.getHostAddress());
                    Log.d("DDD", "Gateway:" + clientGateway.getHostAddress());

                } catch (Exception e) {

                }
            }

            selection = "ssid = ?";
            selectionArgs = new String[]{wifiConfig.SSID};
            c = db.query("history", null, selection, selectionArgs, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    String id = getColumn("id");
                    db.update("history", values, "id = ?", new String[]{id});
                } else {
                    db.insert("history", null, values);
                }
                c.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns null when the SSID has no row; otherwise prefixLength falls back to "24" and the DNS
     * entries to fixed addresses, so applyConfig always has values for them. prefixLength comes
     * back as a string from the integer column.
     */
    public HashMap getHistory(String ssid) {
        HashMap configMap = new HashMap();

        selection = "ssid = ?";
        selectionArgs = new String[]{ssid};
        c = db.query("history", null, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {

                configMap.put("SSID", ssid);
                configMap.put("ipAssigment", getColumn("ipAssigment"));
                configMap.put("ipAddress", getColumn("ipAddress"));
                configMap.put("prefixLength", getColumn("prefixLength") == null ? "24" : getColumn("prefixLength"));
                configMap.put("gatewayAddress", getColumn("gatewayAddress"));
                configMap.put("DNS1", getColumn("dns1") == null ? "8.8.8.8" : getColumn("dns1"));
                configMap.put("DNS2", getColumn("dns2") == null ? "8.8.4.4" : getColumn("dns2"));

                return configMap;
            }
        }

        return null;
    }

    public void deleteBySsid(String ssid) {
        // Single quotes are doubled for the SQL literal, e.g. SSID a'b becomes ssid = 'a''b'.
        db.delete("history", String.format("ssid = '%s'", ssid.replaceAll("'", "''")), null);
    }

    public void deleteById(int id) {
        db.delete("history", String.format("id = %s", id), null);
    }

    /**
     * Returns the id of the first row for the SSID, or -1 when there is none.
     */
    public int findIdBySsid(String ssid) {
        selection = "ssid = ?";
        selectionArgs = new String[]{ssid};
        c = db.query("history", null, selection, selectionArgs, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex("id"));
            }
        }


        return -1;
    }

}
