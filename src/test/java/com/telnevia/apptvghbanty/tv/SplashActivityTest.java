/*
 * Robolectric tests drive the splash screen on a TV configuration against a LocalServer whose
 * config and startup URLs reach the app through system properties set in setUp. Each test starts
 * the activity with start() or ready(), waits for both refreshes with refreshed(), and moves the
 * main looper clock with idle(). It then reads the activity or link the splash launched with
 * next(). The tests cover the minimum wait, the wrong-device screen, optional and required
 * updates, the install link, locale fallback and the choice between the two home screens.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.LocaleManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;
import com.telnevia.apptvghbanty.backend.RemoteConfigManager;
import com.telnevia.apptvghbanty.backend.StartupDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SplashActivityTest {
    /**
     * Offers version 11 with no minimum, so the update can be skipped; the test expects "Installed
     * version 10", and {app_name} is filled in to give "Update Voltra TV".
     */
    private static final String OPTIONAL = "{\"updates\":{\"tv\":{\"enabled\":true,\"latest_version_code\":11,"
            + "\"url\":\"https://example.org/voltra.apk\",\"title\":\"Update {app_name}\",\"message\":\"Ready.\","
            + "\"changelog\":\"Faster scores.\"}}}";
    /**
     * The minimum of 11 makes the update required, and the URL is a store link naming this
     * package, which the install test expects to gain "&intent=app_update".
     */
    private static final String REQUIRED = "{\"updates\":{\"tv\":{\"enabled\":true,\"latest_version_code\":11,"
            + "\"minimum_version_code\":11,\"url\":\"amzn://apps/android?p=com.telnevia.apptvghbanty.tv\"}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Default replies send the splash to HomeActivity; ready() replaces the /startup reply
        // before the activity starts, so the first fetch already sees it.
        server = new LocalServer().reply("/config", 200, "{\"schema_version\":1}")
                .reply("/startup", 200, "{\"ShowMainHome\":true}");
        // The first test swaps each property in turn for a silent socket, which holds that one
        // refresh back.
        System.setProperty("voltra.config_url", server.url("/config"));
        System.setProperty("voltra.startup_url", server.url("/startup"));
        // Robolectric's UiModeManager ignores the television qualifier; a TV also declares leanback.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
    }

    @After
    public void tearDown() {
        // Cleared so a later test never reaches this test's closed server.
        System.clearProperty("voltra.config_url");
        System.clearProperty("voltra.startup_url");
        server.close();
    }

    /**
     * Sets the app locale before building, so the splash starts with it stored; null keeps
     * whatever locale the test set earlier. setup() runs create, start and resume.
     */
    private ActivityController<SplashActivity> start(String locale) {
        if (locale != null) {
            app.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags(locale));
        }
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Waits until the callbacks of the splash's refreshes have run (each manager has one queue). */
    private void refreshed(boolean config, boolean startup) {
        // Starts at the number of refreshes to await; for example, (true, true) gives 2, each
        // callback takes one off, and the wait ends at 0 whether the refresh succeeded or failed.
        AtomicInteger left = new AtomicInteger((config ? 1 : 0) + (startup ? 1 : 0));
        if (config) new RemoteConfigManager(app).refresh((manager, ok) -> left.decrementAndGet());
        if (startup) new StartupDataManager(app).refresh((manager, ok) -> left.decrementAndGet());
        Background.waitFor(() -> left.get() == 0);
    }

    /** Starts the splash with the given startup data, lets both refreshes and the timer finish. */
    private SplashActivity ready(String startup, String locale) {
        // Must come before start(), since the splash fetches /startup as soon as it is created.
        server.reply("/startup", 200, startup);
        ActivityController<SplashActivity> controller = start(locale);
        refreshed(true, true);
        // 3000 ms covers the splash's minimum time, which the first test pins between 2999 and
        // 3099 ms after creation.
        idle(3_000);
        return controller.get();
    }

    /**
     * Runs every main-looper task that falls due within the span and moves the clock on by that
     * much.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next started intent: an explicit one gives its short class name, such as
     * ".HomeActivity", an implicit link gives its data URI, and nothing started gives null.
     */
    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString()
                : intent.getComponent().getShortClassName();
    }

    private static String text(SplashActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(SplashActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void waitsForTheMinimumTimeAndBothRefreshes() throws Exception {
        // Starting the screen (its logo animation too) moves the clock on.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = start("en").get();
        refreshed(true, true);
        // Idles to 1 ms before the 3000 ms mark, measured from the time taken before setup; for
        // example, if setup used 400 ms, this idles 2599 ms.
        idle(created + 2_999 - SystemClock.uptimeMillis());
        assertNull(next());
        // Crossing the 3000 ms mark with both refreshes done lets the splash go on.
        idle(100);
        assertEquals(".HomeActivity", next());
        assertTrue(splash.isFinishing());

        // The timer has run and one refresh has answered; the screen waits for the other, whose
        // failure still counts as done.
        for (String held : new String[] {"voltra.config_url", "voltra.startup_url"}) {
            // Binds an ephemeral port on loopback with a backlog of 1; the 10 s timeout makes
            // accept() throw instead of hanging if no request arrives.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                socket.setSoTimeout(10_000);
                // Kept so it can be put back before the held request is answered.
                String served = System.getProperty(held);
                System.setProperty(held, "http://127.0.0.1:" + socket.getLocalPort() + "/");
                start(null);
                // Awaits only the refresh that was not held; for example, holding the config URL
                // gives (false, true), which waits for startup alone.
                refreshed(held.contains("startup"), held.contains("config"));
                idle(3_000);
                assertNull(held, next());
                System.setProperty(held, served);
                try (Socket request = socket.accept()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream()));
                    // Reads the request headers up to the blank line before answering.
                    while (!reader.readLine().isEmpty()) { }
                    // A 503 with an empty body makes the held refresh fail, and the splash must
                    // still go on.
                    request.getOutputStream().write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                }
                // The new refresh queues behind the held one, so its callback means the held one
                // has finished.
                refreshed(held.contains("config"), held.contains("startup"));
                assertEquals(".HomeActivity", next());
            }
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-port-mdpi")
    public void showsTheWrongDeviceScreenOnANonTvWhereBackDoesNothing() {
        // Undoes the leanback feature that setUp turned on, so the portrait phone qualifier is
        // treated as a non-TV device.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", false);
        // The wrong-device screen wins over a required update.
        SplashActivity splash = ready(REQUIRED, "en");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        assertTrue(shown(splash, R.id.wrong_device_content));
        assertFalse(shown(splash, R.id.update_content));
        assertEquals("This device is not supported", text(splash, R.id.wrong_device_title));
        assertEquals("Voltra TV is made for Android TV. Please install it on a TV or TV box.",
                text(splash, R.id.wrong_device_message));
        // Back must neither finish the screen nor start anything.
        splash.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(splash.isFinishing());
        assertNull(next());
    }

    @Test
    public void optionalUpdateGoesOnWithLaterOrBack() {
        SplashActivity splash = ready(OPTIONAL, "en");
        assertTrue(shown(splash, R.id.update_content));
        assertFalse(shown(splash, R.id.splash_content));
        assertEquals("Update available", text(splash, R.id.update_eyebrow));
        assertEquals("Update Voltra TV", text(splash, R.id.update_title));
        assertEquals("Ready.", text(splash, R.id.update_message));
        assertEquals("Installed version 10, latest version 11", text(splash, R.id.update_version));
        assertEquals("Faster scores.", text(splash, R.id.update_changelog));
        // The install button holds focus when the update screen opens.
        assertTrue(splash.findViewById(R.id.update_install_button).isFocused());
        assertNull(next());
        splash.findViewById(R.id.update_later_button).performClick();
        assertEquals(".HomeActivity", next());
        assertTrue(splash.isFinishing());

        // A second splash in the same test checks Back as the other way past an optional update.
        SplashActivity again = ready(OPTIONAL, "en");
        again.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(".HomeActivity", next());
        assertTrue(again.isFinishing());
    }

    @Test
    public void requiredUpdateHasNoLaterAndIgnoresBack() {
        SplashActivity splash = ready(REQUIRED, "en");
        assertEquals("Update required", text(splash, R.id.update_eyebrow));
        // Both are hidden for a required update, and REQUIRED carries no changelog.
        assertFalse(shown(splash, R.id.update_later_button));
        assertFalse(shown(splash, R.id.update_changelog_label));
        splash.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(splash.isFinishing());
        assertNull(next());
    }

    @Test
    public void installOpensTheLinkOrShowsWhyNot() {
        SplashActivity splash = ready(REQUIRED, "en");
        // A store link naming this app asks the store app for the update first.
        splash.findViewById(R.id.update_install_button).performClick();
        // The store link is an implicit intent, so next() returns its URI with the update
        // parameter added.
        assertEquals("amzn://apps/android?p=com.telnevia.apptvghbanty.tv&intent=app_update", next());
        assertFalse(shown(splash, R.id.update_status));

        // No app takes the store link nor the web page: the screen stays with the message.
        shadowOf(app).checkActivities(true);
        splash.findViewById(R.id.update_install_button).performClick();
        assertTrue(shown(splash, R.id.update_status));
        assertEquals("The update link could not be opened. Please try again.", text(splash, R.id.update_status));
        assertTrue(splash.findViewById(R.id.update_install_button).isFocused());
        assertFalse(splash.isFinishing());
    }

    // No stored locale -> LanguageActivity: LanguageActivityTest, with the way on from there.

    @Test
    public void unsupportedLocaleFallsBackToEnglish() {
        // "de" is not supported, so the splash resets the app locales to "en".
        ActivityController<SplashActivity> controller = start("de");
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The locale change recreates the screen, which then goes on.
        controller.recreate();
        refreshed(true, true);
        idle(3_000);
        assertEquals(".HomeActivity", next());
    }

    @Test
    public void opensScoresHomeWhenStartupDataSaysShowMainHomeFalse() {
        // A false ShowMainHome sends the splash to ScoresHomeActivity; the test runs under "fr"
        // with no recreate.
        SplashActivity splash = ready("{\"ShowMainHome\":false}", "fr");
        assertEquals(".ScoresHomeActivity", next());
        assertTrue(splash.isFinishing());
    }
}
