/*
 * Information screen with Up navigation that finishes the activity. onClick responds only to the
 * view with id go_to_market, which opens a store listing through a market: URL; other ids are
 * ignored.
 */
package com.renrenia.ui;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renrenia.NetworkHelper;
import com.renrenia.R;

public class InformationScreen extends SherlockActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.information_screen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_to_market:
                final String appPackageName = "com.strongdns";
                // The market: scheme with details?id= opens the store page for that package name.
                NetworkHelper.openUrl("market://details?id=" + appPackageName);
                break;
        }
    }
}
