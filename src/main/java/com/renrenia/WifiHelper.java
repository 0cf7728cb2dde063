/*
 * Reads and rewrites Wi-Fi network settings by reflection on WifiConfiguration's public
 * ipAssignment and linkProperties fields and on the private lists inside linkProperties.
 * applyStaticConfig first records a network's settings in WifiHistoryDb, then switches it to
 * STATIC with the client's two DNS servers, saves it through WifiManager and reconnects;
 * applyConfig later restores the recorded settings and deletes the record. isDnsMatching compares
 * a network's DNS servers with the state saved in AppPrefs.
 */
package com.renrenia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiHelper {


    public static void setIpAssignment(String assign, WifiConfiguration wifiConf)
            throws IllegalAccessException, NoSuchFieldException {


        setEnumField(wifiConf, assign, "ipAssignment");


    }

    public static String getPublicFieldString(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
        // Throws NullPointerException when the field holds null.
        return obj.getClass().getField(name).get(obj).toString();
    }

    @SuppressWarnings("unchecked")
    public static void setLinkAddress(InetAddress inetAddr, int prefixLength, WifiConfiguration wifiConf)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // getField throws NoSuchFieldException if the config has no public linkProperties; a null
        // value makes the method a no-op.
        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null) return;

        Class laClass = Class.forName("android.net.LinkAddress");
        // Builds a LinkAddress from the address and prefix length through its public (InetAddress,
        // int) constructor; NoSuchMethodException follows if that constructor is absent.
        Constructor laConstructor = laClass.getConstructor(new Class[]{InetAddress.class, int.class});
        Object linkAddress = laConstructor.newInstance(inetAddr, prefixLength);

        ArrayList mLinkAddresses = (ArrayList) getDeclaredField(linkProperties, "mLinkAddresses");
        // Cleared first, so the network ends up with exactly this one address.
        mLinkAddresses.clear();
        mLinkAddresses.add(linkAddress);
    }

    @SuppressWarnings("unchecked")
    public static void setRoute(InetAddress gateway, WifiConfiguration wifiConf)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null) return;

        Class routeInfoClass = Class.forName("android.net.RouteInfo");
        Constructor routeInfoConstructor = routeInfoClass.getConstructor(new Class[]{InetAddress.class});
        Object routeInfo = routeInfoConstructor.newInstance(gateway);

        ArrayList mRoutes = (ArrayList) getDeclaredField(linkProperties, "mRoutes");
        // Replaces every route with a single one through the gateway.
        mRoutes.clear();
        mRoutes.add(routeInfo);
    }

    @SuppressWarnings("unchecked")
    public static void setDnsServers(InetAddress dns1, InetAddress dns2, WifiConfiguration wifiConf)
            throws IllegalAccessException, NoSuchFieldException {
        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null) return;

        ArrayList mDnses = (ArrayList) getDeclaredField(linkProperties, "mDnses");
        // Leaves exactly two entries, dns1 before dns2; readers such as isDnsMatching take index 0
        // as the first server.
        mDnses.clear();
        mDnses.add(dns1);
        mDnses.add(dns2);
    }

    /**
     * Returns the list object held by linkProperties, not a copy, so changes to it change the
     * config, or null when linkProperties is null; getRoutes and getDnsServers work the same way.
     */
    public static ArrayList getLinkAddresses(WifiConfiguration wifiConf)
            throws IllegalAccessException, NoSuchFieldException {
        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null)
            return null;
        return (ArrayList) getDeclaredField(linkProperties, "mLinkAddresses");
    }

    public static ArrayList getRoutes(WifiConfiguration wifiConf)
            throws IllegalAccessException, NoSuchFieldException {
        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null)
            return null;
        return (ArrayList) getDeclaredField(linkProperties, "mRoutes");
    }

    public static ArrayList getDnsServers(WifiConfiguration wifiConf)
            throws IllegalAccessException, NoSuchFieldException {
        Object linkProperties = getPublicField(wifiConf, "linkProperties");
        if (linkProperties == null)
            return null;
        return (ArrayList) getDeclaredField(linkProperties, "mDnses");
    }


    public static Object getPublicField(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
        // getField also finds inherited fields, but only public ones.
        return obj.getClass().getField(name).get(obj);
    }

    public static Object getDeclaredField(Object obj, String name)
            throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField sees private fields, but only those declared by the object's own class;
        // setAccessible lifts the access check.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    public static void setEnumField(Object obj, String value, String name)
            throws IllegalAccessException, NoSuchFieldException {

        Field f = obj.getClass().getField(name);
        f.set(obj, Enum.valueOf((Class<Enum>) f.getType(), value));
    }

    /**
     * Returns the saved configuration whose networkId equals that of the current Wi-Fi connection,
     * or null when Wi-Fi is not connected, the SSID is empty or no saved entry matches.
     */
    public static WifiConfiguration getConnectedConfig(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected()) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null) {
                String name = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(name)) {
                    List<WifiConfiguration> configs = wifiMan.getConfiguredNetworks();

                    if (configs != null) {
                        for (WifiConfiguration config : configs) {

                            if (config.networkId == wifiInfo.getNetworkId()) {
                                return config;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public static WifiConfiguration findConfigBySsid(Context context, String ssid) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiMan.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }

        for (WifiConfiguration config : configs) {

            // Exact, case-sensitive match against the stored SSID text, so the caller must pass it
            // in the same form the config holds, quotes included if any.
            if (config.SSID.equals(ssid)) {

                return config;
            }
        }

        return null;
    }

    public static List getConfiguredNetworks(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        return wifiMan.getConfiguredNetworks();
    }

    public static boolean isDnsMatching(Context context, WifiConfiguration config) throws IllegalAccessException, NoSuchFieldException {

        // Lollipop and later read the servers through WifiNetworkUtils; older releases read
        // linkProperties here.
        ArrayList dnsServers = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? WifiNetworkUtils.getDnsServers(config) : WifiHelper.getDnsServers(config);

        if (dnsServers != null) {
            try {
                ArrayList data = AppPrefs.loadDnsState(context);
                // On Lollipop and later, the IP assignment must also be STATIC, as in MainScreen.refreshStatus.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !WifiNetworkUtils.getIpAssignment(config).equals("STATIC")) return false;

                String dns1 = dnsServers.get(0).toString().split("/")[1];
                String dns2 = dnsServers.get(1).toString().split("/")[1];

                // True only when both servers equal the saved DNS1 and DNS2 and the saved
                // currentIp equals serviceIp, in the index order of AppPrefs.loadDnsState.
                if (dns1.equals(data.get(0)) && dns2.equals(data.get(1))) {
                    if (data.get(2).equals(data.get(3))) {
                        return true;
                    }

                }
            } catch (Exception e) {

            }

        }

        return false;
    }

    public static boolean applyStaticConfig(Context context, WifiHistoryDb wifiHistoryDb, WifiConfiguration config, StrongDnsClient strongDnsClient) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The settings are recorded before they are changed, so applyConfig can restore them
        // later; saveWifiConfig skips recording when a STATIC network already carries a client DNS
        // server.
        wifiHistoryDb.saveWifiConfig(config, strongDnsClient);

        try {

            WifiHelper.setIpAssignment("STATIC", config);

            WifiHelper.setDnsServers(InetAddress.getByName(strongDnsClient.dns1), InetAddress.getByName(strongDnsClient.dns2), config);

            // updateNetwork returns -1 when the system rejects the change.
            int netId = wifiMan.updateNetwork(config);

            if (netId == -1) {
                return false;
            } else {

                wifiMan.disconnect();
                wifiMan.reconnect();

                try {
                    // Reads back the same config object written above, so this checks the
                    // reflective writes, not the live connection.
                    ArrayList dnsServers = WifiHelper.getDnsServers(config);

                    if (dnsServers != null) {

                        String dns1 = dnsServers.get(0).toString().split("/")[1];
                        String dns2 = dnsServers.get(1).toString().split("/")[1];

                        if (dns1.equals(strongDnsClient.dns1) && dns2.equals(strongDnsClient.dns2)) {

                            return true;
                        }
                    }
                } catch (Exception e) {
                    return false;
                }

                return false;
            }
        } catch (Exception e) {
            Log.d("NetShield", "Can't update network configuration. " + Log.getStackTraceString(e));
            return false;
        }
    }

    public static boolean applyConfig(Context context, WifiHistoryDb wifiHistoryDb, WifiConfiguration config) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Restores what saveWifiConfig or saveStaticConfig recorded under this SSID; with no
        // record history is null, the first get throws and the catch returns false.
        HashMap history = wifiHistoryDb.getHistory(config.SSID);
        try {

            // The map keys, "ipAssigment" included, must match those WifiHistoryDb.getHistory
            // puts.
            if (((String) history.get("ipAssigment")).equals("STATIC")) {
                WifiHelper.setIpAssignment("STATIC", config);
                if(history.get("ipAddress") != null) {
                    // prefixLength is never null here, since getHistory falls back to "24".
                    WifiHelper.setLinkAddress(InetAddress.getByName((String) history.get("ipAddress")), Integer.parseInt((String) history.get("prefixLength")), config);
                }

                if(history.get("gatewayAddress") != null) {
                    WifiHelper.setRoute(InetAddress.getByName((String) history.get("gatewayAddress")), config);
                }

                // DNS1 and DNS2 also come with defaults from getHistory when none were recorded.
                WifiHelper.setDnsServers(InetAddress.getByName((String) history.get("DNS1")), InetAddress.getByName((String) history.get("DNS2")), config);
            } else {
                // A non-STATIC assignment is restored by name alone; Enum.valueOf throws for a
                // name the enum lacks.
                WifiHelper.setIpAssignment((String) history.get("ipAssigment"), config);
            }

        } catch (Exception e) {
            Log.d("NetShield", "Can't update network configuration. " + Log.getStackTraceString(e));
            return false;
        }

        int netId = wifiMan.updateNetwork(config);
        if (netId == -1) {
            return false;
        } else {

            wifiMan.disconnect();
            wifiMan.reconnect();

            // The record is deleted only after a successful update, so a failed restore can be
            // retried.
            wifiHistoryDb.deleteBySsid(config.SSID);

            return true;
        }
    }
}
