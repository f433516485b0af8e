package com.telnevia.apptvghbanty.tv.movies;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchMoviesCheck {
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test public void loader() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (LocalServer server = new LocalServer()) {
            server.reply("/a.png", 200, png(20, 30)).reply("/big.png", 200, png(1600, 900));
            RemoteImageLoader loader = RemoteImageLoader.getInstance();
            ImageView view = new ImageView(app);
            loader.load(server.url("/a.png"), view);
            assertNull(view.getDrawable());
            Background.waitFor(() -> view.getDrawable() != null);
            assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            // thumbnail downsampled
            ImageView thumb = new ImageView(app);
            loader.loadThumbnail(server.url("/big.png"), thumb, android.R.color.holo_red_dark);
            assertFalse(thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 400);
            Background.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() < 1600);
            System.out.println("thumb width " + ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
            // failure -> placeholder
            ImageView failed = new ImageView(app);
            loader.loadThumbnail(server.url("/missing.png"), failed, android.R.color.holo_red_dark);
            int before = server.requests.size();
            Background.waitFor(() -> server.requests.size() > before);
            Thread.sleep(200);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNotNull(failed.getDrawable());
            assertFalse(failed.getDrawable() instanceof BitmapDrawable);
            // cancel drops
            loader.clearMemoryCache();
            ImageView cancelled = new ImageView(app);
            loader.load(server.url("/a.png"), cancelled);
            loader.cancel(cancelled);
            Thread.sleep(300);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(cancelled.getDrawable());
            // stale: reused view gets latest
            ImageView reused = new ImageView(app);
            loader.load(server.url("/big.png"), reused);
            loader.load(server.url("/a.png"), reused);
            Thread.sleep(500);
            Background.waitFor(() -> reused.getDrawable() != null);
            Thread.sleep(300);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(20, ((BitmapDrawable) reused.getDrawable()).getBitmap().getWidth());
            // blank url
            int count = server.requests.size();
            loader.loadThumbnail("  ", reused, android.R.color.holo_red_dark);
            assertFalse(reused.getDrawable() instanceof BitmapDrawable);
            assertEquals(count, server.requests.size());
            // cache hit is immediate
            loader.load(server.url("/a.png"), reused);
            assertTrue(reused.getDrawable() instanceof BitmapDrawable);
            loader.trimMemory(80);
            loader.load(server.url("/a.png"), reused);
            assertNull(reused.getDrawable());
            loader.cancelAllRequests();
        }
    }

    @Test public void store() {
        Context app = RuntimeEnvironment.getApplication();
        MediaItem a = new MediaItem(1, "A", "o", "/a.jpg", "", "2019-01-01", "movie", 7.5);
        MediaItem b = new MediaItem(2, "B", "o", "/b.jpg", "", "2020", "tv", 0);
        MediaItem c = new MediaItem(3, "C", "o", "/c.jpg", "", "", "anime", 0, "anime-77");
        WatchlistStore.setWatchlisted(app, a, true);
        WatchlistStore.setWatchlisted(app, b, true);
        WatchlistStore.setWatchlisted(app, c, true);
        WatchlistStore.setWatchlisted(app, new MediaItem(1, "A2", "o", "/a.jpg", "", "", "movie", 1), true);
        List<MediaItem> items = WatchlistStore.getItems(app);
        assertEquals(3, items.size());
        assertEquals("A2", items.get(0).getTitle());
        assertEquals("anime-77", items.get(2).getContentId());
        assertEquals("", items.get(0).getContentId());
        assertTrue(WatchlistStore.isWatchlisted(app, "tv", 2));
        assertFalse(WatchlistStore.isWatchlisted(app, "movie", 2));
        app.getSharedPreferences("voltra_watchlist", 0).edit().putStringSet("saved_media_keys",
                new HashSet<>(Arrays.asList("movie:1", "tv:9", "movie:5", "bad", "anime:4", "movie:x"))).commit();
        List<WatchlistStore.MediaReference> legacy = WatchlistStore.getLegacyItemsToMigrate(app);
        assertEquals(2, legacy.size());
        assertEquals("movie", legacy.get(0).getMediaType());
        assertEquals(5, legacy.get(0).getMediaId());
        assertEquals(9, legacy.get(1).getMediaId());
        WatchlistStore.setWatchlisted(app, new MediaItem(9, "N", "", "", "", "", "tv", 0), false);
        WatchlistStore.setWatchlisted(app, a, false);
        assertEquals(1, WatchlistStore.getLegacyItemsToMigrate(app).size());
        assertEquals(2, WatchlistStore.getItems(app).size());
        assertFalse(WatchlistStore.isWatchlisted(app, "movie", 1));
        assertEquals("key", "movie:550", WatchlistStore.key("movie", 550));
    }

    @Test public void adapters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        List<MediaItem> clicked = new ArrayList<>();
        MediaPosterAdapter adapter = new MediaPosterAdapter(clicked::add, true);
        list.setAdapter(adapter);
        adapter.submitList(Arrays.asList(new MediaItem(1, "A", "o", "/a.jpg", "", "2019-01-01", "movie", 7.5)));
        adapter.appendList(Arrays.asList(new MediaItem(2, "B", "o", "", "", "", "tv", 0)));
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getChildCount());
        assertEquals(Math.round(160 * activity.getResources().getDisplayMetrics().density), list.getChildAt(0).getLayoutParams().width);
        list.getChildAt(1).performClick();
        assertEquals(2, clicked.get(0).getId());
        MyListAdapter rows = new MyListAdapter(clicked::add);
        list.setAdapter(rows);
        rows.submitList(Arrays.asList(new MediaItem(1, "A", "o", "/a.jpg", "", "2019-01-01", "movie", 7.5)));
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000);
        TextView details = list.getChildAt(0).findViewById(com.telnevia.apptvghbanty.tv.R.id.my_list_item_details);
        assertEquals("2019 • 7.5", details.getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(1, clicked.get(1).getId());
        RemoteImageLoader.getInstance().cancelAllRequests();
    }
}
