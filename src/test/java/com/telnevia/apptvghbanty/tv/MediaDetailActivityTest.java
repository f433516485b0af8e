/*
 * Robolectric tests that open the title detail screen against a local HTTP server and check what
 * it shows, how its watchlist button changes stored state, and which screen a cast or
 * recommendation click starts. Each test registers its replies before it opens the activity,
 * because setup() already resumes it and loading starts then. Background.waitFor polls until the
 * lists or status filled in off the main thread appear.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;
import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.WatchlistStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The TV qualifiers give a 960x540dp landscape television screen at mdpi, so the television
 * layouts and resources are the ones inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MediaDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created by setUp and closed by tearDown for every test, so replies registered in one test
     * never reach another.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().serveCatalog();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * setup() runs create, start and resume, so the load begins here. "Stored title" is the title
     * carried in the intent: it stays on screen when loading fails and is the title the watchlist
     * saves.
     */
    private MediaDetailActivity open(int id, String type) {
        MediaItem item = new MediaItem(id, "Stored title", "", "", "", "2008-01-20", type, 8.9);
        return Robolectric.buildActivity(MediaDetailActivity.class,
                MediaDetailActivity.createIntent(context, item)).setup().get();
    }

    /**
     * The view must be a TextView; the watchlist button is read this way too, so its label is
     * checked as text.
     */
    private static String text(MediaDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDetailsCastAndRecommendationsAndTogglesWatchlist() {
        // The facts line checked below is built from this body: the genres "Drama" and "Crime",
        // run time 45 as "45 min", status "Ended", language "en" in upper case as "EN", and 2
        // seasons as "2 seasons", all joined with " • ".
        server.reply("/3/tv/7", 200, "{\"id\":7,\"name\":\"Night Line\",\"tagline\":\"Every call counts\","
                + "\"overview\":\"A dispatcher.\",\"genres\":[{\"name\":\"Drama\"},{\"name\":\"Crime\"}],"
                + "\"episode_run_time\":[45],\"status\":\"Ended\",\"original_language\":\"en\",\"number_of_seasons\":2,"
                + "\"credits\":{\"cast\":[{\"id\":31,\"name\":\"Ada Moss\",\"character\":\"Ruth\"}]}}");
        server.reply("/3/tv/7/recommendations", 200,
                "{\"results\":[{\"id\":8,\"name\":\"Day Line\",\"poster_path\":\"/d.png\"}]}");
        MediaDetailActivity activity = open(7, "tv");
        RecyclerView cast = activity.findViewById(R.id.media_detail_cast);
        RecyclerView recommendations = activity.findViewById(R.id.media_detail_recommendations);
        // Details, cast and recommendations arrive asynchronously, so the test waits until each
        // list holds exactly its single entry.
        Background.waitFor(() -> cast.getChildCount() == 1 && recommendations.getChildCount() == 1);

        // The loaded name "Night Line" replaces the stored title once the reply arrives.
        assertEquals("Night Line", text(activity, R.id.media_detail_title));
        assertEquals("Every call counts", text(activity, R.id.media_detail_tagline));
        assertEquals("Drama • Crime • 45 min • Ended • EN • 2 seasons", text(activity, R.id.media_detail_facts));
        assertEquals("A dispatcher.", text(activity, R.id.media_detail_overview));

        View button = activity.findViewById(R.id.media_detail_watchlist);
        assertEquals("Add to My List", text(activity, R.id.media_detail_watchlist));
        // The first click saves the item. The store keeps the intent's "Stored title", not the
        // loaded name, and the label flips to the remove action.
        button.performClick();
        assertTrue(WatchlistStore.isWatchlisted(context, "tv", 7));
        assertEquals("Stored title", WatchlistStore.getItems(context).get(0).getTitle());
        assertEquals("Remove from My List", text(activity, R.id.media_detail_watchlist));
        // A second click on the same button removes the entry again.
        button.performClick();
        assertFalse(WatchlistStore.isWatchlisted(context, "tv", 7));

        // A cast row opens ViewAllMediaActivity with the actor's name as its title and id 31 as
        // person_id.
        cast.getChildAt(0).performClick();
        Intent person = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewAllMediaActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("Ada Moss", person.getStringExtra("title"));
        assertEquals(31, person.getIntExtra("person_id", 0));

        // A recommendation opens another detail screen for id 8.
        recommendations.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("id", 0));
    }

    @Test
    public void adultTitleAndHttpErrorShowTheErrorMessage() {
        // Movie 9 answers 200 but is flagged adult, and movie 10 answers 500. Both must end in the
        // same error state.
        server.reply("/3/movie/9", 200, "{\"id\":9,\"title\":\"Blocked\",\"adult\":true,\"tagline\":\"No\"}");
        server.reply("/3/movie/10", 500, "{}");
        for (int id : new int[] {9, 10}) {
            MediaDetailActivity activity = open(id, "movie");
            View status = activity.findViewById(R.id.media_detail_status);
            Background.waitFor(() -> status.getVisibility() == View.VISIBLE);
            assertEquals("The details of this title could not be loaded.", text(activity, R.id.media_detail_status));
            // On failure the stored title stays, the facts line is empty and the progress view is
            // hidden.
            assertEquals("Stored title", text(activity, R.id.media_detail_title));
            assertEquals("", text(activity, R.id.media_detail_facts));
            assertEquals(View.GONE, activity.findViewById(R.id.media_detail_progress).getVisibility());
        }
    }
}
