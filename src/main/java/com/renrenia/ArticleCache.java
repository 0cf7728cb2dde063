package com.renrenia;

import java.util.ArrayList;
import java.util.Date;

public class ArticleCache {
    // Stores articles and their fetch timestamp
    public Date fetchedAt;
    public ArrayList articles;

    public ArticleCache() {
        fetchedAt = new Date();
        articles = new ArrayList();
    }
}
