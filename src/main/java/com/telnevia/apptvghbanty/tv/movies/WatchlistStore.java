package com.telnevia.apptvghbanty.tv.movies;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved titles ("My List"), kept in saved order as one JSON array of objects under KEY_ITEMS.
 * Entries are identified by key(type, id); anime entries keep their content id.
 */
public final class WatchlistStore {
    private static final String PREFERENCES_NAME = "voltra_watchlist";
    private static final String KEY_ITEMS = "items";
    /**
     * The older layout kept only references: a string set of "movie:<id>" and "tv:<id>" entries
     * under this key in the same preferences file, without titles or posters. It is never written
     * again, except that removing a title also drops its entry here.
     */
    private static final String KEY_LEGACY_REFERENCES = "saved_media_keys";

    public static final class MediaReference {
        private final int mediaId;
        private final String mediaType;

        MediaReference(int mediaId, String mediaType) {
            this.mediaId = mediaId;
            this.mediaType = mediaType;
        }

        public int getMediaId() { return mediaId; }
        public String getMediaType() { return mediaType; }
    }

    private WatchlistStore() {
    }

    public static String key(String type, int id) {
        return type + ":" + id;
    }

    public static List<MediaItem> getItems(Context context) {
        List<MediaItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences(context).getString(KEY_ITEMS, "[]"));
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.optJSONObject(index);
                if (item == null) continue;
                items.add(new MediaItem(item.optInt("id"), item.optString("title", ""),
                        item.optString("overview", ""), item.optString("poster_path", ""),
                        item.optString("backdrop_path", ""), item.optString("release_date", ""),
                        item.optString("media_type", ""), item.optDouble("vote_average", 0),
                        item.optString("content_id", "")));
            }
        } catch (JSONException exception) {
            // Unreadable data counts as an empty list.
        }
        return items;
    }

    public static boolean isWatchlisted(Context context, String type, int id) {
        String wanted = key(type, id);
        for (MediaItem item : getItems(context)) {
            if (wanted.equals(key(item.getMediaType(), item.getId()))) return true;
        }
        return false;
    }

    /**
     * Adding a saved title replaces its entry in place; a new title goes to the end. Removing a
     * title also drops its legacy reference, so migration cannot bring it back.
     */
    public static void setWatchlisted(Context context, MediaItem item, boolean watchlisted) {
        String itemKey = key(item.getMediaType(), item.getId());
        List<MediaItem> items = getItems(context);
        int position = items.size();
        for (int index = items.size() - 1; index >= 0; index--) {
            if (itemKey.equals(key(items.get(index).getMediaType(), items.get(index).getId()))) {
                items.remove(index);
                position = index;
            }
        }
        if (watchlisted) items.add(position, item);

        JSONArray array = new JSONArray();
        for (MediaItem saved : items) array.put(toJson(saved));
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit().putString(KEY_ITEMS, array.toString());
        if (!watchlisted) {
            Set<String> legacy = new HashSet<>(preferences.getStringSet(KEY_LEGACY_REFERENCES,
                    Collections.<String>emptySet()));
            if (legacy.remove(itemKey)) editor.putStringSet(KEY_LEGACY_REFERENCES, legacy);
        }
        editor.apply();
    }

    /**
     * The legacy references, in sorted order, whose title is not in the current list. Entries that
     * are not "movie:<id>" or "tv:<id>" with a positive id are skipped.
     */
    public static List<MediaReference> getLegacyItemsToMigrate(Context context) {
        Set<String> saved = new HashSet<>();
        for (MediaItem item : getItems(context)) saved.add(key(item.getMediaType(), item.getId()));
        List<MediaReference> references = new ArrayList<>();
        Set<String> legacy = new TreeSet<>(preferences(context).getStringSet(KEY_LEGACY_REFERENCES,
                Collections.<String>emptySet()));
        for (String entry : legacy) {
            int separator = entry.indexOf(':');
            String type = separator < 0 ? "" : entry.substring(0, separator);
            if (!"movie".equals(type) && !"tv".equals(type)) continue;
            int id;
            try {
                id = Integer.parseInt(entry.substring(separator + 1));
            } catch (NumberFormatException exception) {
                continue;
            }
            if (id > 0 && !saved.contains(key(type, id))) references.add(new MediaReference(id, type));
        }
        return references;
    }

    private static JSONObject toJson(MediaItem item) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("id", item.getId());
        values.put("title", item.getTitle());
        values.put("overview", item.getOverview());
        values.put("poster_path", item.getPosterPath());
        values.put("backdrop_path", item.getBackdropPath());
        values.put("release_date", item.getReleaseDate());
        values.put("media_type", item.getMediaType());
        values.put("vote_average", item.getVoteAverage());
        values.put("content_id", item.getContentId());
        return new JSONObject(values);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
