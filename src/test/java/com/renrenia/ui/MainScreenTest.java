/*
 * Checks the main screen after a login to the stub server. It covers the news ticker and its timer
 * thread, and the account and Wi-Fi status lines. The service switch must give the current network
 * the service's static DNS and write its old settings to WifiHistoryDb. Switching off must put
 * those settings back and drop the history row. The links and the options menu must open their
 * screens and pages. Host.start runs before each test, and Host.connectWifi and Host.mainScreen
 * set up the device and account. The helpers at the end read the switch and texts and compare a
 * network as the Wi-Fi service holds it.
 */
package com.renrenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.IpConfiguration;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.widget.Switch;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.renrenia.AppPrefs;
import com.renrenia.Host;
import com.renrenia.R;
import com.renrenia.StrongDnsClient;
import com.renrenia.WifiHistoryDb;
import com.renrenia.WifiNetworkUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void newsTickerShowsAFeedTitleUntilTheScreenCloses() throws Exception {
        Host.mainScreen("demo@example.com", "demo-pass");
        // Threads alive before the screen is built, so only timer threads this screen starts are
        // checked after destroy.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        String title = "New DNS servers in Europe";

        // the ticker's timer thread posts the first title at once
        assertEquals(title, Host.await(() -> title.equals(text(controller.get(), R.id.news)) ? title : null));
        // Destroying the screen must stop its ticker; each new Timer- thread gets five seconds to
        // end before it counts as still running.
        controller.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(5000);
                assertFalse(thread.getName() + " still ticks", thread.isAlive());
            }
        }
    }

    @Test
    public void statusShowsTheAccountAndWifiAndTheSwitchIsOnOnlyOnTheServiceDns() throws Exception {
        Host.connectWifi("HomeNet", null);
        MainScreen screen = Host.mainScreen("demo@example.com", "demo-pass");

        assertEquals("Paid till: 2027-06-30", text(screen, R.id.paid_till));
        assertEquals("Last connection: 198.51.100.7", text(screen, R.id.last_account_activity));
        // The network name keeps the quotes WifiConfiguration stores around the SSID.
        assertEquals("\"HomeNet\" (IP: 127.0.0.1)", text(screen, R.id.wifi_network));
        // A DHCP network is not on the service DNS, so the switch starts off.
        assertFalse(serviceSwitch(screen).isChecked());

        // A static network on the service DNS pair must make the switch start on after a fresh
        // login.
        Host.connectWifi("Office", Host.staticIp("192.0.2.80", 24, "192.0.2.1", "203.0.113.53", "203.0.113.54"));
        screen = Host.mainScreen("home@example.com", "home-pass");

        assertEquals("Last connection: 127.0.0.1", text(screen, R.id.last_account_activity));
        assertTrue(serviceSwitch(screen).isChecked());
    }

    @Test
    public void serviceOnUpdatesTheIpAndGivesTheNetworkTheServiceDns() throws Exception {
        WifiConfiguration network = Host.connectWifi("HomeNet", null);
        MainScreen screen = Host.mainScreen("switch@example.com", "switch-pass");

        serviceSwitch(screen).setChecked(true);
        // Idling runs the work the switch posts, so its toast and saved network can be checked.
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowToast.showedToast("Your IP has been successfully updated."));
        assertStatic(network, Host.staticIp("192.0.2.23", 22, "192.0.2.1", "203.0.113.57", "203.0.113.58"));
        HashMap history = new WifiHistoryDb(screen).getHistory("\"HomeNet\"");
        // The history row keeps the assignment the network had before switching, DHCP.
        assertEquals("DHCP", history.get("ipAssigment"));
    }

    @Test
    public void eachNetworkSwitchedOnKeepsOnlyItsOwnSettingsInHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiHistoryDb history = new WifiHistoryDb(app); // one per MainScreen, across network changes
        WifiConfiguration office = Host.connectWifi("Office", Host.staticIp("192.0.2.80", 24, "192.0.2.1", "192.0.2.53", "192.0.2.54"));
        // Office is static with its own DNS, so its row must hold its own address.
        WifiNetworkUtils.configureStaticNetwork(app, history, office, StrongDnsClient.getInstance());
        WifiConfiguration home = Host.connectWifi("HomeNet", null);
        WifiNetworkUtils.configureStaticNetwork(app, history, home, StrongDnsClient.getInstance());

        // Both networks went through one WifiHistoryDb, yet HomeNet's row must carry no address
        // from Office and a DNS1 value of its own.
        assertEquals("192.0.2.80", history.getHistory(office.SSID).get("ipAddress"));
        assertNull(history.getHistory(home.SSID).get("ipAddress"));
        assertEquals("8.8.8.8", history.getHistory(home.SSID).get("DNS1"));
    }

    @Test
    public void serviceOffPutsTheOldSettingsBackAndDropsTheHistory() throws Exception {
        WifiConfiguration home = Host.connectWifi("HomeNet", null);
        MainScreen screen = Host.mainScreen("switch@example.com", "switch-pass");
        switchOnAndOff(screen);

        // Switching off must bring DHCP back and delete the network's history row.
        assertEquals(IpConfiguration.IpAssignment.DHCP, Host.saved(home).getIpConfiguration().getIpAssignment());
        assertNull(new WifiHistoryDb(screen).getHistory(home.SSID));

        // A network with its own static settings checks that switching off restores them exactly,
        // not just DHCP.
        StaticIpConfiguration own = Host.staticIp("192.0.2.80", 25, "192.0.2.126", "192.0.2.53", "192.0.2.54");
        WifiConfiguration office = Host.connectWifi("Office", own);
        // Built directly without a new login, for the now-connected Office network.
        screen = Robolectric.setupActivity(MainScreen.class);
        switchOnAndOff(screen);

        assertStatic(office, own);
        assertNull(new WifiHistoryDb(screen).getHistory(office.SSID));
    }

    @Test
    public void linksOpenTheirScreensAndPages() throws Exception {
        MainScreen screen = Host.mainScreen("demo@example.com", "demo-pass");

        // Each click must start the named screen; Host.next fails on any other intent.
        screen.findViewById(R.id.history).performClick();
        Host.next(screen, HistoryScreen.class);
        screen.findViewById(R.id.helpIcon).performClick();
        Host.next(screen, SupportScreen.class);
        screen.findViewById(R.id.news).performClick();
        Host.next(screen, BlogFeedList.class);
        screen.findViewById(R.id.facebook).performClick();
        // Social links must start VIEW intents, which Host.openedUrl reads back.
        assertEquals("https://www.facebook.com/examplevpn", Host.openedUrl());
        screen.findViewById(R.id.twitter).performClick();
        assertEquals("https://twitter.com/examplevpn", Host.openedUrl());
    }

    @Test
    public void optionsMenuOpensNewsInformationLogsOutAndShares() throws Exception {
        MainScreen screen = Host.mainScreen("demo@example.com", "demo-pass");
        AppPrefs.saveCredentials(screen, "demo@example.com", "demo-pass");
        // A standalone ActionBarSherlock menu lets the test count the items onCreateOptionsMenu
        // adds: four.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.news));
        Host.next(screen, BlogFeedList.class);
        shadowOf(screen).clickMenuItem(R.id.informationMenu);
        Host.next(screen, InformationScreen.class);
        shadowOf(screen).clickMenuItem(R.id.menu_item_share);
        // Share goes through a chooser that wraps an ACTION_SEND intent whose text starts with the
        // app's store link.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://play.google.com/store/apps/details?id=com.strongdns"));
        // Logging out must open LoginScreen and clear the credentials saved at the top of this
        // test.
        shadowOf(screen).clickMenuItem(R.id.logoutMenu);
        Host.next(screen, LoginScreen.class);
        assertEquals(Arrays.asList("", ""), AppPrefs.loadCredentials(screen));
    }

    /**
     * Reads the network back from the Wi-Fi service, not the test's own object, and compares its
     * assignment and its whole static configuration with equals.
     */
    private static void assertStatic(WifiConfiguration network, StaticIpConfiguration expected) {
        WifiConfiguration saved = Host.saved(network);
        assertEquals(IpConfiguration.IpAssignment.STATIC, saved.getIpConfiguration().getIpAssignment());
        assertEquals(expected, saved.getStaticIpConfiguration());
    }

    /**
     * Idles only after switching on, so that step's posted work is done before switching off;
     * callers check the off step straight away.
     */
    private static void switchOnAndOff(MainScreen screen) {
        serviceSwitch(screen).setChecked(true);
        ShadowLooper.idleMainLooper();
        serviceSwitch(screen).setChecked(false);
    }

    private static Switch serviceSwitch(Activity screen) {
        return (Switch) screen.findViewById(R.id.service_switch);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
