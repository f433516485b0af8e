/*
 * Immutable studio entry pairing a numeric id with its display name, stored as given.
 */
package com.telnevia.apptvghbanty.tv.movies;

public final class StudioItem {
    private final int id;
    private final String name;

    public StudioItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
}
