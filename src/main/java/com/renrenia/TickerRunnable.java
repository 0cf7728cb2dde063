/*
 * Shows the next article title in the ticker on the handler's thread, wrapping after the last one:
 * with three articles the index goes 0, 1, 2, 0. With no articles it does nothing.
 */
package com.renrenia;

class TickerRunnable implements Runnable {
    final TickerTask task;

    TickerRunnable(TickerTask task) {
        this.task = task;
    }

    public void run() {
        if (task.loader.articleCount == 0) {
            return;
        }
        if (task.loader.tickIndex >= task.loader.articleCount) {
            task.loader.tickIndex = 0;
        }
        task.textView.startAnimation(task.loader.fadeOut);
        task.textView.setText(((Article) task.loader.articles.get(task.loader.tickIndex)).title);
        task.textView.startAnimation(task.loader.fadeIn);
        task.loader.tickIndex++;
    }
}
