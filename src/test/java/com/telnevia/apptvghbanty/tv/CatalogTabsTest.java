/*
 * Drives HomeActivity's catalog tabs and search against a LocalServer. It checks which API paths
 * and queries each tab requests, how a failed load and an empty list read in the grid status, that
 * view all repeats the same query, and that clicking an item opens the details screen. setUp sets
 * the startup URL property and the leanback feature before the activity is built, and tearDown
 * clears the property and closes the server. Loads finish off the main thread, so the tests poll
 * with Background.waitFor instead of asserting right after a click.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CatalogTabsTest {
    /**
     * One result with id 11, served for popular movies and for movie search, so a single grid
     * child and an "id" extra of 11 can be asserted.
     */
    private static final String IRON = "{\"results\":[{\"id\":11,\"title\":\"Iron Road\",\"poster_path\":\"/i.png\"}]}";
    private LocalServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Set before the activity is built, so it is already in place when setup starts the
        // activity.
        System.setProperty("voltra.startup_url", server.url("/startup"));
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric ignores the television qualifier for the device class; a TV declares leanback.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
        server.serveCatalog();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("voltra.startup_url");
        server.close();
    }

    /**
     * Clicks the view, then runs the main looper until idle so posted fragment transactions and
     * callbacks have happened before the caller asserts.
     */
    private void open(int tab) {
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null unless the view exists and is VISIBLE, so polls like "x".equals(text(id)) stay
     * false while a status is hidden or missing.
     */
    private String text(int id) {
        TextView view = home.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Walks every recorded request and keeps the last exact path match, so after repeated loads
     * the newest query is checked; null when the path was never asked.
     */
    private LocalServer.Request last(String path) {
        LocalServer.Request found = null;
        for (LocalServer.Request request : server.requests) if (request.path.equals(path)) found = request;
        return found;
    }

    @Test
    public void eachTabShowsItsListWithViewAllAndDetails() {
        server.reply("/3/movie/popular", 200, IRON);
        // A 500 for the channels list makes its status read as a load failure, not as an empty
        // list.
        server.reply("/3/tv/popular", 500, "{}");
        server.reply("/3/discover/tv", 200, "{\"results\":[]}");
        open(R.id.nav_channels);
        Background.waitFor(() -> "This list could not be loaded.".equals(text(R.id.media_grid_status)));
        assertNotNull(last("/3/tv/popular"));

        open(R.id.nav_anime);
        Background.waitFor(() -> "Nothing to show here yet".equals(text(R.id.media_grid_status)));
        String anime = last("/3/discover/tv").query;
        // The trailing "&" after page=1 shows that more parameters follow the fixed ones.
        assertTrue(anime.startsWith("with_genres=16&with_original_language=ja&language=en-US&page=1&"));
        // View all pages through the same list.
        home.findViewById(R.id.media_grid_view_all).performClick();
        ViewAllMediaActivity all = Robolectric.buildActivity(ViewAllMediaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Background.waitFor(() -> all.findViewById(R.id.view_all_status_container).getVisibility() == View.VISIBLE);
        // Compared as sets of key=value pairs because view all may send the same parameters in
        // another order; for example, page=1 must still be among them.
        assertEquals(new TreeSet<>(Arrays.asList(anime.split("&"))),
                new TreeSet<>(Arrays.asList(last("/3/discover/tv").query.split("&"))));
        assertEquals("Anime series", ((TextView) all.findViewById(R.id.view_all_title)).getText().toString());

        open(R.id.nav_movies);
        // Waits until the one movie is laid out, by which time the progress view must be gone.
        Background.waitFor(() -> ((RecyclerView) home.findViewById(R.id.media_grid_results)).getChildCount() == 1);
        assertEquals(View.GONE, home.findViewById(R.id.media_grid_progress).getVisibility());
        ((RecyclerView) home.findViewById(R.id.media_grid_results)).getChildAt(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), details.getComponent().getClassName());
        // The click starts MediaDetailActivity and passes the item's id 11 in the "id" extra.
        assertEquals(11, details.getIntExtra("id", 0));
    }

    @Test
    public void moviesSearchWaitsForTypingSearchesAtOnceOnImeAndAgainForTv() {
        server.reply("/3/search/movie", 200, IRON);
        server.reply("/3/search/tv", 200, "{\"results\":[]}");
        open(R.id.nav_movies);
        open(R.id.media_grid_search);
        // Opening search hides the grid content.
        assertEquals(View.GONE, home.findViewById(R.id.media_grid_content).getVisibility());
        EditText input = home.findViewById(R.id.search_input);
        input.setText("i");
        // 399 ms is one short of the 400 ms delay, so the "i" search has not fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        // Typing again within 400 ms replaces the pending search.
        input.setText("iron");
        // Another full 400 ms passes after "iron", so only that search runs: one /3/search/
        // request in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView results = home.findViewById(R.id.search_results);
        Background.waitFor(() -> results.getChildCount() == 1);
        assertEquals(1, server.requests.stream().filter(request -> request.path.startsWith("/3/search/")).count());
        assertTrue(last("/3/search/movie").query.startsWith("query=iron&"));

        input.setText("iron r");
        // The IME search action runs at once, with no delay, and the space is sent form-encoded as
        // "+".
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Background.waitFor(() -> last("/3/search/movie").query.startsWith("query=iron+r&"));

        ((TabLayout) home.findViewById(R.id.search_tabs)).getTabAt(1).select();
        Background.waitFor(() -> "No results found".equals(text(R.id.search_status)));
        assertTrue(last("/3/search/tv").query.startsWith("query=iron+r&"));

        // Back leaves search for the grid, not the app.
        home.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A null search_input after back shows that the search view was taken down.
        assertNull(home.findViewById(R.id.search_input));
        assertEquals(View.VISIBLE, home.findViewById(R.id.media_grid_content).getVisibility());
    }
}
