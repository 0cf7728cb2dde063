/*
 * Opens a screen whose WebView, with JavaScript enabled, loads a fixed remote support page as soon
 * as the activity is created.
 */
package com.renrenia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.renrenia.R;

public class SupportScreen extends Activity{
	
	private WebView webView;
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.livesupport_screen);
            webView = (WebView) findViewById(R.id.webView1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://examplevpn.example/zopim.html");
    }

}
