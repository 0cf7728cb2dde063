/*
 * Checks the network history screen. Of two saved networks, only HomeNet has the service switched
 * on, and it must be the one listed. Checking that row and pressing the restore button must set
 * the network back to DHCP, empty the list and show the no-networks text.
 */
package com.renrenia.ui;

import static org.junit.Assert.assertEquals;

import android.net.IpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.renrenia.Host;
import com.renrenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    @Test
    public void listsNetworksWithHistoryAndRestoresTheCheckedOnes() throws Exception {
        Host.start();
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        // A saved network that is never connected or switched on, so it must not appear in the
        // history.
        Host.wifi().addNetwork(cafe);
        WifiConfiguration home = Host.connectWifi("HomeNet", null);
        // Switching the service on while HomeNet is connected is the step that gives it a history
        // entry.
        MainScreen main = Host.mainScreen("switch@example.com", "switch-pass");
        ((Switch) main.findViewById(R.id.service_switch)).setChecked(true);
        // Idling finishes the switch's work before the history screen reads it.
        ShadowLooper.idleMainLooper();

        HistoryScreen screen = Robolectric.setupActivity(HistoryScreen.class);
        ListView list = (ListView) screen.findViewById(R.id.lvMain);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("HomeNet", list.getAdapter().getItem(0).toString());
        assertEquals(View.GONE, screen.findViewById(R.id.networks_na).getVisibility());

        list.setItemChecked(0, true);
        // The button acts on the rows checked in the list, here the only one.
        screen.findViewById(R.id.btnChecked).performClick();

        assertEquals(IpConfiguration.IpAssignment.DHCP, Host.saved(home).getIpConfiguration().getIpAssignment());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.networks_na).getVisibility());
    }
}
