/*
 * Checks the locker helpers of ExternalPlaybackContract on a plain Intent: putLocker stores a
 * duration, a callback PendingIntent, a preferences file name and key names. The static helpers
 * then read the duration back, persist watched time, test unlock flags and fire the callback.
 */
package com.telnevia.apptvghbanty.player;

import static com.telnevia.apptvghbanty.player.ExternalPlaybackContract.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalPlaybackContractTest {
    @Test
    public void lockerCountsWatchedTimeUntilUnlockedAndCallsBack() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent callback = PendingIntent.getBroadcast(app, 0, new Intent("app.LOCKED"),
                PendingIntent.FLAG_IMMUTABLE);
        Intent playback = new Intent();
        // A duration of 0 leaves the locker disabled, and sendLocker then returns false.
        putLocker(playback, 0L, callback, "locker", "watched", "duration", "vip");
        assertFalse(isLockerEnabled(playback));
        assertFalse(sendLocker(app, playback));

        putLocker(playback, 600_000L, callback, "locker", "watched", "duration", "vip", "promo");
        assertTrue(isLockerEnabled(playback));
        assertEquals(600_000L, lockerDurationMs(playback));
        assertEquals(0L, readLockerWatchedMs(app, playback));
        writeLockerWatchedMs(app, playback, 90_000L);
        assertEquals(90_000L, readLockerWatchedMs(app, playback));
        // A negative watched time reads back as 0.
        writeLockerWatchedMs(app, playback, -5L);
        assertEquals(0L, readLockerWatchedMs(app, playback));
        writeLockerWatchedMs(app, playback, 90_000L);
        // A changed duration starts the count again.
        playback.putExtra(EXTRA_LOCKER_DURATION_MS, 900_000L);
        // After a new duration, the 90,000 ms written before reads as 0, and it is still 0 on the
        // next read.
        assertEquals(0L, readLockerWatchedMs(app, playback));
        assertEquals(0L, readLockerWatchedMs(app, playback));

        assertFalse(isLockerUnlocked(app, playback));
        // A true flag under promo, the last key passed, in the locker file unlocks playback.
        app.getSharedPreferences("locker", 0).edit().putBoolean("promo", true).commit();
        assertTrue(isLockerUnlocked(app, playback));

        assertTrue(sendLocker(app, playback));
        assertEquals("app.LOCKED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(sendProgress(app, playback, "k", 1, "", "", "", "", "", 0, 0, 1L, 1L));
    }
}
