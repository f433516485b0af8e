/*
 * Finds the anime entry in the stored watchlist by the content id from the intent, and fills the
 * screen from that stored copy without any network call. When nothing matches, the status view
 * replaces the content. The remove button marks the entry as not watchlisted and finishes. The
 * poster load starts in onCreate and is cancelled on the same view in onDestroy.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;
import com.telnevia.apptvghbanty.tv.movies.TmdbClient;
import com.telnevia.apptvghbanty.tv.movies.WatchlistStore;

/**
 * Shows a saved anime entry, found in My List by its content id, and lets the user take it off
 * the list, which closes the screen.
 */
public final class AnimeDetailsActivity extends AppCompatActivity {

    private static final String EXTRA_CONTENT_ID = "content_id";

    private ImageView poster;

    /**
     * Only the content id goes in the intent; onCreate reads everything else back from
     * WatchlistStore.
     */
    public static Intent createIntent(Context context, String contentId) {
        return new Intent(context, AnimeDetailsActivity.class).putExtra(EXTRA_CONTENT_ID, contentId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_details);
        poster = findViewById(R.id.anime_details_poster);

        String contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        MediaItem item = null;
        // The loop does not stop at a match, so if several anime entries share an id, the last one
        // is kept. A missing extra gives null, which String.equals never matches.
        for (MediaItem saved : WatchlistStore.getItems(this)) {
            if ("anime".equals(saved.getMediaType()) && saved.getContentId().equals(contentId)) {
                item = saved;
            }
        }
        // An entry removed meanwhile, or an unknown id, shows only the message.
        if (item == null) {
            findViewById(R.id.anime_details_content).setVisibility(View.GONE);
            findViewById(R.id.anime_details_status).setVisibility(View.VISIBLE);
            return;
        }

        // item is reassigned in the loop, so the click lambda needs this effectively final copy.
        MediaItem entry = item;
        ((TextView) findViewById(R.id.anime_details_title)).setText(entry.getTitle());
        ((TextView) findViewById(R.id.anime_details_overview)).setText(entry.getOverview());
        // An empty poster path passes an empty URL rather than the bare base URL.
        RemoteImageLoader.getInstance().load(entry.getPosterPath().isEmpty()
                ? "" : TmdbClient.POSTER_BASE_URL + entry.getPosterPath(), poster);
        View remove = findViewById(R.id.anime_details_remove);
        remove.setOnClickListener(v -> {
            WatchlistStore.setWatchlisted(this, entry, false);
            finish();
        });
        // Focus starts on the remove button, so one D-pad press acts on it.
        remove.requestFocus();
    }

    @Override
    protected void onDestroy() {
        RemoteImageLoader.getInstance().cancel(poster);
        super.onDestroy();
    }
}
