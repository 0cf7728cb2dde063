/*
 * Shows the user's Wi-Fi network, paid-till date and last connection, and lets a switch move the
 * connected Wi-Fi configuration onto the session's static DNS servers or back to its saved
 * settings. refreshStatus builds the labels and decides whether the service counts as active by
 * comparing the current IP and the network's DNS servers with values in the shared StrongDnsClient
 * session; onResume and ConnectivityReceiver call it. Checking the switch calls session.updateIp,
 * and the static configuration itself is written when onProgress receives 2; unchecking restores
 * the configuration saved in WifiHistoryDb. Each network write picks WifiNetworkUtils from
 * Lollipop up and WifiHelper below it.
 */
package com.renrenia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renrenia.ArticleLoadTask;
import com.renrenia.NetworkHelper;
import com.renrenia.ProgressCallback;
import com.renrenia.R;
import com.renrenia.StrongDNSApplication;
import com.renrenia.StrongDnsClient;
import com.renrenia.WifiHelper;
import com.renrenia.WifiHistoryDb;
import com.renrenia.WifiNetworkUtils;

import java.net.InetAddress;
import java.util.ArrayList;

public class MainScreen extends SherlockActivity implements
		View.OnClickListener, AnimationListener, OnCheckedChangeListener,
		ProgressCallback {
	/**
	 * Shared singleton holding login state, the current and service IPs and the expected DNS pair;
	 * every status check here reads it.
	 */
	private StrongDnsClient session = StrongDnsClient.getInstance();
	/**
	 * Configuration of the connected Wi-Fi network, set by refreshStatus; it stays null until a
	 * connected configuration is found, and the switch handler skips its work while it is null.
	 */
	private WifiConfiguration wifiConfig = null;
	private WifiHistoryDb networkStore;
	/**
	 * True when the session's current IP equals its service IP; one of the conditions for the
	 * service to count as active.
	 */
	private boolean configMatches=false;
	
	private TextView wifiNetworkText;
	private TextView lastActivityText;
	private TextView paidTillText;
	
	private Switch serviceSwitch;
	/**
	 * Registered in onResume and unregistered in onPause, so connectivity changes refresh the
	 * status only while the screen is in the foreground.
	 */
	private ConnectivityReceiver connectivityReceiver=new ConnectivityReceiver(this);
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Kept so onDestroy can cancel the load and stop its ticker.
	 */
	private ArticleLoadTask newsLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		networkStore=new WifiHistoryDb(this);
		setContentView(R.layout.main_screen);
		super.onCreate(savedInstanceState);
		// A zero reusedFlag sends the user to LoginScreen and finishes this screen; the views
		// below are then left unassigned.
		if(session.reusedFlag==0){
			Intent intent = new Intent(this, LoginScreen.class);
	        startActivity(intent);
	        finish();
		}else{

		wifiNetworkText = (TextView) this.findViewById(R.id.wifi_network);

		paidTillText = (TextView) this.findViewById(R.id.paid_till);

		serviceSwitch = (Switch) this.findViewById(R.id.service_switch);
		lastActivityText = (TextView) this
				.findViewById(R.id.last_account_activity);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation.setAnimationListener(this);

		if (serviceSwitch != null) {
			serviceSwitch.setOnCheckedChangeListener(this);
		}

		fetchAccountInfo();
		}
	}
	
	/**
	 * Updates the labels and the switch's enabled state, and returns whether the connected Wi-Fi
	 * already uses the session's DNS pair while the current IP matches the service IP. It returns
	 * false when Wi-Fi is disconnected, no configuration is found or no DNS list is available; an
	 * exception in the DNS checks is swallowed and also leaves false, because the flag is assigned
	 * only after both lookups succeed.
	 */
	final boolean refreshStatus(){
		boolean serviceEnabled=false;
		if(session.currentIp.equals(session.serviceIp)){
			configMatches=true;
		}
		else{
			configMatches=false;
		}
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the text before the first space of serviceEnd is shown; a value of "A B" displays
		// "A".
		paidTillText.setText(getResources().getText(R.string.paid_till) + " "
				+ session.serviceEnd.split(" ")[0]);
		lastActivityText.setText(getResources().getText(
				R.string.last_connection)
				+ " "
				+ session.serviceIp);
		// The switch is usable only while Wi-Fi is connected.
		if (networkInfo != null && networkInfo.isConnected()) {
			serviceSwitch.setEnabled(true);
			wifiConfig = WifiHelper.getConnectedConfig(this);

			if (wifiConfig != null) {
				try {
					wifiNetworkText.setText(String.format("%s (IP: %s)",
							wifiConfig.SSID, session.currentIp));
					
					// InetAddress.toString() yields "hostname/address"
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
						ArrayList<InetAddress> dnsAddresses = WifiNetworkUtils.getDnsServers(wifiConfig);
						if(dnsAddresses!=null){
						String dns1 = dnsAddresses.get(0).toString().split("/")[1];
						String dns2 = dnsAddresses.get(1).toString().split("/")[1];
						// From Lollipop on, the network must also use a static IP assignment to
						// count as active.
						String ipType=WifiNetworkUtils.getIpAssignment(wifiConfig);
						serviceEnabled = dns1.equals(session.dns1) && dns2.equals(session.dns2) && ipType.equals("STATIC") && configMatches;
						}
						else{
							serviceEnabled=false;
						}
					}
					else{
					// Below Lollipop the IP assignment mode is not checked.
					ArrayList<InetAddress> dnsAddresses = WifiHelper
							.getDnsServers(wifiConfig);
					if(dnsAddresses!=null){
					String dns1 = dnsAddresses.get(0).toString().split("/")[1];
					String dns2 = dnsAddresses.get(1).toString().split("/")[1];
					serviceEnabled = dns1.equals(session.dns1)
							&& dns2.equals(session.dns2) && configMatches;
					}else{
						serviceEnabled=false;
					}
					}
				} catch (Exception e) {
					
				}
			} else {
				wifiNetworkText.setText("N/A");
				Toast.makeText(this,getString(R.string.wifi_configuration_failed) ,
						Toast.LENGTH_SHORT).show();
				serviceEnabled = false;
			}
		} else {
			serviceSwitch.setEnabled(false);
			wifiNetworkText.setText("N/A");
			serviceEnabled = false;
		}
		return serviceEnabled;
	}
	@Override
	protected void onResume() {
		// The switch is set without its listener so that showing the current state does not call
		// updateIp or rewrite the network configuration.
		setSwitchWithoutListener(serviceSwitch,refreshStatus());
		IntentFilter i=new IntentFilter();
		// The receiver ignores refreshStatus's result, so on a connectivity change only the labels
		// and the switch's enabled state update; the checked state is set only here.
		i.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver,i);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(connectivityReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A load still running must not start the ticker after its timer is cancelled.
		if (newsLoader != null) {
			newsLoader.cancel(false);
			newsLoader.stopTicker();
		}
		super.onDestroy();
	}
	
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.history:
			startActivity(new Intent(this, HistoryScreen.class));
			break;
		case R.id.helpIcon :
			startActivity(new Intent(this, SupportScreen.class));
			break;
		case R.id.facebook :
			NetworkHelper.openUrl("https://www.facebook.com/examplevpn");
			break;
		case R.id.twitter :
			NetworkHelper.openUrl("https://twitter.com/examplevpn");
			break;
		case R.id.news:
			startActivity(new Intent(this, BlogFeedList.class));
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_screen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.news:
			startActivity(new Intent(this, BlogFeedList.class));
			break;
		case R.id.informationMenu:
			startActivity(new Intent(this, InformationScreen.class));
			break;
		case R.id.logoutMenu:
			session.logout(this);
			break;
		case R.id.menu_item_share:
			shareApp();
			break;
		}
		return true;
	}

	/**
	 * The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
	 */
	void shareApp() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "ExampleVPN Application");
		intent.putExtra(Intent.EXTRA_TEXT,
				"http://play.google.com/store/apps/details?id=com.strongdns"
						+ "\n\n"
						+ " I just installed ExampleDNS Client for Android, it streams my favorite content from anywhere!");
		startActivity(Intent.createChooser(intent, "Share Via"));
	}

	@Override
	public void onComplete() {
		// With auto-rotate on, the screen stays free to rotate while progress is reported and is
		// pinned to its current orientation once the work completes.
		if (StrongDNSApplication.autoRotate) {
			adjustOrientation();
		}
	}

	@Override
	public void onProgress(int progress) {
		if (StrongDNSApplication.autoRotate) {
			enableSensorOrientation();
		}
		// Only a progress value of 2 writes the static DNS configuration; other values only affect
		// orientation.
		if (progress == 2) {
			final boolean success;
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				success = WifiNetworkUtils.configureStaticNetwork(this, networkStore,
						wifiConfig, session);
			}
			else{
			success = WifiHelper.applyStaticConfig(this, networkStore,
					wifiConfig, session);
			}
			if (success) {
				Toast.makeText(this, "Wi-Fi network configuration is updated.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Can't update network configuration.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Locks the requested orientation to the one currently shown, choosing the reverse variant
	 * when the display is rotated 180 or 270 degrees; for example rotation 270 in landscape
	 * requests reverse landscape. Orientations other than portrait or landscape leave the request
	 * unchanged.
	 */
	private void adjustOrientation() {
		final int orientation = getResources().getConfiguration().orientation;
		final int rotation = getWindowManager().getDefaultDisplay()
				.getRotation();
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (rotation == Surface.ROTATION_180
				|| rotation == Surface.ROTATION_270) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}
	private void enableSensorOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	/**
	 * The task object is created even when offline, so onDestroy has one to cancel whenever
	 * onCreate reached this point.
	 */
	private void fetchAccountInfo() {
		newsLoader = new ArticleLoadTask(this);
		if (NetworkHelper.isOnline()) {
			newsLoader.execute(new String[] { "" });
		} else {
			Toast.makeText(this, R.string.login_err_no_network, Toast.LENGTH_LONG)
					.show();
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		switch (buttonView.getId()) {
		case R.id.service_switch:
			// Checking requests an IP update and disables the switch so it cannot be toggled again
			// meanwhile; refreshStatus re-enables it while Wi-Fi is connected. With no Wi-Fi
			// configuration nothing happens and the switch keeps its new state.
			if (isChecked) {
				if (wifiConfig != null) {
					session.updateIp(this);
					serviceSwitch.setEnabled(false);
				}
			} else {
				// Unchecking restores the configuration saved in networkStore; if that fails, the
				// switch is re-enabled and set back to checked without firing this handler again.
				if (wifiConfig != null) {
					serviceSwitch.setEnabled(false);
					boolean success = true;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						success = WifiNetworkUtils.restoreNetwork(this,
								networkStore, wifiConfig);
					} else {
						success = WifiHelper.applyConfig(this, networkStore,
								wifiConfig);
					}
					if (! success) {
						serviceSwitch.setEnabled(true);
						setSwitchWithoutListener(serviceSwitch, true);
					}
				}
			}
		}
	}
	/**
	 * Detaching the listener around setChecked keeps programmatic changes from reaching
	 * onCheckedChanged; the listener is reattached as this activity even if none was set before.
	 */
	private void setSwitchWithoutListener(Switch switchView, boolean checked) {
		switchView.setOnCheckedChangeListener(null);
		switchView.setChecked(checked);
		switchView.setOnCheckedChangeListener(this);
	}
}
