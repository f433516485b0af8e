/*
 * Immutable bundle that pairs a MediaItem with its detail fields and its studio, cast and season
 * lists. The constructor keeps every reference as given, and each getter returns it unchanged. The
 * lists are therefore the caller's own objects, and any later change to them shows through here.
 */
package com.telnevia.apptvghbanty.tv.movies;

import java.util.List;

/**
 * A title with the extra fields of its details reply. Genres come joined into one line, the
 * language as an uppercased code, and the runtime in minutes (0 when unknown).
 */
public final class MediaDetails {
    /**
     * The base title record; its id, title and images are read through getMedia and are not copied
     * into this class.
     */
    private final MediaItem media;
    private final String tagline;
    private final String genres;
    private final String status;
    private final String language;
    private final int runtimeMinutes;
    /**
     * Season count as reported, kept apart from the seasons list, so the two need not agree in
     * size.
     */
    private final int numberOfSeasons;
    private final List<StudioItem> studios;
    private final List<ActorItem> actors;
    private final List<SeasonItem> seasons;

    public MediaDetails(MediaItem media, String tagline, String genres, String status, String language,
                        int runtimeMinutes, int numberOfSeasons, List<StudioItem> studios,
                        List<ActorItem> actors, List<SeasonItem> seasons) {
        this.media = media;
        this.tagline = tagline;
        this.genres = genres;
        this.status = status;
        this.language = language;
        this.runtimeMinutes = runtimeMinutes;
        this.numberOfSeasons = numberOfSeasons;
        this.studios = studios;
        this.actors = actors;
        this.seasons = seasons;
    }

    public MediaItem getMedia() { return media; }
    public String getTagline() { return tagline; }
    public String getGenres() { return genres; }
    public String getStatus() { return status; }
    public String getLanguage() { return language; }
    public int getRuntimeMinutes() { return runtimeMinutes; }
    public int getNumberOfSeasons() { return numberOfSeasons; }
    public List<StudioItem> getStudios() { return studios; }
    public List<ActorItem> getActors() { return actors; }
    public List<SeasonItem> getSeasons() { return seasons; }
}
