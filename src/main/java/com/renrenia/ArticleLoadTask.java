/*
 * Loads feed articles on a background thread, reusing a stored copy for up to three hours, then
 * shows them in one of two ways chosen by the constructor. Built with a ListActivity, it shows a
 * loading dialog, fills the list and returns the article count as the activity result. Built with
 * a plain Activity, it starts a ticker that shows one title at a time. The timer, handler,
 * animations, index, count and list are shared with TickerTask and TickerRunnable, which read them
 * on each tick.
 */
package com.renrenia;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleLoadTask extends AsyncTask {

    // News ticker timers
    final Handler handler = new Handler();
    /**
     * One timer per task; after stopTicker cancels it, it cannot schedule again.
     */
    Timer timer = new Timer();
    // News ticker animation objects
    Animation fadeIn;
    Animation fadeOut;
    // Index of current ticker article
    int tickIndex = 0;
    // Count of articles
    int articleCount = 0;
    // Articles list
    ArrayList articles;
    private Activity activity;
    private ListActivity listActivity;
    private boolean failed;
    private Intent intent;
    private boolean usesActivity = false;

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadArticles((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onArticlesLoaded((String) o);
    }

    /**
     * A ListActivity argument picks the other constructor at compile time, so this one means
     * ticker mode.
     */
    public ArticleLoadTask(Activity activity) {
        this.activity = activity;
        usesActivity = true;
    }

    public ArticleLoadTask(ListActivity activity) {
        this.listActivity = activity;
        intent = activity.getIntent();
        usesActivity = false;
    }

    /**
     * Always returns null; onArticlesLoaded learns the outcome from the failed flag and the
     * articles field instead.
     */
    protected String loadArticles(String... params) {
        failed = false;
        try {
            articles = resolveArticles();
        } catch (Exception e) {
            Log.d("AcmeVPN", "Problems with news loading " + e.toString());
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Started from a list activity
        if (!usesActivity) {
            LoadingDialog.show(listActivity, false);
        }
    }

    protected void onArticlesLoaded(String result) {
        if (failed) {
            if (!usesActivity) {
                LoadingDialog.dismiss();
            }
            return;
        }
        // Started from a list activity
        if (!usesActivity) {
            showArticles(this.articles);
            intent.putExtra("ArticlesCount", this.articles.size());
            listActivity.setResult(Activity.RESULT_OK, intent);
            LoadingDialog.dismiss();
        } else {
            articleCount = this.articles.size();
            // The activity must implement Animation.AnimationListener, or the casts below throw
            // ClassCastException.
            fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            fadeIn.setAnimationListener((Animation.AnimationListener) activity);
            fadeOut.setAnimationListener((Animation.AnimationListener) activity);

            startTicker();
        }
    }

    public void startTicker() {
        TextView tickerView = (TextView) activity.findViewById(R.id.news);

        TimerTask timerTask = new TickerTask(this, tickerView);
        // The first tick runs at once, then one every 20 000 ms (20 seconds).
        timer.schedule(timerTask, 0, 20000);
    }

    public void stopTicker() {
        timer.cancel();
    }

    private ArrayList resolveArticles() {
        ArticleCache cache;

        if (usesActivity) {
            cache = AppPrefs.loadArticles(activity);
        } else {
            cache = AppPrefs.loadArticles(listActivity);
        }

        Date now = new Date();
        ArrayList result;
        // cache is valid for 3 hours
        if (now.getTime() <= (cache.fetchedAt.getTime() + (3 * 60 * 60 * 1000L))) {
            result = cache.articles;
        } else {
            result = new RssFeedParser().getArticles();
            if (usesActivity) {
                AppPrefs.saveArticles(activity, result);
            } else {
                AppPrefs.saveArticles(listActivity, result);
            }
        }
        return result;
    }

    private void showArticles(ArrayList articles) {
        ArticleAdapter adapter = new ArticleAdapter(listActivity, articles);
        listActivity.setListAdapter(adapter);
    }
}
