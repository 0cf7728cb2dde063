package com.renrenia.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renrenia.Host;
import com.renrenia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void newsTickerShowsAFeedTitle() throws Exception {
        MainScreen screen = Host.mainScreen();
        TextView news = (TextView) screen.findViewById(R.id.news);

        for (int i = 0; i < 100 && !news.getText().toString().equals("New DNS servers in Europe"); i++) {
            Thread.sleep(20); // the ticker's timer thread posts the first title at once
            ShadowLooper.idleMainLooper();
        }

        assertEquals("New DNS servers in Europe", news.getText().toString());
    }
}
