/*
 * Immutable season summary: number, display name and episode count, set in the constructor without
 * checks and read through getters.
 */
package com.telnevia.apptvghbanty.tv.movies;

public final class SeasonItem {
    private final int seasonNumber;
    private final String name;
    private final int episodeCount;

    public SeasonItem(int seasonNumber, String name, int episodeCount) {
        this.seasonNumber = seasonNumber;
        this.name = name;
        this.episodeCount = episodeCount;
    }

    public int getSeasonNumber() { return seasonNumber; }
    public String getName() { return name; }
    public int getEpisodeCount() { return episodeCount; }
}
