/*
 * Persists app state in three private SharedPreferences files: a cached article list with its
 * fetch time, saved login credentials, and the DNS and IP state that LoginTask and IpUpdateTask
 * copy out of StrongDnsClient. Each save writes through one editor and commits synchronously, and
 * each load falls back to defaults, so a load before any save still returns values.
 */
package com.renrenia;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;

public class AppPrefs {

    public static void saveArticles(Context c, ArrayList<Article> articles) {
        SharedPreferences prefs = c.getSharedPreferences("DNS-Area", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();

        ed.putInt("articlesCount", articles.size());
        ed.putLong("lastUpdate", new Date().getTime());
        int i = 0;

        for (Article article : articles) {
            // Stored under keys article0 to articleN-1 as four escaped fields joined by "|", in
            // the order loadArticles reads them back.
            ed.putString("article" + i, String.format("%s|%s|%s|%s", escapeField(article.title), escapeField(article.summary), escapeField(article.link), escapeField(article.date)));

            ++i;
        }

        ed.commit();
    }

    public static ArticleCache loadArticles(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("DNS-Area", Context.MODE_PRIVATE);
        ArticleCache result = new ArticleCache();
        // With no saved list, lastUpdate is 0, so fetchedAt becomes the epoch, and a count of 0
        // leaves the article list empty.
        long lastUpdate = prefs.getLong("lastUpdate", 0);
        int articlesCount = prefs.getInt("articlesCount", 0);

        Date newsUpdatedDate = new Date();
        newsUpdatedDate.setTime(lastUpdate);
        result.fetchedAt = newsUpdatedDate;


        for (int i = 0; i < articlesCount; i++) {
            // A limit of -1 keeps trailing empty strings, so an article with an empty date still
            // yields four entries.
            String[] articleData = prefs.getString("article" + i, "").split("\\|", -1);
            Article article = new Article();
            article.title = unescapeField(articleData[0]);
            article.summary = unescapeField(articleData[1]);
            article.link = unescapeField(articleData[2]);
            article.date = unescapeField(articleData[3]);

            result.articles.add(article);
        }

        return result;
    }

    // "|" separates a cached article's fields, so it is escaped within them, as is the escape's "%"
    private static String escapeField(String field) {
        // String.valueOf turns a null field into the text "null". Replacing "%" first matters:
        // escaping "|" first would turn a "|" into "%7C" and then into "%257C", which unescapes to
        // "%7C".
        return String.valueOf(field).replace("%", "%25").replace("|", "%7C");
    }

    private static String unescapeField(String field) {
        // Undoes escapeField in reverse order: "%7C" must go first, so a literal "%7C", stored as
        // "%257C", comes back as "%7C" and not as "|".
        return field.replace("%7C", "|").replace("%25", "%");
    }

    public static void saveCredentials(Context c, String login, String password) {
        SharedPreferences prefs = c.getSharedPreferences("Credentials-Area", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("LOGIN", login);
        ed.putString("PASSWORD", password);

        ed.commit();
    }

    /**
     * Returns [login, password], each an empty string when nothing was saved.
     */
    public static ArrayList loadCredentials(Context c) {
        ArrayList data = new ArrayList();
        SharedPreferences prefs = c.getSharedPreferences("Credentials-Area", Context.MODE_PRIVATE);

        data.add(prefs.getString("LOGIN", ""));
        data.add(prefs.getString("PASSWORD", ""));

        return data;
    }

    public static void clearCredentials(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Credentials-Area", Context.MODE_PRIVATE);

        prefs.edit().remove("LOGIN").commit();
        prefs.edit().remove("PASSWORD").commit();
    }

    public static void saveDnsState(Context c, String dns1, String dns2, String currentIp, String serviceIp) {
        SharedPreferences prefs = c.getSharedPreferences("News-Area", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("DNS1", dns1);
        ed.putString("DNS2", dns2);
        ed.putString("currentIp", currentIp);
        ed.putString("serviceIp", serviceIp);

        ed.commit();
    }

    /**
     * Returns DNS1, DNS2, currentIp and serviceIp in that order, and WifiHelper.isDnsMatching
     * reads them by index 0 to 3. With nothing saved the currentIp and serviceIp defaults differ,
     * so that check fails.
     */
    public static ArrayList loadDnsState(Context c) {
        ArrayList data = new ArrayList();
        SharedPreferences prefs = c.getSharedPreferences("News-Area", Context.MODE_PRIVATE);

        data.add(prefs.getString("DNS1", "203.0.113.1"));
        data.add(prefs.getString("DNS2", "203.0.113.2"));
        data.add(prefs.getString("currentIp", "1.1.1.1"));
        data.add(prefs.getString("serviceIp", "0.0.0.0"));

        return data;
    }
}
