package com.dallavo.remoter.sp.bean;

/**
 * One video of a search result: the wkid that opens its detail page, its name and its cover URL.
 */
public class SearchItem {
    private String wkid;
    private String name;
    private String coverUrl;

    public SearchItem(String wkid, String name, String coverUrl) {
        this.wkid = wkid;
        this.name = name;
        this.coverUrl = coverUrl;
    }

    public String getWkid() {
        return wkid;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
