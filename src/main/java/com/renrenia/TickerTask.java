/*
 * Timer callback that moves each ticker step onto the handler's thread, since the timer thread
 * must not touch views.
 */
package com.renrenia;

import android.widget.TextView;

import java.util.TimerTask;

class TickerTask extends TimerTask {
    final ArticleLoadTask loader;
    final TextView textView;

    TickerTask(ArticleLoadTask loader, TextView textView) {
        this.loader = loader;
        this.textView = textView;
    }

    public void run() {
        loader.handler.post(new TickerRunnable(this));
    }
}
