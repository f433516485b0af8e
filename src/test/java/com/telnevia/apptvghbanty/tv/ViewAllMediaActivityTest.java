/*
 * Robolectric tests of the paged media list run against a LocalServer that serves a catalog, with
 * the discover reply scripted by reply(). The tests open the activity with a genre or person
 * intent and move through pages with scrollToEnd(). They check the page numbers requested through
 * pages(), along with the progress, retry and status views. The cases cover skipping empty pages,
 * the stop at page 500, the initial and footer retries, a person's credits and the empty list.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;
import com.telnevia.apptvghbanty.tv.movies.ActorItem;
import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ViewAllMediaActivityTest {
    /**
     * Every page request hits this path, so each reply(LIST, ...) answers all later pages until it
     * is replaced.
     */
    private static final String LIST = "/3/discover/movie";
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ViewAllMediaActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().serveCatalog();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Without a "page" field the app keeps the page number it asked for. */
    private void reply(String page, int totalPages, int count) {
        // Builds count results with ids 1..count, and count 0 gives an empty array; page is either
        // "" or a raw "\"page\":N," prefix spliced into the JSON.
        StringBuilder results = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            results.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"T\",\"poster_path\":\"/p.png\"}");
        }
        server.reply(LIST, 200, "{" + page + "\"total_pages\":" + totalPages + ",\"results\":[" + results + "]}");
    }

    private RecyclerView open(Intent intent) {
        // Kept in a field so view() looks in the activity opened last.
        activity = Robolectric.buildActivity(ViewAllMediaActivity.class, intent).setup().get();
        return activity.findViewById(R.id.view_all_results);
    }

    private RecyclerView openList() {
        return open(ViewAllMediaActivity.createIntent(context, "Drama", "/discover/movie", "movie",
                TmdbRepository.parameters("with_genres", "18")));
    }

    private String pages() {
        // Pulls the number after "&page=" from each recorded query, for example
        // "with_genres=18&page=498" gives "498"; a query without it stays whole.
        return server.requests.stream().map(request -> request.query.replaceAll(".*&page=(\\d+).*", "$1"))
                .collect(Collectors.joining(","));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void scrollToEnd(RecyclerView results) {
        // Scrolling up first makes the downward scroll really move, even when the list is already
        // at its end.
        results.scrollBy(0, -10000);
        results.scrollBy(0, 10000);
    }

    @Test
    public void pagesOnScrollSkipsEmptyPagesAndStopsAtPage500() {
        // The first request asks for page 1, but the reply claims 497, so the next request asks
        // for 498.
        reply("\"page\":497,", 812, 20);
        RecyclerView results = openList();
        Background.waitFor(() -> results.getChildCount() > 0);
        assertTrue(server.requests.get(0).query.startsWith("with_genres=18&"));
        reply("", 812, 20);
        scrollToEnd(results);
        Background.waitFor(() -> results.getAdapter().getItemCount() == 40);
        // Page 499 is empty, so 500 follows at once; 500 is the last page although 812 are reported.
        reply("", 812, 0);
        scrollToEnd(results);
        Background.waitFor(() -> pages().equals("1,498,499,500") && view(R.id.view_all_more_progress).getVisibility() == View.GONE);
        // Scrolling past the last page shows no progress and leaves 40 items.
        scrollToEnd(results);
        assertEquals(View.GONE, view(R.id.view_all_more_progress).getVisibility());
        assertEquals(40, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    @Test
    public void initialAndLoadMoreErrorsOfferTheirRetries() {
        server.reply(LIST, 500, "{}");
        RecyclerView results = openList();
        View retry = view(R.id.view_all_retry), moreRetry = view(R.id.view_all_more_retry);
        Background.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // Once the window is up (out of touch mode), a failed retry brings the focus back to retry.
        retry.performClick();
        Background.waitFor(retry::isFocused);
        assertEquals("This list could not be loaded.", ((TextView) view(R.id.view_all_status)).getText().toString());
        // Gives 2 pages of 20 results, so one page is still left for scroll paging.
        reply("", 2, 20);
        retry.performClick();
        Background.waitFor(() -> results.getChildCount() > 0);
        assertEquals(View.GONE, view(R.id.view_all_status_container).getVisibility());

        // The page 2 failure shows the footer retry and keeps the loaded list visible.
        server.reply(LIST, 500, "{}");
        scrollToEnd(results);
        Background.waitFor(() -> moreRetry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, results.getVisibility());
        // The failure holds scroll paging until the footer retry asks for page 2 again.
        scrollToEnd(results);
        // The footer retry fetches 5 more, giving 25 items; pages() shows three requests for page
        // 1, then a failed and a retried page 2.
        reply("", 2, 5);
        moreRetry.performClick();
        Background.waitFor(() -> results.getAdapter().getItemCount() == 25);
        assertEquals(View.GONE, moreRetry.getVisibility());
        assertEquals("1,1,1,2,2", pages());
    }

    @Test
    public void showsAPersonsCreditsAndAnEmptyList() {
        // Two credits share id 1 but differ in media_type, and both must show.
        server.reply("/3/person/31/combined_credits", 200, "{\"cast\":[{\"id\":1,\"media_type\":\"movie\",\"title\":\"A\","
                + "\"poster_path\":\"/a.png\"},{\"id\":1,\"media_type\":\"tv\",\"name\":\"B\",\"poster_path\":\"/b.png\"}]}");
        RecyclerView credits = open(ViewAllMediaActivity.createPersonIntent(context, new ActorItem(31, "Ada Moss", "", "")));
        Background.waitFor(() -> credits.getChildCount() == 2);
        assertEquals("Ada Moss", ((TextView) view(R.id.view_all_title)).getText().toString());

        // One page with no results shows the empty message without a retry.
        reply("", 1, 0);
        openList();
        Background.waitFor(() -> view(R.id.view_all_status_container).getVisibility() == View.VISIBLE);
        assertEquals("Nothing to show here yet", ((TextView) view(R.id.view_all_status)).getText().toString());
        assertEquals(View.GONE, view(R.id.view_all_retry).getVisibility());
    }
}
