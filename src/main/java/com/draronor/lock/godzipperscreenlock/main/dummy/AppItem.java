/*
 * Plain holder for one list row: the title, link and image URL of an app entry, plus a view type
 * (1 app entry, 2 ad slot) that the adapter in this package reads to pick the row layout.
 */
package com.draronor.lock.godzipperscreenlock.main.dummy;

public class AppItem {

    private String title;
    private String link;


    private String imageUrl;
    private int viewType;

    String getImageUrl() {

        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {

        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    int getViewType() {
        return this.viewType;
    }
}
