/*
 * Reads and rewrites the IP settings of a saved Wi-Fi network through reflection on hidden
 * platform members such as getStaticIpConfiguration, setIpAssignment and the fields of
 * StaticIpConfiguration. configureStaticNetwork takes the current address, gateway and prefix from
 * the static configuration or, failing that, from DHCP. It records them with the assignment name
 * in WifiHistoryDb, switches the network to static settings using the session's two DNS servers,
 * and reconnects. restoreNetwork reads that record back by SSID, reapplies either the static
 * values or the saved assignment name, and deletes the record. The private reflection helpers
 * serve both paths.
 */
package com.renrenia;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

public class WifiNetworkUtils {

    /**
     * IPV4 only
     *
     * @param addr int
     * @return InetAddress
     */
    public static InetAddress intToAddress(int addr) {
        // The lowest byte becomes the first octet, so 0x0101A8C0 gives bytes C0, A8, 01, 01, which
        // is 192.168.1.1.
        byte[] buffer = new byte[4];

        buffer[0] = (byte) (addr & 0xff);
        buffer[1] = (byte) ((addr >> 8) & 0xff);
        buffer[2] = (byte) ((addr >> 16) & 0xff);
        buffer[3] = (byte) ((addr >> 24) & 0xff);

        try {
            return InetAddress.getByAddress(buffer);
        } catch (UnknownHostException e) {
            // getByAddress throws only for an illegal array length, and the buffer here always has
            // four bytes.
            throw new AssertionError();
        }
    }

    /**
     * Builds an object with a class name and no arguments
     **/
    private static Object createInstance(String className) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        return createInstance(className, new Class[]{}, new Object[]{});
    }

    /**
     * Builds an object with a class name and constructor arguments
     **/
    private static Object createInstance(String className, Class[] params, Object[] args) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // getConstructor matches only public constructors with exactly these parameter types, so
        // primitive parameters must be passed as int.class and not Integer.class.
        return Class.forName(className).getConstructor(params).newInstance(args);
    }

    /**
     * Returns a class enum member
     **/
    private static Object enumValue(String className, String value) throws ClassNotFoundException {
        // The raw cast lets Enum.valueOf take a class known only by name; an unknown constant name
        // throws IllegalArgumentException.
        return Enum.valueOf((Class<Enum>) Class.forName(className), value);
    }

    /**
     * Sets a field to a given value
     **/
    private static void setField(Object object, String name, Object value) throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones, and with no setAccessible call the field must already be reachable from here.
        Field f = object.getClass().getDeclaredField(name);
        f.set(object, value);
    }

    /**
     * Retrieves an object field
     **/
    private static Object getFieldAs(Object object, String name, Class type) throws IllegalAccessException, NoSuchFieldException {
        Field f = object.getClass().getDeclaredField(name);
        // type.cast throws ClassCastException when the stored value is not of the requested type;
        // a null value passes through.
        return type.cast(f.get(object));
    }

    /*
     * Returns a private field
     */
    public static Object getField(Object object, String name) throws
            IllegalAccessException, NoSuchFieldException {
        Field f = object.getClass().getDeclaredField(name);
        // Unlike setField and getFieldAs, this lifts the access check, so non-public fields can be
        // read.
        f.setAccessible(true);
        return f.get(object);
    }

    /**
     * Invokes a method without arguments
     **/
    private static Object invokeNoArgMethod(Object object, String name) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // The method must be declared on the runtime class itself; a method inherited from a
        // superclass is not found here.
        Method method = object.getClass().getDeclaredMethod(name);
        return method.invoke(object);
    }

    /**
     * Invokes a method with arguments
     **/
    private static void invokeMethod(Object object, String name, String[] classNames, Object[] args) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] c = new Class[classNames.length];

        for (int i = 0; i < classNames.length; i++) {
            // Each parameter type is loaded by name, so primitive types cannot be given;
            // classNames and args must match in length and order.
            c[i] = Class.forName(classNames[i]);
        }

        Method method = object.getClass().getDeclaredMethod(name, c);
        method.invoke(object, args);
    }

    /**
     * Returns the DNS servers of the static IP configuration, or null if unavailable.
     **/
    public static ArrayList getDnsServers(WifiConfiguration wifiConfig){
        // Any failure, including a network with no static configuration, gives null, and callers
        // must check for it.
        try {
            Object staticConfiguration = invokeNoArgMethod(wifiConfig, "getStaticIpConfiguration");
            return  (ArrayList) getField(staticConfiguration, "dnsServers");
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns the address of the static IP configuration.
     **/
    public static InetAddress getStaticIpAddress(WifiConfiguration wifiConfig) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            // A network without a static configuration makes this invoke return null, and getField
            // then throws NullPointerException; configureStaticNetwork relies on catching it.
            Object staticConfiguration = invokeNoArgMethod(wifiConfig, "getStaticIpConfiguration");
            return ((LinkAddress) getField(staticConfiguration, "ipAddress")).getAddress();
    }

    /**
     * Returns the prefix length of the static IP configuration.
     **/
    public static int getPrefixLength(WifiConfiguration wifiConfig) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Object staticConfiguration = invokeNoArgMethod(wifiConfig, "getStaticIpConfiguration");
            return ((LinkAddress) getField(staticConfiguration, "ipAddress")).getPrefixLength();
    }

    /**
     * Returns the name of the current IP assignment.
     **/
    public static String getIpAssignment(WifiConfiguration wifiConfig) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            // getMethod also searches public inherited methods, unlike invokeNoArgMethod.
            Method getIpConfiguration = wifiConfig.getClass().getMethod("getIpConfiguration");
            Object ipConfiguration = getIpConfiguration.invoke(wifiConfig);
            Object ipAssignment = invokeNoArgMethod(ipConfiguration, "getIpAssignment");
            // restoreNetwork later compares this text with "STATIC" and passes it back to
            // Enum.valueOf, so it must be the constant's name.
            return ipAssignment.toString();
    }

    /**
     * Returns the gateway of the static IP configuration.
     **/
    public static InetAddress getGatewayAddress(WifiConfiguration wifiConfig) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Object staticConfiguration = invokeNoArgMethod(wifiConfig, "getStaticIpConfiguration");
            return (InetAddress) getField(staticConfiguration, "gateway");
    }

    /**
     * Sets the assignment to STATIC, builds a new StaticIpConfiguration with the address and
     * prefix, the gateway and the DNS list, attaches it to config and pushes it to the
     * WifiManager. The result is the network id from updateNetwork, or -1 on failure.
     */
    private static int applyStaticIp(WifiManager wifiManager, WifiConfiguration config, InetAddress ip, int prefix, InetAddress gateway, InetAddress[] dns)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {

        Object ipAssignment = enumValue("android.net.IpConfiguration$IpAssignment", "STATIC");
        invokeMethod(config, "setIpAssignment", new String[]{"android.net.IpConfiguration$IpAssignment"},
                new Object[]{ipAssignment});

        Object staticIpConfig = createInstance("android.net.StaticIpConfiguration");

        Object linkAddress = createInstance("android.net.LinkAddress", new Class[]{InetAddress.class, int.class},
                new Object[]{ip, prefix});

        setField(staticIpConfig, "ipAddress", linkAddress);
        setField(staticIpConfig, "gateway", gateway);
        ((ArrayList) getFieldAs(staticIpConfig, "dnsServers", ArrayList.class)).clear();
        // Servers are added in array order, so index 0 is the primary server;
        // configureStaticNetwork relies on that order when it checks the result.
        for (int i = 0; i < dns.length; i++)
            ((ArrayList) getFieldAs(staticIpConfig, "dnsServers", ArrayList.class)).add(dns[i]);

        invokeMethod(config, "setStaticIpConfiguration", new String[]{"android.net.StaticIpConfiguration"},
                new Object[]{staticIpConfig});

        return wifiManager.updateNetwork(config);
    }

    /**
     * Changes only the assignment type; any static configuration already attached to config stays
     * in place.
     */
    private static int applyIpAssignment(WifiManager wifiManager, WifiConfiguration config, String assignmentName)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {

        Object ipAssignment = enumValue("android.net.IpConfiguration$IpAssignment", assignmentName);
        invokeMethod(config, "setIpAssignment", new String[]{"android.net.IpConfiguration$IpAssignment"},
                new Object[]{ipAssignment});

        return wifiManager.updateNetwork(config);
    }

    /**
     * Returns true only if updateNetwork succeeds and the DNS list read back from wifiConfig holds
     * session.dns1 and session.dns2 in that order. An exception, a -1 result, or a missing or
     * different list gives false.
     */
    public static boolean configureStaticNetwork(Context ctx, WifiHistoryDb networkStore, WifiConfiguration wifiConfig, StrongDnsClient session) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        InetAddress staticIp = null;
        InetAddress staticGateway = null;
        // Fallback prefix, used when neither the static configuration nor DHCP provides one.
        int staticPrefixLen = 24;

        try {
            // Only NullPointerException is caught here, which a network without static settings
            // raises; other reflection errors reach the outer catch and return false.
            try {
                staticIp = getStaticIpAddress(wifiConfig);
                staticGateway = getGatewayAddress(wifiConfig);
                staticPrefixLen = getPrefixLength(wifiConfig);
            } catch (NullPointerException e) {
                // wifi not static
            }


            if (staticIp == null || staticGateway == null) {
                // If the DHCP read fails, the nulls stay and are passed on as they are.
                try {
                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

                    staticIp = intToAddress(dhcpInfo.ipAddress);
                    staticPrefixLen = Integer.bitCount(dhcpInfo.netmask);
                    staticGateway = intToAddress(dhcpInfo.gateway);
                } catch (Exception e) {
                    // ok
                }
            }

            // The assignment is read and stored before applyStaticIp switches it to STATIC, so
            // restoreNetwork can put back the earlier mode.
            String ipAssignment = getIpAssignment(wifiConfig);
            networkStore.saveStaticConfig(wifiConfig, session, staticIp, staticGateway, ipAssignment, staticPrefixLen);

            // getByName with a literal address only parses it and does no lookup.
            int res = applyStaticIp(wifiManager, wifiConfig, staticIp, staticPrefixLen, staticGateway, new InetAddress[]{
                    InetAddress.getByName(session.dns1),
                    InetAddress.getByName(session.dns2)
            });
            if (res == -1) {
                return false;
            }
            //Success
            wifiManager.saveConfiguration();
            // Disconnecting and then reconnecting makes the interface rejoin with the new
            // settings.
            wifiManager.disconnect();
            wifiManager.reconnect();
            boolean ret = false;
            try {
                // Check that the configured DNS servers were applied
                ArrayList dnsList = WifiNetworkUtils.getDnsServers(wifiConfig);

                String primaryDns = "", secondaryDns = "";
                if (dnsList != null) {
                    primaryDns = dnsList.get(0).toString().split("/")[1];
                    secondaryDns = dnsList.get(1).toString().split("/")[1];
                    if (primaryDns.equals(session.dns1) &&
                            secondaryDns.equals(session.dns2))
                    ret = true;
                    else
                    ret = false;
                }
            } catch (Exception ex) {
                // ignored
            }
            return ret;

        } catch (Exception e) {
            Log.d("StrongDNS", "Can't update network configuration. " + Log.getStackTraceString(e));
            return false;
        }
    }

        /**
         * Restores parameters for selected network.
         */
    public static boolean restoreNetwork(Context ctx, WifiHistoryDb networkStore, WifiConfiguration wifiConfig) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // The record is keyed by the SSID as stored in the configuration, quotes included.
        HashMap networkDetails = networkStore.getHistory(wifiConfig.SSID);

        try {
            // A missing record or a missing "ipAssigment" key throws NullPointerException inside
            // the try and leads to false.
            if (((String) networkDetails.get("ipAssigment")).equals("STATIC")) {
                applyStaticIp(wifiManager, wifiConfig,
                        InetAddress.getByName((String) networkDetails.get("ipAddress")),
                        Integer.parseInt((String) networkDetails.get("prefixLength")),
                        InetAddress.getByName((String) networkDetails.get("gatewayAddress")),
                        new InetAddress[]{
                                InetAddress.getByName((String) networkDetails.get("DNS1")),
                                InetAddress.getByName((String) networkDetails.get("DNS2"))
                        });
            } else {
                applyIpAssignment(wifiManager, wifiConfig, (String) networkDetails.get("ipAssigment"));
            }
        } catch (Exception e) {
            Log.d("StrongDNS", "Can't update network configuration. " + Log.getStackTraceString(e));
            return false;
        }

        // When this returns -1 the history record is kept, so a later restore can be tried again.
        int result = wifiManager.updateNetwork(wifiConfig);
        if (result != -1) {
            wifiManager.disconnect();
            wifiManager.reconnect();
            // The record is deleted only after the network was updated, so the saved settings are
            // used once.
            networkStore.deleteBySsid(wifiConfig.SSID);
            return true;
        }
        return false;
    }

}
