/*
 * Immutable value for one episode of a season: number, name, overview, still image path, air date
 * and runtime, all set once in the constructor and read back through getters.
 */
package com.telnevia.apptvghbanty.tv.movies;

public final class EpisodeItem {
    private final int episodeNumber;
    private final String name;
    private final String overview;
    private final String stillPath;
    private final String airDate;
    private final int runtimeMinutes;

    /**
     * Stores every argument as is, with no null or range checks, so a null string passed here
     * comes back unchanged from its getter.
     */
    public EpisodeItem(int episodeNumber, String name, String overview, String stillPath,
                       String airDate, int runtimeMinutes) {
        this.episodeNumber = episodeNumber;
        this.name = name;
        this.overview = overview;
        this.stillPath = stillPath;
        this.airDate = airDate;
        this.runtimeMinutes = runtimeMinutes;
    }

    public int getEpisodeNumber() { return episodeNumber; }
    public String getName() { return name; }
    public String getOverview() { return overview; }
    public String getStillPath() { return stillPath; }
    public String getAirDate() { return airDate; }
    public int getRuntimeMinutes() { return runtimeMinutes; }
}
