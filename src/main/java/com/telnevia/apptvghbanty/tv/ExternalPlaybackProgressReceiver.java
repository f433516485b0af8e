/*
 * Turns each broadcast into one JSON object and stores it as a string under the broadcast's
 * history key. Ids, season, episode and times fall back to 0 when an extra is absent. Title,
 * poster and other string extras that are absent simply leave their keys out.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnevia.apptvghbanty.player.ExternalPlaybackContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the progress an external player reports, one JSON object per history key; the latest
 * report for a key replaces the earlier one.
 */
public final class ExternalPlaybackProgressReceiver extends BroadcastReceiver {

    /**
     * Separate from the app's other preference files; each entry is keyed by history key, with one
     * JSON string as its value.
     */
    private static final String PREFERENCES_NAME = "voltra_external_progress";

    @Override
    public void onReceive(Context context, Intent intent) {
        String historyKey = intent.getStringExtra(ExternalPlaybackContract.EXTRA_HISTORY_KEY);
        // Without a key there is nowhere to store the report, so it is dropped.
        if (historyKey == null || historyKey.isEmpty()) return;
        JSONObject progress = new JSONObject();
        try {
            // getStringExtra returns null for an absent extra, and org.json's put with a null
            // value removes the mapping, so that field is left out of the JSON rather than stored
            // as null.
            progress.put("media_id", intent.getIntExtra(ExternalPlaybackContract.EXTRA_MEDIA_ID, 0))
                    .put("media_type", intent.getStringExtra(ExternalPlaybackContract.EXTRA_MEDIA_TYPE))
                    .put("content_id", intent.getStringExtra(ExternalPlaybackContract.EXTRA_CONTENT_ID))
                    .put("title", intent.getStringExtra(ExternalPlaybackContract.EXTRA_TITLE))
                    .put("poster_url", intent.getStringExtra(ExternalPlaybackContract.EXTRA_POSTER_URL))
                    .put("backdrop_url", intent.getStringExtra(ExternalPlaybackContract.EXTRA_BACKDROP_URL))
                    .put("season", intent.getIntExtra(ExternalPlaybackContract.EXTRA_SEASON, 0))
                    .put("episode", intent.getIntExtra(ExternalPlaybackContract.EXTRA_EPISODE, 0))
                    .put("position_ms", intent.getLongExtra(ExternalPlaybackContract.EXTRA_POSITION_MS, 0L))
                    .put("duration_ms", intent.getLongExtra(ExternalPlaybackContract.EXTRA_DURATION_MS, 0L));
        } catch (JSONException ignored) {
            // Only non-finite numbers throw, and none are put here.
        }
        // putString replaces any earlier value for the key. For example, a report at 90000 ms
        // overwrites one at 30000 ms. apply writes in the background, so onReceive returns without
        // waiting for the disk.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(historyKey, progress.toString())
                .apply();
    }
}
