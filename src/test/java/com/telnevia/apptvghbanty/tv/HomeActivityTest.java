/*
 * Tests HomeActivity's navigation shell on a TV configuration. Each nav tab puts a single fragment
 * into fragment_container, and feature flags in the cached remote config hide tabs and send
 * disabled ones to the first enabled tab. Other tests cover D-pad focus into the quick sports row,
 * back asking before it finishes, stop dropping the fragment and restart rebuilding it, and the
 * home tab's refreshed sports and remote banner. setUp seeds the remote config, whose movies
 * server is the LocalServer, and a two-sport startup document before any activity starts. The
 * static helpers wait for the startup refresh and then for the main looper.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HomeActivityTest {
    /**
     * Written with single quotes for json(); home_top carries a title and an action link, while
     * sports_top has only an image, and both images are https URLs.
     */
    static final String BANNERS = ",'ads':{'enabled':true,'placements':[{'id':'home_top','enabled':true,"
            + "'title':'Promo','image_url':'https://127.0.0.1:1/b.png','action_url':'https://example.com/go'},"
            + "{'id':'sports_top','enabled':true,'image_url':'https://127.0.0.1:1/s.png'}]}";
    /**
     * Static so the static helpers can reach it; setUp replaces it for every test and tearDown
     * closes it.
     */
    static LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Robolectric ignores the television qualifier for the device class; a TV declares leanback.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.software.leanback", true);
        server = new LocalServer();
        System.setProperty("voltra.startup_url", server.url("/startup.json"));
        config("");
        startup("{'Scores':[{'SportName':'Football'},{'SportName':'Tennis'}]}");
    }

    @After
    public void tearDown() {
        System.clearProperty("voltra.startup_url");
        server.close();
    }

    /**
     * Turns single quotes into double quotes so JSON fits in Java strings without escapes; values
     * therefore cannot hold apostrophes.
     */
    static String json(String text) {
        return text.replace('\'', '"');
    }

    /** Seeds the remote config cache: the catalog on the local server, then extra members. */
    static void config(String extra) {
        // Commits schema 1 with one movies server whose api_url is the local "/3" path; extra is
        // spliced in just before the closing brace, so it must start with a comma, as in
        // ",'features':{...}".
        RuntimeEnvironment.getApplication().getSharedPreferences("voltra_remote_config", 0).edit().putString("app_config_v2",
                json("{'schema_version':1,'servers':{'movies':[{'id':'tmdb','api_url':'"
                        + server.url("/3") + "'}]}" + extra + "}")).commit();
    }

    /**
     * Replaces the cached startup payload after converting the quotes.
     */
    static void startup(String document) {
        RuntimeEnvironment.getApplication().getSharedPreferences("voltra_startup_data", 0).edit()
                .putString("payload", json(document)).commit();
    }

    /** Starts an activity and lets its startup refresh answer and its views lay out. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Counts requests before the build so settle can wait for at least one new request, the
        // startup refresh.
        int asked = server.requests.size();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(asked);
        return activity;
    }

    /**
     * Blocks until the server has seen more than asked requests, then runs 300 ms of fake
     * main-looper time for the UI work posted after the reply.
     */
    static void settle(int asked) {
        Background.waitFor(() -> server.requests.size() > asked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static Fragment shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads from the application shadow, so starts made by any activity or fragment are seen; each
     * call takes one started intent off the queue.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void everyDestinationOpensItsFragment() {
        HomeActivity activity = start(HomeActivity.class, null);
        assertTrue(shown(activity) instanceof HomeFragment);
        int[] tabs = {R.id.nav_sports, R.id.nav_channels, R.id.nav_movies, R.id.nav_anime,
                R.id.nav_settings, R.id.nav_home};
        Class<?>[] fragments = {SportsFragment.class, ChannelsFragment.class, MoviesFragment.class,
                AnimeFragment.class, SettingsFragment.class, HomeFragment.class};
        // Every click must leave exactly one fragment, of the matching class, with its tab
        // selected; the list ends on home, so the way back to HomeFragment is checked too.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(fragments[i], shown(activity).getClass());
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }
    }

    @Test
    public void featureFlagsHideTabsAndDisabledTabsFallBackToTheFirstEnabledOne() {
        // With home and channels off, the first enabled tab is sports, which gets both the
        // fragment and the focus.
        config(",'features':{'home':false,'channels':false}");
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.nav_home).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_channels).getVisibility());
        assertTrue(shown(activity) instanceof SportsFragment);
        assertTrue(activity.findViewById(R.id.nav_sports).isFocused());
        // A disabled target falls back too.
        activity.openDestination(R.id.nav_channels);
        idle();
        assertTrue(shown(activity) instanceof SportsFragment);

        // The saved Movies tab is disabled before the activity comes back; Settings is never off.
        activity.findViewById(R.id.nav_movies).performClick();
        config(",'features':{'home':false,'sports':false,'channels':false,'movies':false,'anime':false}");
        controller.recreate();
        activity = controller.get();
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.nav_movies).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_settings).getVisibility());
    }

    @Test
    public void dpadRightFromTheHomeTabMovesIntoTheQuickSportsRow() {
        HomeActivity activity = start(HomeActivity.class, null);
        RecyclerView row = activity.findViewById(R.id.home_quick_sports);
        // The two items come from the two Scores entries in the seeded startup document.
        assertEquals(2, row.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.nav_home).isFocused());
        // Giving the window focus lets the key event go through the view root like real input, so
        // focus search starts from the focused home tab.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        long now = SystemClock.uptimeMillis();
        root.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        idle();
        assertTrue(row.getChildAt(0).isFocused());
    }

    @Test
    public void backAsksBeforeClosingWithCancelFocused() {
        HomeActivity activity = start(HomeActivity.class, null);
        // Two back presses still leave exactly one shown dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isFocused());
        // Confirming with the positive button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopReleasesTheTabAndStartRebuildsIt() {
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.nav_sports).performClick();
        idle();
        Fragment before = shown(controller.get());
        // Pause and stop empty the fragment manager; restart and resume show a SportsFragment
        // again, but as a new instance.
        controller.pause().stop();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
        controller.restart().resume();
        assertTrue(shown(controller.get()) instanceof SportsFragment);
        assertNotSame(before, shown(controller.get()));
    }

    @Test
    public void homeTabShowsRefreshedSportsTheBannerAndItsEntries() {
        config(BANNERS);
        // The server answers the refresh with three sports, one more than the seeded two, so a
        // count of 3 proves the row shows the refreshed list, with Golf first as the server sent
        // it.
        server.reply("/startup.json", 200, json("{'Scores':[{'SportName':'Golf'},{'SportName':'Football'},{'SportName':'Tennis'}]}"));
        HomeActivity activity = start(HomeActivity.class, null);
        RecyclerView row = activity.findViewById(R.id.home_quick_sports);
        Background.waitFor(() -> row.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        row.getChildAt(0).performClick();
        Intent intent = started();
        assertEquals(ScoresCategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Golf", intent.getStringExtra("scores_sport_name"));

        // The home banner uses the home_top placement: it is visible, described by its title, and
        // a click opens its action_url with ACTION_VIEW.
        View banner = activity.findViewById(R.id.remote_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Promo", banner.getContentDescription());
        banner.performClick();
        intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/go", intent.getDataString());

        activity.findViewById(R.id.home_search).performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
        // All sports switches the tab in place instead of starting an activity.
        activity.findViewById(R.id.home_all_sports).performClick();
        idle();
        assertTrue(shown(activity) instanceof SportsFragment);
        assertTrue(activity.findViewById(R.id.nav_sports).isSelected());
    }

    @Test
    public void bannerStaysHiddenForAMissingOrNonHttpsPlacement() {
        // Only home_top is configured, and its image uses plain http.
        config(",'ads':{'enabled':true,'placements':[{'id':'home_top','enabled':true,"
                + "'image_url':'http://127.0.0.1:1/b.png'}]}");
        HomeActivity activity = start(HomeActivity.class, null);
        View view = shown(activity).requireView();
        assertEquals(View.GONE, view.findViewById(R.id.remote_banner).getVisibility());
        // sports_top is absent from this config, so binding it also keeps the banner hidden, and
        // the adapters for both ids have no items.
        RemoteBannerController.bind(activity, view, "sports_top");
        assertEquals(View.GONE, view.findViewById(R.id.remote_banner).getVisibility());
        assertEquals(0, new RemoteBannerAdapter(activity, "home_top").getItemCount());
        assertEquals(0, new RemoteBannerAdapter(activity, "sports_top").getItemCount());
    }
}
