/*
 * Checks ExternalPlayerGate against startup JSON stored under "payload" in "voltra_startup_data".
 * When PlayInPlayer is false, the given intent starts unchanged. When the configured player is
 * missing, intercept returns true and an install dialog offers the store app's link, then the web
 * page, then a toast. When the player is installed, launch sends ACTION_VIEW to that package, and
 * the player's progress callback reaches the receiver's preferences. start must run before any
 * gate call so the configuration is in place.
 */
package com.telnevia.apptvghbanty.tv;

import static com.telnevia.apptvghbanty.player.ExternalPlaybackContract.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExternalPlayerGateTest {
    private static final String PLAYER = "org.example.player";
    private Activity activity;

    /**
     * Creates a plain AppCompatActivity as the host and commits the startup JSON synchronously; it
     * replaces the field, so a test can call it again midway for a new configuration.
     */
    private Activity start(String startupData) {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.getSharedPreferences("voltra_startup_data", 0).edit()
                .putString("payload", startupData).commit();
        return activity;
    }

    /**
     * Asserts that the gate intercepts, clicks the dialog's install button, checks that the dialog
     * closed, and returns the data Uri of the activity that was started, or null when none was.
     */
    private Uri installFromDialog() {
        assertTrue(ExternalPlayerGate.intercept(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.external_player_install_button).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        return store == null ? null : store.getData();
    }

    private String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void playInPlayerOffStartsTheGivenIntent() {
        start("{\"PlayInPlayer\":false}");
        assertFalse(ExternalPlayerGate.intercept(activity));
        ExternalPlayerGate.launch(activity, new Intent("app.PLAY").putExtra(EXTRA_TITLE, "Dune"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("app.PLAY", started.getAction());
        assertEquals("Dune", started.getStringExtra(EXTRA_TITLE));
    }

    @Test
    public void missingPlayerShowsInstallDialogWithStoreLinks() {
        // The package is padded with spaces, yet the expected store link holds the bare name, so
        // the value is trimmed before use.
        start("{\"config\":{\"PlayerPackageAmazon\":\" " + PLAYER + " \",\"PlayerName\":\"Flix\"}}");
        ExternalPlayerGate.launch(activity, new Intent("app.PLAY"));
        // Nothing starts while the player is missing; the dialog is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Flix", text(R.id.external_player_name));
        assertEquals("Flix is required", text(R.id.external_player_title));
        assertEquals("Voltra TV plays videos in Flix. Install it from the app store, then start"
                + " playback again.", text(R.id.external_player_message));
        assertEquals("Install Flix", text(R.id.external_player_install_button));
        ImageView icon = ShadowDialog.getLatestDialog().findViewById(R.id.external_player_icon);
        assertEquals("Flix icon", icon.getContentDescription());
        assertEquals(R.drawable.ic_player_play, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The store app's link first; without it the web page; without both a toast.
        assertEquals("amzn://apps/android?p=" + PLAYER, installFromDialog().toString());
        // With activity checks on, an intent that no app resolves fails to start, so the store
        // link no longer opens and the click yields null plus a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(installFromDialog());
        assertEquals("The app store could not be opened.", ShadowToast.getTextOfLatestToast());
        Uri web = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + PLAYER);
        // Registers a browser only for the VIEW plus BROWSABLE intent on the web URL, so only the
        // web fallback can open.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, web).addCategory(Intent.CATEGORY_BROWSABLE),
                ShadowResolveInfo.newResolveInfo("Web", "org.example.web", "Browser"));
        assertEquals(web, installFromDialog());

        // An invalid package opens no store, and a missing name reads as the default one.
        start("{\"PlayerPackageAmazon\":\"player\"}");
        assertNull(installFromDialog());
        assertEquals("External player", text(R.id.external_player_name));
        assertEquals("No player app is configured.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedPlayerReportsProgressToTheReceiver() throws Exception {
        // The package sits at the top level here, while the install-dialog test nests it under
        // "config"; the gate reads both places.
        start("{\"PlayerPackageAmazon\":\"" + PLAYER + "\"}");
        PackageInfo player = new PackageInfo();
        player.packageName = PLAYER;
        shadowOf(activity.getPackageManager()).installPackage(player);
        // With the package installed, intercept returns false and launch hands the playback to the
        // player.
        assertFalse(ExternalPlayerGate.intercept(activity));
        ExternalPlayerGate.launch(activity, new Intent("app.PLAY").putExtra(EXTRA_TITLE, "Dune"));

        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(PLAYER, external.getPackage());
        assertTrue(external.hasCategory(Intent.CATEGORY_DEFAULT));
        assertTrue(external.getBooleanExtra(ExternalPlayerGate.EXTRA_EXTERNAL_PLAYBACK, false));
        assertEquals("Dune", external.getStringExtra(EXTRA_TITLE));

        // The external player's side: the progress callback reaches the app's receiver.
        assertTrue(sendProgress(activity, external, "tv:7", 7, "tv", null, "Dune", null, null,
                1, 2, 60_000L, -1L));
        // Idling delivers the progress broadcast to the receiver before its preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject stored = new JSONObject(activity.getSharedPreferences(
                "voltra_external_progress", 0).getString("tv:7", "{}"));
        assertEquals(7, stored.getInt("media_id"));
        // A missing content id is stored as an empty string, and the duration comes back as 0.
        assertEquals("", stored.getString("content_id"));
        assertEquals(2, stored.getInt("episode"));
        assertEquals(60_000L, stored.getLong("position_ms"));
        assertEquals(0L, stored.getLong("duration_ms"));

        // A player that cannot be started gives a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        ExternalPlayerGate.launch(activity, new Intent("app.PLAY"));
        assertEquals("The player could not be opened.", ShadowToast.getTextOfLatestToast());
    }
}
