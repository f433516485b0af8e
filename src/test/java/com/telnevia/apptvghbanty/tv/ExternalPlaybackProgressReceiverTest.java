/*
 * Calls ExternalPlaybackProgressReceiver.onReceive directly and checks what it stores in the
 * "voltra_external_progress" preferences. Each history key keeps one JSON entry, a later report
 * replaces it, and a report with an empty key stores nothing.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telnevia.apptvghbanty.player.ExternalPlaybackContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receiver's own rules; the way in from the external player is in ExternalPlayerGateTest. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPlaybackProgressReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Hands each report to a new receiver, always with the title "Dune", so what is kept can only
     * come from the stored preferences.
     */
    private void report(String historyKey, long positionMs) {
        new ExternalPlaybackProgressReceiver().onReceive(app, new Intent()
                .putExtra(ExternalPlaybackContract.EXTRA_HISTORY_KEY, historyKey)
                .putExtra(ExternalPlaybackContract.EXTRA_TITLE, "Dune")
                .putExtra(ExternalPlaybackContract.EXTRA_POSITION_MS, positionMs));
    }

    @Test
    public void keepsTheLatestReportPerHistoryKeyAndNoneWithoutAKey() throws Exception {
        SharedPreferences stored = app.getSharedPreferences("voltra_external_progress", 0);
        report("", 5L);
        assertTrue(stored.getAll().isEmpty());

        report("movie:1", 5L);
        report("tv:2", 7L);
        // The second report for "movie:1" replaces the first, so two keys remain and movie:1 holds
        // position 9, not 5.
        report("movie:1", 9L);
        assertEquals(2, stored.getAll().size());
        JSONObject movie = new JSONObject(stored.getString("movie:1", "{}"));
        assertEquals(9L, movie.getLong("position_ms"));
        assertEquals("Dune", movie.getString("title"));
        assertEquals(7L, new JSONObject(stored.getString("tv:2", "{}")).getLong("position_ms"));
    }
}
