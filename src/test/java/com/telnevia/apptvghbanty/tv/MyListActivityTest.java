/*
 * Robolectric tests of the Home exit dialog and of the saved-list screen. Remote config and saved
 * keys are written straight into SharedPreferences before an activity is built, so the screens
 * read them during creation. The list test builds the activity with create() only and attaches a
 * lifecycle observer. It then drives start, resume, pause, stop and restart by hand to record what
 * the screen shows at each resume, before any server reply can land.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;
import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.WatchlistStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MyListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps the given members in a schema_version 1 object and turns single quotes into double
     * quotes, so tests write JSON without escapes. For example "'features':{'home':false}" is
     * stored as {"schema_version":1,"features":{"home":false}}. commit() writes synchronously, so
     * the next activity sees it.
     */
    private void config(String members) {
        context.getSharedPreferences("voltra_remote_config", 0).edit().putString("app_config_v2",
                ("{'schema_version':1," + members + "}").replace('\'', '"')).commit();
    }

    /**
     * Advances the main looper by 100ms of virtual time, then joins the content descriptions of
     * the attached rows, each followed by ";". One row gives "Fresh One;". A hidden list gives "",
     * so an empty state reads as no rows.
     */
    private static String rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String titles = "";
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            titles += list.getChildAt(i).getContentDescription() + ";";
        }
        return titles;
    }

    /**
     * Returns the started activity's short class name, a space, and its content_id extra, e.g.
     * ".AnimeDetailsActivity a-4".
     */
    private static String click(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("content_id");
    }

    @Test
    public void homeExitDialogNamesTheApp() {
        // Marks the device as leanback and turns every tab off, so Home opens on a TV with only
        // Settings. A back press there must raise the exit dialog, whose title is read from the
        // AppCompat alert title view.
        shadowOf(context.getPackageManager()).setSystemFeature("android.software.leanback", true);
        config("'features':{'home':false,'sports':false,'channels':false,'movies':false,'anime':false}");
        Robolectric.buildActivity(HomeActivity.class).setup().get().getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Exit Voltra TV?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void migratesFiltersRefreshesOpensDetailsAndReloadsOnResume() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Points the movie server's api_url at the local server under /3, so the list's
            // lookups for movie 1 and tv 2 are answered by the replies below.
            config("'servers':{'movies':[{'id':'tmdb','api_url':'" + server.url("/3") + "'}]}");
            server.reply("/3/movie/1", 200, "{\"id\":1,\"title\":\"Fresh One\"}")
                    .reply("/3/tv/2", 200, "{\"id\":2,\"name\":\"Show Two\"}");
            // Saves only the key "movie:1" with no stored title, so the row's title can come only
            // from the server reply.
            context.getSharedPreferences("voltra_watchlist", 0).edit()
                    .putStringSet("saved_media_keys", Collections.singleton("movie:1")).commit();
            // create() alone leaves the activity before start, so the observer below is in place
            // before the first resume.
            ActivityController<MyListActivity> controller = Robolectric.buildActivity(MyListActivity.class).create();
            MyListActivity activity = controller.get();
            View progress = activity.findViewById(R.id.my_list_progress);
            RecyclerView list = activity.findViewById(R.id.my_list_results);
            // At resume, before replies.
            int[] shown = new int[2];
            // Records the progress view's visibility and the adapter's item count at each
            // ON_RESUME, when no reply has been delivered yet.
            activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event != Lifecycle.Event.ON_RESUME) return;
                shown[0] = progress.getVisibility();
                shown[1] = list.getAdapter().getItemCount();
            });
            controller.start().resume().visible();
            // Nothing is stored for the first load, so progress shows at resume and is hidden once
            // "Fresh One" arrives.
            assertEquals(View.VISIBLE, shown[0]);
            Background.waitFor(() -> rows(list).equals("Fresh One;"));
            assertEquals(View.GONE, progress.getVisibility());

            TabLayout tabs = activity.findViewById(R.id.my_list_tabs);
            // The second tab has no saved entries at this point, so its status view is shown.
            tabs.getTabAt(1).select();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.my_list_status).getVisibility());

            // Saved elsewhere: shown on return, stored at once then refreshed; nothing to migrate.
            controller.pause().stop();
            // Three items are saved while the screen is stopped: a tv item titled "Old", an anime
            // with content id "a-4", and an anime without one.
            WatchlistStore.setWatchlisted(context, new MediaItem(2, "Old", "", "", "", "", "tv", 0), true);
            WatchlistStore.setWatchlisted(context, new MediaItem(4, "Kaze", "", "", "", "", "anime", 0, "a-4"), true);
            WatchlistStore.setWatchlisted(context, new MediaItem(5, "Hoshi", "", "", "", "", "anime", 0), true);
            controller.restart().resume();
            // On return, the stored tv item is listed at once without progress, with one item
            // already at resume. Then the server's name "Show Two" replaces "Old".
            assertEquals(View.GONE, shown[0]);
            assertEquals(1, shown[1]);
            Background.waitFor(() -> rows(list).equals("Show Two;"));

            tabs.getTabAt(2).select();
            assertEquals("Kaze;Hoshi;", rows(list));
            // The anime with a content id opens AnimeDetailsActivity with "a-4". The one without
            // it opens MediaDetailActivity.
            assertEquals(".AnimeDetailsActivity a-4", click(list, 0));
            assertEquals(".MediaDetailActivity ", click(list, 1));
        }
    }
}
