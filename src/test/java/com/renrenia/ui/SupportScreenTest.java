/*
 * Starts SupportScreen under Robolectric and checks that its webView1 loads the support page URL
 * with JavaScript enabled.
 */
package com.renrenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.renrenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportScreenTest {

    @Test
    public void loadsTheSupportPageWithJavaScript() {
        SupportScreen screen = Robolectric.setupActivity(SupportScreen.class);
        WebView page = (WebView) screen.findViewById(R.id.webView1);

        // The shadow WebView fetches nothing and only records the last URL it was given, so this
        // checks the request, not a rendered page.
        assertEquals("https://examplevpn.example/zopim.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
