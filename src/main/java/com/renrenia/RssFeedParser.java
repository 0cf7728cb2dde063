/*
 * Supplies articles from an RSS feed. When the device is online it fetches the feed text, parses
 * it as XML and turns up to the first 20 item elements into Article objects. When offline it
 * returns one placeholder article that asks the user to check the connection. The feed address
 * comes from the renrenia.feed.url system property, with a built-in default.
 */
package com.renrenia;

import android.text.Html;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RssFeedParser implements ArticleSource {

    public ArrayList getArticles() {
        ArrayList articles;

        // Load news feed from network and parse it
        if (!NetworkHelper.isOnline()) {
            // The placeholder keeps the list from being empty, so callers always get at least one
            // row when offline.
            articles = new ArrayList();
            Article emptyMark = new Article();
            emptyMark.title = "No articles found";
            emptyMark.date = "";
            emptyMark.summary = "Check your Internet connection";
            articles.add(emptyMark);
        } else {
            String feed = NetworkHelper.fetchUrl(System.getProperty("renrenia.feed.url", "http://blog.acmevpn.example/feed/"));
            articles = parseFeed(feed);
        }
        return articles;
    }

    private static ArrayList parseFeed(String data) {
        ArrayList articles = new ArrayList();
        Document dom = parseXml(data);
        // find <item> elements
        NodeList nodes = dom.getElementsByTagName("item");

        // Caps the list at 20: a feed with 35 items yields 20 articles, and one with 5 items
        // yields 5.
        int count = Math.min(nodes.getLength(), 20);

        for (int i = 0; i < count; i++) {
            Node rss_node = nodes.item(i);
            NodeList rss_children = rss_node.getChildNodes();
            Article article = new Article();
            // iterate over <item> sub-elements
            for (int j = 0; j < rss_children.getLength(); j++) {
                Node node = rss_children.item(j);

                // Child elements with other names are skipped, and a missing child leaves that
                // Article field null.
                if (node.getNodeName().equals("title")) {
                    article.title = node.getTextContent();

                } else if (node.getNodeName().equals("description")) {
                    // Element pairs inside the description are removed together with their
                    // content, and the read-more entity is replaced with text. Html.fromHtml then
                    // turns the rest into plain text.
                    String summary = node.getTextContent();

                    // Strip summary of HTML-tags
                    summary = Html.fromHtml(summary.replaceAll("<(.*?)>(.*?)</(.*?)>", "").replaceAll("&#8230;", " (Click here to read more)")).toString();
                    article.summary = summary;

                } else if (node.getNodeName().equals("link")) {
                    article.link = node.getTextContent();

                } else if (node.getNodeName().equals("pubDate")) {
                    //Sat, 18 Aug 2012 19:56:55 +0000
                    SimpleDateFormat feedFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.US);
                    // Reads the feed timestamp with US-locale names and rewrites it as an unpadded
                    // day, short month name, comma and year; if parsing fails the date is left
                    // blank.
                    SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM, yyyy", Locale.US);
                    Date date;
                    try {
                        date = feedFormat.parse(node.getTextContent());
                        article.date = displayFormat.format(date);
                    } catch (Exception e) {
                        // SimpleDateFormat does not support modern time zone +00:00 format
                        article.date = "";
                    }
                }
            }
            articles.add(article);
        }
        return articles;
    }

    /**
     * Parses the text as a DOM document; any parse exception is swallowed and null is returned.
     */
    private static Document parseXml(String data) {
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        Document dom = null;

        try {
            StringReader reader = new StringReader(data);
            InputSource src = new InputSource(reader);
            dom = fact.newDocumentBuilder().parse(src);
        } catch (Exception e) {
        }
        return dom;
    }


}
