/*
 * Binds a list of Article objects to rows of the listitem layout, showing each article's title,
 * summary and date. Rows are reused: a new row is inflated only when the list offers none to
 * recycle, and its three text views are cached in an ArticleViewHolder stored as the row's tag.
 */
package com.renrenia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ArticleAdapter extends ArrayAdapter {

    private final Activity activity;
    private final ArrayList articles;

    public ArticleAdapter(Activity activity, ArrayList articles) {
        super(activity, R.layout.listitem, articles);
        this.activity = activity;
        this.articles = articles;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ArticleViewHolder holder;
        // No recycled row, so inflate one and look up its views once; later reuse of this row then
        // skips findViewById.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.listitem, null, true);
            holder = new ArticleViewHolder(this);
            holder.titleView = (TextView) rowView.findViewById(R.id.title);
            holder.summaryView = (TextView) rowView.findViewById(R.id.summary);
            holder.dateView = (TextView) rowView.findViewById(R.id.date);
            rowView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) rowView.getTag();
        }

        Article article = (Article) articles.get(position);
        holder.titleView.setText(article.title);
        holder.summaryView.setText(article.summary);
        holder.dateView.setText(article.date);

        return rowView;
    }

}
