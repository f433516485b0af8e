/*
 * Defines the Intent extras passed between this app and an external player, with static helpers
 * for both sides. A launcher attaches a progress PendingIntent and, optionally, a locker setup
 * made of a duration, a callback, a SharedPreferences file name and key names; the player reads
 * these back, stores watched time in that file, checks unlock flags there and fires the callbacks.
 * sendProgress packs playback details into a new Intent sent with result code RESULT_PROGRESS,
 * while sendLocker sends an empty Intent with code 0. Null inputs give default results or early
 * returns instead of exceptions.
 */
package com.telnevia.apptvghbanty.player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public final class ExternalPlaybackContract {
    private static final String TAG = "ExternalPlayback";

    /**
     * Extra under which the progress PendingIntent travels inside the playback Intent.
     */
    public static final String EXTRA_PROGRESS_CALLBACK = "com.amzn.vlcode.extra.PROGRESS_CALLBACK";

    /**
     * Extras written by sendProgress into the Intent delivered through the progress callback.
     */
    public static final String EXTRA_HISTORY_KEY = "com.amzn.vlcode.extra.HISTORY_KEY";
    public static final String EXTRA_MEDIA_ID = "com.amzn.vlcode.extra.MEDIA_ID";
    public static final String EXTRA_MEDIA_TYPE = "com.amzn.vlcode.extra.MEDIA_TYPE";
    public static final String EXTRA_CONTENT_ID = "com.amzn.vlcode.extra.CONTENT_ID";
    public static final String EXTRA_TITLE = "com.amzn.vlcode.extra.TITLE";
    public static final String EXTRA_POSTER_URL = "com.amzn.vlcode.extra.POSTER_URL";
    public static final String EXTRA_BACKDROP_URL = "com.amzn.vlcode.extra.BACKDROP_URL";
    public static final String EXTRA_SEASON = "com.amzn.vlcode.extra.SEASON";
    public static final String EXTRA_EPISODE = "com.amzn.vlcode.extra.EPISODE";
    public static final String EXTRA_POSITION_MS = "com.amzn.vlcode.extra.POSITION_MS";
    public static final String EXTRA_DURATION_MS = "com.amzn.vlcode.extra.DURATION_MS";

    /**
     * Enabled flag and duration are public; the callback, prefs name and keys stay private and are
     * only read back through the helpers below.
     */
    public static final String EXTRA_LOCKER_ENABLED =
            "com.amzn.vlcode.extra.LOCKER_ENABLED";
    public static final String EXTRA_LOCKER_DURATION_MS =
            "com.amzn.vlcode.extra.LOCKER_DURATION_MS";
    private static final String EXTRA_LOCKER_CALLBACK =
            "com.amzn.vlcode.extra.LOCKER_CALLBACK";
    private static final String EXTRA_LOCKER_PREFS =
            "com.amzn.vlcode.extra.LOCKER_PREFS";
    private static final String EXTRA_LOCKER_WATCHED_KEY =
            "com.amzn.vlcode.extra.LOCKER_WATCHED_KEY";
    private static final String EXTRA_LOCKER_DURATION_KEY =
            "com.amzn.vlcode.extra.LOCKER_DURATION_KEY";
    private static final String EXTRA_LOCKER_UNLOCK_KEYS =
            "com.amzn.vlcode.extra.LOCKER_UNLOCK_KEYS";

    /**
     * Request code given to PendingIntent.send for progress reports; the locker callback is sent
     * with 0.
     */
    private static final int RESULT_PROGRESS = 1;

    private ExternalPlaybackContract() {
    }

    public static void putProgressCallback(Intent intent, PendingIntent callback) {
        if (intent == null || callback == null) return;
        intent.putExtra(EXTRA_PROGRESS_CALLBACK, callback);
    }

    public static void putLocker(Intent intent, long durationMs, PendingIntent callback,
                                 String prefsName, String watchedKey, String durationKey,
                                 String... unlockKeys) {
        // Without a callback or with a duration of zero or less nothing is written, so
        // isLockerEnabled reports false for such an Intent.
        if (intent == null || callback == null || durationMs <= 0L) return;
        intent.putExtra(EXTRA_LOCKER_ENABLED, true);
        intent.putExtra(EXTRA_LOCKER_DURATION_MS, durationMs);
        intent.putExtra(EXTRA_LOCKER_CALLBACK, callback);
        // Null names are stored as "", which later makes lockerPreferences return null or the key
        // checks fail, turning reads into 0 and writes into no-ops.
        intent.putExtra(EXTRA_LOCKER_PREFS, safe(prefsName));
        intent.putExtra(EXTRA_LOCKER_WATCHED_KEY, safe(watchedKey));
        intent.putExtra(EXTRA_LOCKER_DURATION_KEY, safe(durationKey));
        // An explicit null array becomes an empty list; null entries inside it are kept and
        // skipped by isLockerUnlocked.
        intent.putStringArrayListExtra(EXTRA_LOCKER_UNLOCK_KEYS, new ArrayList<>(
                Arrays.asList(unlockKeys == null ? new String[0] : unlockKeys)));
    }

    /**
     * All of the flag, a positive duration and a present callback are required.
     */
    public static boolean isLockerEnabled(Intent intent) {
        return intent != null
                && intent.getBooleanExtra(EXTRA_LOCKER_ENABLED, false)
                && intent.getLongExtra(EXTRA_LOCKER_DURATION_MS, 0L) > 0L
                && lockerCallback(intent) != null;
    }

    /**
     * Negative stored durations read as 0.
     */
    public static long lockerDurationMs(Intent intent) {
        return intent == null
                ? 0L
                : Math.max(0L, intent.getLongExtra(EXTRA_LOCKER_DURATION_MS, 0L));
    }

    /**
     * Returns 0 when no preferences file or watched key was configured.
     */
    public static long readLockerWatchedMs(Context context, Intent intent) {
        SharedPreferences preferences = lockerPreferences(context, intent);
        String watchedKey = lockerWatchedKey(intent);
        if (preferences == null || watchedKey.isEmpty()) return 0L;
        long duration = lockerDurationMs(intent);
        String durationKey = lockerDurationKey(intent);
        // A changed locker duration resets the stored watch time.
        if (!durationKey.isEmpty()
                && preferences.getLong(durationKey, -1L) != duration) {
            // apply() writes asynchronously; the 0 returned does not depend on it finishing.
            preferences.edit()
                    .putLong(durationKey, duration)
                    .remove(watchedKey)
                    .apply();
            return 0L;
        }
        // Negative stored values read as 0.
        return Math.max(0L, preferences.getLong(watchedKey, 0L));
    }

    public static void writeLockerWatchedMs(Context context, Intent intent, long watchedMs) {
        SharedPreferences preferences = lockerPreferences(context, intent);
        String watchedKey = lockerWatchedKey(intent);
        if (preferences == null || watchedKey.isEmpty()) return;
        // Negative inputs are stored as 0, matching the clamp on read.
        preferences.edit().putLong(watchedKey, Math.max(0L, watchedMs)).apply();
    }

    /**
     * Unlocked when any listed non-empty key holds true in the same preferences file; with no list
     * or no file the answer is false.
     */
    public static boolean isLockerUnlocked(Context context, Intent intent) {
        SharedPreferences preferences = lockerPreferences(context, intent);
        if (preferences == null || intent == null) return false;
        ArrayList<String> keys = intent.getStringArrayListExtra(EXTRA_LOCKER_UNLOCK_KEYS);
        if (keys == null) return false;
        for (String key : keys) {
            if (key != null && !key.isEmpty() && preferences.getBoolean(key, false)) {
                return true;
            }
        }
        return false;
    }

    public static boolean sendLocker(Context context, Intent playbackIntent) {
        PendingIntent callback = lockerCallback(playbackIntent);
        if (callback == null) return false;
        try {
            // The fill-in Intent carries no extras; only the delivery itself signals the locker
            // event.
            callback.send(context, 0, new Intent());
            return true;
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "External player locker callback is no longer available", e);
            return false;
        }
    }

    private static PendingIntent progressCallback(Intent intent) {
        if (intent == null) return null;
        return intent.getParcelableExtra(EXTRA_PROGRESS_CALLBACK);
    }

    private static PendingIntent lockerCallback(Intent intent) {
        if (intent == null) return null;
        return intent.getParcelableExtra(EXTRA_LOCKER_CALLBACK);
    }

    private static SharedPreferences lockerPreferences(Context context, Intent intent) {
        if (context == null || intent == null) return null;
        // Private mode file named by the Intent; an empty name means no locker storage.
        String prefsName = safe(intent.getStringExtra(EXTRA_LOCKER_PREFS));
        return prefsName.isEmpty()
                ? null
                : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static String lockerWatchedKey(Intent intent) {
        return intent == null ? "" : safe(intent.getStringExtra(EXTRA_LOCKER_WATCHED_KEY));
    }

    private static String lockerDurationKey(Intent intent) {
        return intent == null ? "" : safe(intent.getStringExtra(EXTRA_LOCKER_DURATION_KEY));
    }

    /**
     * Returns false when the playback Intent carries no progress callback or the callback is
     * cancelled, true once it has been sent.
     */
    public static boolean sendProgress(Context context,
                                       Intent playbackIntent,
                                       String historyKey,
                                       int mediaId,
                                       String mediaType,
                                       String contentId,
                                       String title,
                                       String posterUrl,
                                       String backdropUrl,
                                       int season,
                                       int episode,
                                       long positionMs,
                                       long durationMs) {
        PendingIntent callback = progressCallback(playbackIntent);
        if (callback == null) return false;

        Intent progressIntent = new Intent();
        // Null strings are sent as "", so receivers always find each string extra present.
        progressIntent.putExtra(EXTRA_HISTORY_KEY, safe(historyKey));
        progressIntent.putExtra(EXTRA_MEDIA_ID, mediaId);
        progressIntent.putExtra(EXTRA_MEDIA_TYPE, safe(mediaType));
        progressIntent.putExtra(EXTRA_CONTENT_ID, safe(contentId));
        progressIntent.putExtra(EXTRA_TITLE, safe(title));
        progressIntent.putExtra(EXTRA_POSTER_URL, safe(posterUrl));
        progressIntent.putExtra(EXTRA_BACKDROP_URL, safe(backdropUrl));
        progressIntent.putExtra(EXTRA_SEASON, season);
        progressIntent.putExtra(EXTRA_EPISODE, episode);
        // Negative position and duration are sent as 0.
        progressIntent.putExtra(EXTRA_POSITION_MS, Math.max(0L, positionMs));
        progressIntent.putExtra(EXTRA_DURATION_MS, Math.max(0L, durationMs));

        try {
            callback.send(context, RESULT_PROGRESS, progressIntent);
            return true;
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "Voltra progress callback is no longer available", e);
            return false;
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
