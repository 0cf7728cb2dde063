/*
 * Runs the blog feed screen three times, switching its feed address through a system property. The
 * first run uses an address where nothing answers and checks that the loading dialog closes. The
 * second uses the stub server's feed and checks the first row and the link a click opens. The
 * third is unreachable again, so the three rows must come from what the second run stored.
 */
package com.renrenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenia.Host;
import com.renrenia.LoadingDialog;
import com.renrenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BlogFeedListTest {

    @Test
    public void listsTheFeedOpensALinkAndListsTheCacheAgain() throws Exception {
        Host.start();
        // The stub feed's address, set by Host.start and kept here so every change below can be
        // undone.
        String feedUrl = System.getProperty("renrenia.feed.url");
        System.setProperty("renrenia.feed.url", "http://127.0.0.1:9/feed/"); // nothing answers
        Robolectric.setupActivity(BlogFeedList.class);
        // Idling lets the failed load finish before the shared static dialog is read.
        ShadowLooper.idleMainLooper();
        assertFalse(LoadingDialog.dialog.isShowing()); // the failed load closes its dialog
        // Put back before the second screen, which must reach the real feed.
        System.setProperty("renrenia.feed.url", feedUrl);

        BlogFeedList screen = Robolectric.setupActivity(BlogFeedList.class);
        ShadowLooper.idleMainLooper();

        assertRow(screen, 0, "New DNS servers in Europe",
                "Two new DNS servers answer faster from Europe. (Click here to read more)", "18 Aug, 2012");
        shadowOf(screen.getListView()).performItemClick(0);
        assertEquals("http://blog.acmevpn.example/2012/08/new-dns-servers/", Host.openedUrl());

        System.setProperty("renrenia.feed.url", "http://127.0.0.1:9/feed/"); // only the cache can list
        // The finally block restores the address even when an assertion fails, as system
        // properties last for the whole JVM and later tests need the stub feed.
        try {
            BlogFeedList again = Robolectric.setupActivity(BlogFeedList.class);
            ShadowLooper.idleMainLooper();
            // Three rows, the last with an empty date, all listed without the network.
            assertEquals(3, again.getListAdapter().getCount());
            assertRow(again, 2, "Maintenance window | Sunday", "Short maintenance on Sunday night.", "");
        } finally {
            System.setProperty("renrenia.feed.url", feedUrl);
        }
    }

    private static void assertRow(BlogFeedList screen, int position, String title, String summary, String date) {
        ListView list = screen.getListView();
        // A null convertView gives the adapter nothing to reuse, so the row is checked as the
        // adapter builds it.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(summary, ((TextView) row.findViewById(R.id.summary)).getText().toString());
        assertEquals(date, ((TextView) row.findViewById(R.id.date)).getText().toString());
    }
}
