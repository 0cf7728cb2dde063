/*
 * Lists articles fetched by an ArticleLoadTask and opens the link of the tapped article. Loading
 * starts in onCreate only when NetworkHelper reports a connection; otherwise a toast is shown and
 * the list stays empty. onPause closes and clears the shared static LoadingDialog.dialog so it
 * does not outlive this screen.
 */
package com.renrenia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renrenia.Article;
import com.renrenia.ArticleLoadTask;
import com.renrenia.LoadingDialog;
import com.renrenia.NetworkHelper;
import com.renrenia.R;

public class BlogFeedList extends SherlockListActivity {

    private ArticleLoadTask feedLoader;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rssfeedlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.feedLoader = new ArticleLoadTask(this);
        if(NetworkHelper.isOnline()){
            // The loader gets a single empty string as its argument.
            this.feedLoader.execute(new String[] { "" });}
        else{
            Toast.makeText(this, R.string.login_err_no_network, Toast.LENGTH_LONG).show();
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // Up button in the action bar closes this screen
                this.finish();
                // finish only queues the close, so the item is still passed on to the superclass.
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        if (LoadingDialog.dialog != null) {
            LoadingDialog.dialog.dismiss();
        }
        // The static reference is cleared even when it was already null, so no other screen
        // dismisses a dialog left over from this one.
        LoadingDialog.dialog = null;
        super.onPause();
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Article article = (Article) this.getListAdapter().getItem(position);
        // Articles without a link do nothing when tapped.
        if(article.link != null)
            NetworkHelper.openUrl(article.link);
    }
}
