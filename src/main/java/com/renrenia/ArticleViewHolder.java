/*
 * Caches a list row's title, summary and date views so ArticleAdapter fills recycled rows without
 * new lookups.
 */
package com.renrenia;

import android.widget.TextView;

public class ArticleViewHolder {
    final ArticleAdapter adapter;
    public TextView titleView;
    public TextView summaryView;
    public TextView dateView;

    public ArticleViewHolder(ArticleAdapter adapter) {
        this.adapter = adapter;
    }
}
