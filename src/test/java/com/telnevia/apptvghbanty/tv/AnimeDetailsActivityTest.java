/*
 * Checks on a TV-sized landscape screen that the anime details screen finds a watchlist entry by
 * its content id and shows its title and overview. Clicking remove drops only that entry and
 * finishes the screen. Opening the same id again shows the status message in place of the content.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.WatchlistStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AnimeDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the intent with the activity's own createIntent and runs setup (create, start,
     * resume), so the views are bound before any assert reads them.
     */
    private AnimeDetailsActivity open(String contentId) {
        return Robolectric.buildActivity(AnimeDetailsActivity.class,
                AnimeDetailsActivity.createIntent(app, contentId)).setup().get();
    }

    /**
     * Reads a TextView's current text as a plain String for comparison.
     */
    private static String text(AnimeDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredEntryAndTakesItOffTheList() {
        // A movie with the same numeric id 5 is stored first, so the test proves the lookup goes
        // by the content id "sf-5" and that removing the anime leaves the movie in place.
        MediaItem movie = new MediaItem(5, "Same id", "", "", "", "", "movie", 7.0, "");
        WatchlistStore.setWatchlisted(app, movie, true);
        WatchlistStore.setWatchlisted(app, new MediaItem(5, "Starfall", "A pilot wakes.", "/s.png", "",
                "", "anime", 8.1, "sf-5"), true);

        AnimeDetailsActivity details = open("sf-5");
        assertEquals("Starfall", text(details, R.id.anime_details_title));
        assertEquals("A pilot wakes.", text(details, R.id.anime_details_overview));
        // The status view stays GONE while an entry is found.
        assertEquals(View.GONE, details.findViewById(R.id.anime_details_status).getVisibility());

        details.findViewById(R.id.anime_details_remove).performClick();
        assertTrue(details.isFinishing());
        // One item remains after removal, and it is the movie, so removal matched the anime entry
        // only.
        assertEquals(1, WatchlistStore.getItems(app).size());
        assertEquals("movie", WatchlistStore.getItems(app).get(0).getMediaType());

        // Gone from the list (or never there): only the message shows.
        AnimeDetailsActivity missing = open("sf-5");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.anime_details_status).getVisibility());
        assertEquals("This title is no longer in My List.", text(missing, R.id.anime_details_status));
        assertEquals(View.GONE, missing.findViewById(R.id.anime_details_content).getVisibility());
    }
}
