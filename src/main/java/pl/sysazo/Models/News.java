/*
 * A news entry that can go into an Intent because it is Serializable; every field is text except
 * the int type. Title, heading, content, date and image link have setters, while type and
 * merchant_id are read-only.
 */
package pl.sysazo.Models;

import java.io.Serializable;

/**
 * Travels in Intents as "pNews". type 1 is a full article.
 */
public class News implements Serializable {
    private int type;
    private String title;
    private String heading;
    private String content;
    private String date_news;
    private String images_link;
    /**
     * Starts empty rather than null, so an entry without a merchant still gives a string that can
     * be compared without a null check.
     */
    private String merchant_id = "";

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate_news() {
        return date_news;
    }

    public void setDate_news(String date_news) {
        this.date_news = date_news;
    }

    public String getImages_link() {
        return images_link;
    }

    public void setImages_link(String images_link) {
        this.images_link = images_link;
    }

    public String getMerchant_id() {
        return merchant_id;
    }
}
