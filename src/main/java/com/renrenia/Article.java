/*
 * Plain mutable holder for one feed entry's title, summary, link and display date.
 */
package com.renrenia;

/*
 * Feed article model
*/

public class Article {
    public String title;
    public String summary;
    public String link;
    public String date;

    public Article() {
    }
}
