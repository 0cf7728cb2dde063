package com.renrenia;

import java.util.ArrayList;

/*
 * Article source interface. Used to switch between various sources
*/
public interface ArticleSource {
    ArrayList getArticles();
}
