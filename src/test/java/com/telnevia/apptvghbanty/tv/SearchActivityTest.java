/*
 * Robolectric tests of the search screen's on-screen keyboard, its delayed automatic search, and
 * its handling of late or failed answers. Keys are reached by child index in the keyboard list.
 * Time is advanced on the main looper's virtual clock, so the wait after typing is measured
 * exactly. Replies come from a local server whose recorded requests show how many searches were
 * sent.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SearchActivityTest {
    /**
     * Keyboard child indexes: a-z take 0-25, so 8 is i, 17 r, 23 x and 24 y. Digits 0-9 take
     * 26-35, so 27 is 1. Then come space, delete, clear and submit at 36-39.
     */
    private static final int KEY_I = 8, KEY_R = 17, KEY_X = 23, KEY_Y = 24, KEY_1 = 27, SPACE = 36, DELETE = 37, CLEAR = 38, SUBMIT = 39;
    private LocalServer server;
    private SearchActivity activity;
    private RecyclerView keyboard;
    private RecyclerView results;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().serveCatalog();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        keyboard = activity.findViewById(R.id.search_keyboard);
        results = activity.findViewById(R.id.search_results);
        // Runs the tasks already posted to the main looper, so the initial status is in place
        // before any test reads it.
        idleFor(0);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void press(int... keys) {
        for (int key : keys) keyboard.getChildAt(key).performClick();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null for a view that is not visible, so tests can tell a hidden view from one with
     * empty text.
     */
    private String text(int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void keyboardEditsTheQueryInRowsOfSixColumns() {
        assertEquals("Start typing to search", text(R.id.search_status));
        press(KEY_I, KEY_R, SPACE, KEY_1);
        assertEquals("ir 1", text(R.id.search_query));
        press(DELETE);
        assertEquals("ir ", text(R.id.search_query));
        // Delete on an already cleared query leaves it empty rather than failing, and the start
        // prompt comes back.
        press(CLEAR, DELETE);
        assertEquals("", text(R.id.search_query));
        assertEquals("Start typing to search", text(R.id.search_status));
        // a-z and 0-9 fill six rows; space + delete and clear + submit fill one each.
        int left = keyboard.getChildAt(0).getLeft(), right = keyboard.getChildAt(35).getRight();
        assertEquals(left, keyboard.getChildAt(SPACE).getLeft());
        assertEquals(right, keyboard.getChildAt(DELETE).getRight());
        assertEquals(left, keyboard.getChildAt(CLEAR).getLeft());
        assertEquals(right, keyboard.getChildAt(SUBMIT).getRight());
        assertEquals("Search", ((TextView) keyboard.getChildAt(SUBMIT)).getText().toString());
    }

    @Test
    public void searchesAfterThePauseAndSubmitFocusesTheFirstResult() {
        server.reply("/3/search/multi", 200, "{\"results\":[{\"id\":1,\"media_type\":\"movie\",\"title\":\"Iron\",\"poster_path\":\"/a.png\"},"
                + "{\"id\":2,\"media_type\":\"person\",\"name\":\"Iris\",\"profile_path\":\"/p.png\"},"
                + "{\"id\":3,\"media_type\":\"tv\",\"name\":\"Iron Tide\",\"poster_path\":\"/b.png\"}]}");
        // "r" comes 300ms after "i", so no search for "i" is sent. Progress shows while waiting,
        // but the request goes out only once 350ms have passed since the last key, giving exactly
        // one request, for "ir".
        press(KEY_I);
        idleFor(300);
        press(KEY_R);
        idleFor(349);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_progress).getVisibility());
        idleFor(1);
        Background.waitFor(() -> results.getChildCount() == 2);
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).query.startsWith("query=ir&"));
        // An automatic search fills the results without moving focus into them.
        assertFalse(results.hasFocus());

        // Submit sends a second request at once and focuses the first result.
        press(SUBMIT);
        Background.waitFor(() -> results.getChildCount() == 2 && results.getChildAt(0).isFocused());
        assertEquals(2, server.requests.size());
    }

    @Test
    public void dropsStaleAnswersAndShowsErrorAndNoResults() throws Exception {
        server.reply("/3/search/multi", 500, "{}");
        // After "x" rests 350ms its search is sent, and "y" follows straight away.
        press(KEY_X);
        idleFor(350);
        press(KEY_Y);
        idleFor(0);
        // Delivers the answer for "x" once it is posted: "xy" is still loading.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        idleFor(0);
        // The stale "x" answer is ignored: no status text appears and progress stays on for "xy".
        assertNull(text(R.id.search_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_progress).getVisibility());

        // 350ms after "y" the search for "xy" fails and shows the connection message.
        idleFor(350);
        Background.waitFor(() -> "Search failed. Check your connection and try again.".equals(text(R.id.search_status)));
        // The only result is a person, and the screen reports no results.
        server.reply("/3/search/multi", 200, "{\"results\":[{\"id\":2,\"media_type\":\"person\",\"name\":\"Xy\"}]}");
        press(SUBMIT);
        Background.waitFor(() -> "No results found".equals(text(R.id.search_status)));
        // Three requests were sent: "x", "xy", and the submit.
        assertEquals(3, server.requests.size());
    }
}
