package com.telnevia.apptvghbanty.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Short enough that the page scrolls.
@Config(qualifiers = "w960dp-h250dp-land-television-mdpi")
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static View press(HomeActivity home, int keyCode) {
        View root = home.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return root.findFocus();
    }

    @Test
    public void rowsOpenTheirScreensAndTheDpadStaysOnThem() {
        // A TV: leanback, and no touch mode once the window is up.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // With every other tab switched off, Home opens on Settings.
        app.getSharedPreferences("voltra_remote_config", 0).edit().putString("app_config_v2",
                "{\"schema_version\":1,\"features\":{\"home\":false,\"sports\":false,\"channels\":false,"
                        + "\"movies\":false,\"anime\":false}}").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        View myList = home.findViewById(R.id.profile_my_list);
        View language = home.findViewById(R.id.profile_language);
        assertEquals("Voltra TV does not host any media. Titles, images and scores come from third-party "
                        + "services, which are responsible for their content.",
                ((TextView) home.findViewById(R.id.profile_content_disclaimer)).getText().toString());

        // Views read touch mode as on here until attached, so the screen's own first focus request
        // fails and focus starts on the rail; right goes in. Up and down move between the two rows; past either end the key is kept and the
        // page scrolls to that end instead.
        ScrollView scroll = home.findViewById(R.id.profile_scroll);
        assertEquals(language, press(home, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(language, press(home, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());
        // A row reached by the keys comes into view with 36dp around it: My List's top is at 48dp.
        assertEquals(myList, press(home, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(12, scroll.getScrollY());
        assertEquals(myList, press(home, KeyEvent.KEYCODE_DPAD_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, scroll.getScrollY());
        // Other keys keep their usual way: left goes to the rail.
        assertEquals(home.findViewById(R.id.nav_settings), press(home, KeyEvent.KEYCODE_DPAD_LEFT));

        myList.performClick();
        assertEquals(MyListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        language.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageActivity.createSettingsIntent(home).toUri(0), started.toUri(0));
    }
}
