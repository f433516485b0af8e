package com.telnevia.apptvghbanty.tv.movies;

import java.util.List;

/** One page of a catalog list, with the page number and the page count the API reported. */
public final class MediaPage {
    private final List<MediaItem> items;
    private final int page;
    private final int totalPages;

    public MediaPage(List<MediaItem> items, int page, int totalPages) {
        this.items = items;
        this.page = page;
        this.totalPages = totalPages;
    }

    public List<MediaItem> getItems() { return items; }
    public int getPage() { return page; }
    public int getTotalPages() { return totalPages; }
}
