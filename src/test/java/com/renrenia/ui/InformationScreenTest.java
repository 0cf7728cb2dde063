/*
 * Checks the information screen's two actions: the market button starts a VIEW intent for the
 * store page, and the action bar's home item finishes the screen.
 */
package com.renrenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renrenia.Host;
import com.renrenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationScreenTest {

    @Test
    public void marketButtonOpensTheStorePageAndUpCloses() {
        InformationScreen screen = Robolectric.setupActivity(InformationScreen.class);

        screen.findViewById(R.id.go_to_market).performClick();
        assertEquals("market://details?id=com.strongdns", Host.openedUrl());

        // android.R.id.home is the Up item; it must finish this screen rather than start another.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
