package com.telnevia.apptvghbanty.tv.movies;

/**
 * A person in a cast list or the popular list. The character holds the role played; for popular
 * actors it holds their best known titles instead.
 */
public final class ActorItem {
    private final int id;
    private final String name;
    private final String character;
    private final String profilePath;

    public ActorItem(int id, String name, String character, String profilePath) {
        this.id = id;
        this.name = name;
        this.character = character;
        this.profilePath = profilePath;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getCharacter() { return character; }
    public String getProfilePath() { return profilePath; }
}
