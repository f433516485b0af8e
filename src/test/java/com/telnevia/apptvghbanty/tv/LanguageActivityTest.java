/*
 * Checks LanguageActivity on its two ways in. Coming from the splash with no app locale stored, a
 * choice sets the locale and returns to the splash, which goes on to Home in that language. Coming
 * from settings, the current locale is marked and a choice just finishes the screen. Each row
 * shows its language in that language's own name, and at most one row is selected.
 */
package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.LocaleManager;
import android.content.Intent;
import android.os.LocaleList;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LanguageActivityTest {
    /**
     * The rows that marked scans, in this order.
     */
    private static final int[] ROWS = {
            R.id.language_english, R.id.language_spanish, R.id.language_portuguese, R.id.language_french};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the text of the one selected row, or null when none is selected; it fails the test
     * if a second selected row turns up.
     */
    private static String marked(LanguageActivity activity) {
        String marked = null;
        for (int row : ROWS) {
            TextView view = activity.findViewById(row);
            if (view.isSelected()) {
                assertNull("one row marked", marked);
                marked = view.getText().toString();
            }
        }
        return marked;
    }

    @Test
    public void withoutALocaleTheSplashOpensItAndTheChoiceGoesOnThroughTheSplash() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
        try (LocalServer server = new LocalServer()) {
            // The startup reply sets ShowMainHome to true, which the second splash run follows to
            // HomeActivity.
            server.reply("/config", 200, "{\"schema_version\":1}").reply("/startup", 200, "{\"ShowMainHome\":true}");
            System.setProperty("voltra.config_url", server.url("/config"));
            System.setProperty("voltra.startup_url", server.url("/startup"));

            // The splash opens the picker plainly when no locale is stored.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances 3 s of fake main-looper time, then polls until the splash finishes, because
            // part of its work runs off the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Background.waitFor(splash::isFinishing);
            LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // With no locale stored, English is marked.
            assertEquals("English", marked(picker));
            assertEquals("Español", ((TextView) picker.findViewById(R.id.language_spanish)).getText().toString());
            assertEquals("Português", ((TextView) picker.findViewById(R.id.language_portuguese)).getText().toString());
            assertEquals("Français", ((TextView) picker.findViewById(R.id.language_french)).getText().toString());

            picker.findViewById(R.id.language_spanish).performClick();
            // A tap stores the bare tag "es" and starts the splash again rather than Home.
            assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
            assertTrue(picker.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

            // With the locale now stored (the system's part: the configuration takes it), the
            // splash goes on to Home, which reads in Spanish.
            RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags());
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Background.waitFor(again::isFinishing);
            Intent home = shadowOf(app).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            HomeActivity shell = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            // "Inicio" as the home tab label shows that Home resolved its strings in Spanish.
            assertEquals("Inicio", ((TextView) shell.findViewById(R.id.nav_home)).getText().toString());
        } finally {
            // Cleared in finally so later tests do not inherit the local server's URLs.
            System.clearProperty("voltra.config_url");
            System.clearProperty("voltra.startup_url");
        }
    }

    @Test
    public void fromSettingsMarksTheCurrentLanguageAndReturns() {
        // The locale is set as "pt-BR" through the platform LocaleManager, yet Português is
        // marked, so the region does not stop the row from matching.
        app.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("pt-BR"));
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class,
                LanguageActivity.createSettingsIntent(app)).setup().get();
        assertEquals("Português", marked(picker));

        picker.findViewById(R.id.language_french).performClick();
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertTrue(picker.isFinishing());
        // Nothing is started on the settings path; the picker only finishes and returns to its
        // caller.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
