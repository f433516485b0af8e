/*
 * Immutable record for one title, built by either constructor. The eight-argument form chains to
 * the nine-argument one with an empty content id, so getContentId never returns null whichever
 * constructor built the item.
 */
package com.telnevia.apptvghbanty.tv.movies;

/**
 * One catalog title. The media type is "movie" or "tv" for catalog titles and "anime" for entries
 * saved from the anime catalog, which also carry a content id; every other item has "" there.
 */
public final class MediaItem {
    private final int id;
    private final String title;
    private final String overview;
    private final String posterPath;
    private final String backdropPath;
    private final String releaseDate;
    /**
     * WatchlistStore.key combines this with id as "type:id" to identify saved entries, so a movie
     * and a show with the same id stay distinct.
     */
    private final String mediaType;
    /**
     * MyListAdapter shows this with one decimal and omits it when it is 0 or below.
     */
    private final double voteAverage;
    private final String contentId;

    public MediaItem(int id, String title, String overview, String posterPath, String backdropPath,
                     String releaseDate, String mediaType, double voteAverage) {
        this(id, title, overview, posterPath, backdropPath, releaseDate, mediaType, voteAverage, "");
    }

    public MediaItem(int id, String title, String overview, String posterPath, String backdropPath,
                     String releaseDate, String mediaType, double voteAverage, String contentId) {
        this.id = id;
        this.title = title;
        this.overview = overview;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.releaseDate = releaseDate;
        this.mediaType = mediaType;
        this.voteAverage = voteAverage;
        // A null content id becomes "", so callers can test for emptiness without a null check;
        // the other string fields are stored as given and may be null.
        this.contentId = contentId == null ? "" : contentId;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getOverview() { return overview; }
    public String getPosterPath() { return posterPath; }
    public String getBackdropPath() { return backdropPath; }
    public String getReleaseDate() { return releaseDate; }
    public String getMediaType() { return mediaType; }
    public double getVoteAverage() { return voteAverage; }
    public String getContentId() { return contentId; }
}
