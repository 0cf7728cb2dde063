package com.renrenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.renrenia.ui.LoginScreen;
import com.renrenia.ui.MainScreen;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.StubServer;

/** Does the device's and the servers' part for tests and the start: Wi-Fi, the stubs/ server. */
public final class Host {
    private static StubServer server;

    /** Starts the stubs/ server once, points the app at it and runs AsyncTasks in place. */
    public static void start() throws IOException {
        if (server == null) {
            server = new StubServer(0);
            String base = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("renrenia.api.url", base + "api/");
            System.setProperty("renrenia.feed.url", base + "feed/");
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Adds a saved network with this SSID, DHCP where staticIp is null, and connects the Wi-Fi to it. */
    public static WifiConfiguration connectWifi(String ssid, StaticIpConfiguration staticIp) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = wifi();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.setIpAssignment(staticIp == null ? IpConfiguration.IpAssignment.DHCP : IpConfiguration.IpAssignment.STATIC);
        config.setStaticIpConfiguration(staticIp);
        config.networkId = wifi.addNetwork(config);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(config.networkId);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = address(192, 0, 2, 23);
        dhcp.gateway = address(192, 0, 2, 1);
        dhcp.netmask = address(255, 255, 252, 0);
        shadowOf(wifi).setDhcpInfo(dhcp);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return config;
    }

    public static StaticIpConfiguration staticIp(String ip, int prefix, String gateway, String dns1, String dns2) throws IOException {
        return new StaticIpConfiguration.Builder()
                .setIpAddress(new LinkAddress(InetAddress.getByName(ip), prefix))
                .setGateway(InetAddress.getByName(gateway))
                .setDnsServers(Arrays.asList(InetAddress.getByName(dns1), InetAddress.getByName(dns2)))
                .build();
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The network as the Wi-Fi service holds it now. */
    public static WifiConfiguration saved(WifiConfiguration config) {
        return shadowOf(wifi()).getWifiConfiguration(config.networkId);
    }

    /** An IPv4 address as DhcpInfo holds it, first octet in the low byte. */
    public static int address(int a, int b, int c, int d) {
        return a | b << 8 | c << 16 | d << 24;
    }

    /** Types the credentials into the login screen and presses buttonLogin. */
    public static void logIn(Activity loginScreen, String email, String password) {
        ((EditText) loginScreen.findViewById(R.id.editLogin)).setText(email);
        ((EditText) loginScreen.findViewById(R.id.editPassword)).setText(password);
        loginScreen.findViewById(R.id.buttonLogin).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in to the stubs/ server's account from LoginScreen and opens MainScreen. */
    public static MainScreen mainScreen(String email, String password) {
        LoginScreen login = Robolectric.setupActivity(LoginScreen.class);
        logIn(login, email, password);
        return next(login, MainScreen.class);
    }

    /** Waits up to 15 s, running the main looper, for a background thread's result: the first non-null answer. */
    public static <T> T await(Callable<T> check) throws Exception {
        T result = null;
        for (int i = 0; i < 750 && result == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            result = check.call();
        }
        return result;
    }

    /** The address of the VIEW intent that the app started last through NetworkHelper.openUrl. */
    public static String openedUrl() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            throw new AssertionError("expected a VIEW intent, got " + intent);
        }
        return intent.getDataString();
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
