package com.telnevia.apptvghbanty.tv.movies;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchlistStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void save(int id, String title, String type, boolean saved) {
        WatchlistStore.setWatchlisted(context, new MediaItem(id, title, "", "", "", "", type, 0, "c" + id), saved);
    }

    private String legacy() {
        String keys = "";
        for (WatchlistStore.MediaReference ref : WatchlistStore.getLegacyItemsToMigrate(context)) {
            keys += WatchlistStore.key(ref.getMediaType(), ref.getMediaId()) + ";";
        }
        return keys;
    }

    @Test
    public void keysOrderLegacyMigrationAndRemoval() {
        context.getSharedPreferences("voltra_watchlist", 0).edit().putStringSet("saved_media_keys",
                new HashSet<>(Arrays.asList("tv:12", "movie:3", "tv:7", "anime:4", "movie:0", "movie:x"))).commit();
        save(7, "Seven", "tv", true);
        save(4, "Four", "anime", true);
        save(7, "Seven 2", "tv", true);
        // Saved again: replaced in place.
        List<MediaItem> items = WatchlistStore.getItems(context);
        assertEquals(2, items.size());
        assertEquals("Seven 2", items.get(0).getTitle());
        assertEquals("c4", items.get(1).getContentId());
        // Unsaved movie and tv references with positive ids, sorted.
        assertEquals("movie:3;tv:12;", legacy());
        // A removed title is not migrated back.
        save(7, "", "tv", false);
        save(12, "", "tv", false);
        assertEquals("movie:3;", legacy());
        assertEquals(false, WatchlistStore.isWatchlisted(context, "tv", 7));
    }
}
