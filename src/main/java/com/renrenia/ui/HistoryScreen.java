/*
 * Shows, as a multiple-choice list, the configured Wi-Fi networks that have a saved record in
 * WifiHistoryDb. The list is filled once in onCreate. The button passes each checked row to
 * adapter.removeNetwork along with the store, then updates the views. When no networks are listed,
 * a notice replaces the list and the button.
 */
package com.renrenia.ui;

import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renrenia.NetworkListAdapter;
import com.renrenia.R;
import com.renrenia.SavedNetwork;
import com.renrenia.WifiHelper;
import com.renrenia.WifiHistoryDb;

import java.util.ArrayList;
import java.util.List;

public class HistoryScreen extends SherlockActivity implements OnClickListener{

    ListView listView;
    Button checkButton;
    TextView emptyText;

    List items = new ArrayList();

    NetworkListAdapter adapter;

    private WifiHistoryDb networkStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.history_screen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);

        this.networkStore = new WifiHistoryDb(this);

        listView = (ListView) findViewById(R.id.lvMain);
        emptyText = (TextView) findViewById(R.id.networks_na);
        // Multiple-choice mode lets onClick read every checked row through
        // getCheckedItemPositions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // items must be filled before the adapter is built and before updateEmptyState reads its
        // size.
        loadNetworks();
        adapter = new NetworkListAdapter(this, android.R.layout.simple_list_item_multiple_choice, items);
        listView.setAdapter(adapter);

        checkButton = (Button) findViewById(R.id.btnChecked);
        checkButton.setOnClickListener(this);
        updateEmptyState();

    }

    private void updateEmptyState() {
        if (items.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
        }
        else{
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadNetworks() {
        List networks = WifiHelper.getConfiguredNetworks(this);

        if (networks != null) {
                for (Object wifiConfig : networks) {
                WifiConfiguration conf = (WifiConfiguration) wifiConfig;
                // Quotes are removed for display, so "\"Home\"" shows as Home, while the raw SSID
                // is kept for lookups in the store.
                SavedNetwork network = new SavedNetwork(conf.SSID.replaceAll("\"", ""), conf.SSID);

                // A negative id means the store has no record for this network, so it is not
                // listed.
                int networkId = networkStore.findIdBySsid(conf.SSID);
                if (networkId >= 0) {
                    network.setId(networkId);
                    this.items.add(network);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();

        // This copy is taken before any removal, so every checked position resolves against the
        // list as it stood when the button was pressed, whatever removeNetwork does to items.
        List listOfItems = new ArrayList();
        for (Object network : this.items) {
            listOfItems.add(network);
        }

        for (int i = 0; i < checked.size(); i++) {
            int key = checked.keyAt(i);
            // A SparseBooleanArray can hold false entries for rows that were unchecked, so those
            // are skipped.
            if (!checked.get(key)) continue;
            try {
                this.adapter.removeNetwork((SavedNetwork) listOfItems.get(key), networkStore);
            } catch (IndexOutOfBoundsException e) {
                Log.d("StrongDNS", "Index out of bounds for key = " + key + ". " + e.getMessage());
            }
        }
        updateEmptyState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home: // Up button in the action bar closes this screen
                    this.finish();
                    return super.onOptionsItemSelected(item);
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
}
