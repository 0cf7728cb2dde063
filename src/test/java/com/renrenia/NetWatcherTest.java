/*
 * Checks that a receiver of connectivity broadcasts keeps notification 1 in step with the Wi-Fi
 * setup and the saved DNS state. Each step changes the state, sends CONNECTIVITY_ACTION and idles
 * the main looper, then reads the notification. The notification must be posted and ongoing while
 * the static network uses the saved DNS pair and the last two saved values agree. It must be
 * cancelled when only the fourth value differs, come back when that value is restored, and go away
 * once the network's assignment is DHCP.
 */
package com.renrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NetWatcherTest {

    @Test
    public void notifiesWhileTheWifiUsesTheServiceDnsOnStaticAndCancelsOtherwise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A static network whose two DNS servers are the first two values saved on the next line.
        WifiConfiguration config = Host.connectWifi("Office", Host.staticIp("192.0.2.80", 24, "192.0.2.1", "203.0.113.53", "203.0.113.54"));
        AppPrefs.saveDnsState(app, "203.0.113.53", "203.0.113.54", "127.0.0.1", "127.0.0.1");

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the broadcast reach its receiver before the notification is read.
        ShadowLooper.idleMainLooper();

        Notification running = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.service_running), shadowOf(running).getContentText());
        // FLAG_ONGOING_EVENT must be set, so the notice cannot be swiped away.
        assertNotEquals(0, running.flags & Notification.FLAG_ONGOING_EVENT);

        // Only the fourth value changes, so it no longer equals the third; that alone must cancel
        // notification 1.
        AppPrefs.saveDnsState(app, "203.0.113.53", "203.0.113.54", "127.0.0.1", "198.51.100.7");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(notifications).getNotification(1));

        // Restoring the state posts it again, showing the receiver decides afresh on each
        // broadcast.
        AppPrefs.saveDnsState(app, "203.0.113.53", "203.0.113.54", "127.0.0.1", "127.0.0.1");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(notifications).getNotification(1));

        // As restoreNetwork leaves it: DHCP, the static configuration still holding the service DNS.
        config.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        // updateNetwork stores the changed assignment in the Wi-Fi service. The static DNS pair
        // still matches, so only the DHCP assignment can account for the cancel.
        Host.wifi().updateNetwork(config);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(notifications).getNotification(1));
    }
}
