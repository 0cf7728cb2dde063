/*
 * Calls refreshStatus on the owning MainScreen for each broadcast it receives, ignoring the intent
 * and its returned flag.
 */
package com.renrenia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {

	final MainScreen screen;

	ConnectivityReceiver(final MainScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		screen.refreshStatus();
	}

}
