/*
 * Robolectric tests of the sports tab on Home, the scores home screen, the per-sport card screen,
 * and the static rules that pick a layout style and drop empty cards. They reuse
 * HomeActivityTest's static helpers: startup caches startup JSON, server answers /startup.json,
 * and start, started and settle launch and observe activities. An instance of that class does the
 * per-test setup and teardown. A screen first shows the cached sections and then whatever a
 * refresh of /startup.json returns. Each case is checked through shape, which sums up a list's
 * layout manager and the view type of its first item.
 */
package com.telnevia.apptvghbanty.tv;

import static com.telnevia.apptvghbanty.tv.HomeActivityTest.BANNERS;
import static com.telnevia.apptvghbanty.tv.HomeActivityTest.config;
import static com.telnevia.apptvghbanty.tv.HomeActivityTest.idle;
import static com.telnevia.apptvghbanty.tv.HomeActivityTest.json;
import static com.telnevia.apptvghbanty.tv.HomeActivityTest.server;
import static com.telnevia.apptvghbanty.tv.HomeActivityTest.settle;
import static com.telnevia.apptvghbanty.tv.HomeActivityTest.start;
import static com.telnevia.apptvghbanty.tv.HomeActivityTest.started;
import static com.telnevia.apptvghbanty.tv.HomeActivityTest.startup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.backend.StartupDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ScoresTest {
    /**
     * Its setUp and tearDown run around every test here, so the static server and cached data
     * these tests use are prepared and released as in HomeActivityTest.
     */
    private final HomeActivityTest shared = new HomeActivityTest();

    @Before
    public void setUp() throws Exception {
        shared.setUp();
    }

    @After
    public void tearDown() {
        shared.tearDown();
    }

    /** Layout manager (H/V list or G + columns) and view type (the item layout's style). */
    static String shape(RecyclerView list) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        // A grid reports "G" plus its span count; otherwise the manager's scroll direction
        // decides. For example, a 3-span grid with view type 2 gives "G32", and a horizontal list
        // with type 1 gives "H1".
        String kind = manager instanceof GridLayoutManager
                ? "G" + ((GridLayoutManager) manager).getSpanCount()
                : manager.canScrollHorizontally() ? "H" : "V";
        return kind + list.getAdapter().getItemViewType(0);
    }

    /**
     * Opens the category screen for one sport name through its own intent factory.
     */
    static ScoresCategoryActivity category(String name) {
        return start(ScoresCategoryActivity.class,
                ScoresCategoryActivity.createIntent(RuntimeEnvironment.getApplication(), name));
    }

    /**
     * Football uses the given style for both its section list and its cards and has one score that
     * names only Team1. Tennis is fixed at style 1 and has no scores.
     */
    static String sports(int style) {
        return "{'Scores':[{'SportName':'Football','stylesports':" + style + ",'stylecards':" + style
                + ",'SportScores':[{'Team1Name':'A'}]},{'SportName':'Tennis','stylesports':1}]}";
    }

    /**
     * Caches the given Scores array as startup data and reads it back through a new
     * StartupDataManager, yielding the sections the screens would parse.
     */
    static List<StartupDataManager.SportSection> sections(String scores) {
        startup("{'Scores':" + scores + "}");
        return new StartupDataManager(RuntimeEnvironment.getApplication()).sportSections();
    }

    @Test
    public void sportsTabShowsTheBannerBeforeCachedThenRefreshedSections() {
        config(BANNERS);
        startup(sports(2));
        HomeActivity activity = start(HomeActivity.class, null);
        // The request count before switching tabs is passed to settle, so it waits for requests
        // made after this point.
        int asked = server.requests.size();
        activity.openDestination(R.id.nav_sports);
        settle(asked);
        RecyclerView list = activity.findViewById(R.id.sports_list);
        // The failed refresh keeps the cached grid; the banner spans its first row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertTrue(list.getChildAt(0).findViewById(R.id.remote_banner) != null);
        list.getChildAt(1).performClick();
        Intent intent = started();
        assertEquals(ScoresCategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Football", intent.getStringExtra("scores_sport_name"));

        // The refresh now returns only a section with a blank name, which leaves nothing to show.
        server.reply("/startup.json", 200, json("{'Scores':[{'SportName':' '}]}"));
        // Two switches within one turn of the main looper.
        activity.openDestination(R.id.nav_settings);
        activity.openDestination(R.id.nav_sports);
        // Both tab switches are queued in the same looper turn before idling. The sports tab must
        // still end on its empty state, with the list hidden.
        idle();
        Background.waitFor(() -> activity.findViewById(R.id.sports_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.sports_list).getVisibility());
    }

    @Test
    public void scoresHomeShowsCachedThenRefreshedSectionsInEveryStyle() {
        startup(sports(1));
        ScoresHomeActivity activity = start(ScoresHomeActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.scores_sport_list);
        // Style 1 gives a horizontal list with view type 1, holds both sports, and puts focus on
        // the first.
        assertEquals("H1", shape(list));
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(0).isFocused());
        list.getChildAt(1).performClick();
        assertEquals("Tennis", started().getStringExtra("scores_sport_name"));

        // Each new screen reads a fresh reply in which Football, the first section, sets the
        // style: 2 gives a 3-span grid of type 2, 3 a vertical list of type 3, 4 a horizontal list
        // of type 4, and 5 a vertical list of type 5.
        String[] shapes = {"G32", "V3", "H4", "V5"};
        for (int style = 2; style <= 5; style++) {
            server.reply("/startup.json", 200, json(sports(style)));
            RecyclerView next = Robolectric.buildActivity(ScoresHomeActivity.class).setup().get()
                    .findViewById(R.id.scores_sport_list);
            String expected = shapes[style - 2];
            Background.waitFor(() -> expected.equals(shape(next)));
        }
        // An empty Scores array shows the empty view and hides the list.
        server.reply("/startup.json", 200, json("{'Scores':[]}"));
        ScoresHomeActivity empty = Robolectric.buildActivity(ScoresHomeActivity.class).setup().get();
        Background.waitFor(() -> empty.findViewById(R.id.scores_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.scores_sport_list).getVisibility());
    }

    @Test
    public void scoresCategoryShowsCardsWithFallbacksInEveryStyleAndGoesBack() {
        // stylecards 9 is out of range and falls back to 1 ("V1"). Of three scores, the last has
        // only an empty Stadium and is dropped, leaving 2. The second counts because it has a
        // logo, though its League is blank.
        startup("{'Scores':[{'SportName':'Football','stylecards':9,'SportScores':["
                + "{'Team1Name':'Ajax','Team2Name':'Roma','League':'Cup','Time':'20:00','Stadium':'Arena'},"
                + "{'Team1Logo':'https://127.0.0.1:1/a.png','League':' '},{'Stadium':''}]}]}");
        ScoresCategoryActivity activity = category("Football");
        RecyclerView list = activity.findViewById(R.id.scores_card_list);
        assertEquals("V1", shape(list));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Football", ((TextView) activity.findViewById(R.id.scores_category_name)).getText());
        View full = list.getChildAt(0);
        View blank = list.getChildAt(1);
        assertTrue(full.isFocused());
        // Missing team names fall back to "TBD" on each side and a missing time to "Time TBD". A
        // blank league and a missing stadium hide their views instead of showing empty text.
        assertEquals("Ajax vs Roma", full.getContentDescription());
        assertEquals("Cup", ((TextView) full.findViewById(R.id.score_league)).getText());
        assertEquals("TBD vs TBD", blank.getContentDescription());
        assertEquals("Time TBD", ((TextView) blank.findViewById(R.id.score_time)).getText());
        assertEquals(View.GONE, blank.findViewById(R.id.score_league).getVisibility());
        assertEquals(View.GONE, blank.findViewById(R.id.score_stadium).getVisibility());

        // Card styles map differently from the section styles: 2 gives a horizontal list, 3 a
        // 2-span grid of type 3, and 4 and 5 vertical lists of their own type.
        String[] shapes = {"H2", "G23", "V4", "V5"};
        for (int style = 2; style <= 5; style++) {
            server.reply("/startup.json", 200, json(sports(style)));
            RecyclerView next = category("Football").findViewById(R.id.scores_card_list);
            String expected = shapes[style - 2];
            Background.waitFor(() -> expected.equals(shape(next)));
        }

        // An unknown sport: its name, the empty state, and focus on back, which closes.
        ScoresCategoryActivity missing = category("Golf");
        // A sport absent from the data keeps its name as the heading, shows the empty view, and
        // focuses the back button, whose click finishes the screen.
        assertEquals("Golf", ((TextView) missing.findViewById(R.id.scores_category_name)).getText());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.scores_category_empty).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.scores_card_list).getVisibility());
        assertTrue(missing.findViewById(R.id.scores_category_back).isFocused());
        missing.findViewById(R.id.scores_category_back).performClick();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void presentationStyleAndCardFilteringRules() {
        // The first section with a non-blank name decides; outside 1..5 (or nothing) gives 1.
        assertEquals(1, ScoresHomeActivity.presentationStyle(null));
        // No sections gives style 1.
        assertEquals(1, ScoresHomeActivity.presentationStyle(sections("[]")));
        // The first section's name is blank, so it is skipped. B's value of 4 decides, and C's 3
        // is never read.
        assertEquals(4, ScoresHomeActivity.presentationStyle(sections(
                "[{'SportName':' ','stylesports':2},{'SportName':'B','stylesports':4},{'SportName':'C','stylesports':3}]")));
        // 6 and -3 both lie outside 1..5 and give 1.
        assertEquals(1, ScoresHomeActivity.presentationStyle(sections("[{'SportName':'A','stylesports':6}]")));
        assertEquals(1, ScoresHomeActivity.presentationStyle(sections("[{'SportName':'A','stylesports':-3}]")));

        // Cards without any field are dropped; one field is enough; the style clamps to 1..5.
        ScoresCardAdapter cards = new ScoresCardAdapter();
        // A null list yields no items, whatever the style.
        cards.submitList(null, 3);
        assertEquals(0, cards.getItemCount());
        // Of the four scores, {} and the one with a whitespace-only Time are dropped, while the
        // Team2Logo and Stadium ones stay. The list is copied so a null can be appended, and that
        // null is dropped too, giving 2.
        List<StartupDataManager.SportScore> scores = new ArrayList<>(sections("[{'SportName':'A','SportScores':"
                + "[{},{'Time':'  '},{'Team2Logo':'x'},{'Stadium':'S'}]}]").get(0).scores);
        scores.add(null);
        // Style 0 falls back to view type 1, 5 is kept, and 6 again gives 1.
        cards.submitList(scores, 0);
        assertEquals(2, cards.getItemCount());
        assertEquals(1, cards.getItemViewType(0));
        cards.submitList(scores, 5);
        assertEquals(5, cards.getItemViewType(0));
        cards.submitList(scores, 6);
        assertEquals(1, cards.getItemViewType(0));
    }
}
