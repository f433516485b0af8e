package com.telnevia.apptvghbanty.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocaleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * The app's host on this machine, run on demand (its name keeps it out of the normal test run):
 * Robolectric plays the Android system. It starts the launcher activity on a TV configuration,
 * follows the activities the app starts, lets the app's background work and timers run, sends the
 * keys named in -Dapp.keys (e.g. DPAD_RIGHT,DPAD_CENTER,BACK), and for each screen prints its
 * text and writes a PNG to target/screens/. -Dapp.device=phone runs it on a phone instead of a TV;
 * -Dapp.locale=TAG starts with that app language already chosen, as on a later run, and
 * -Dapp.prefs=FILE with the data an earlier run stored: {"prefs file": {"key": text, true/false or
 * ["string", "set"]}}. Links to other apps are handed on, or with -Dapp.links=none fail as on a
 * device with no app that takes them.
 */
@RunWith(VoltraHost.Runner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class VoltraHost {
    /**
     * Pictures need Robolectric's native graphics, whose library the pinned native runtime ships
     * for some machines only (x86_64 Linux); elsewhere the screens are printed as text alone.
     */
    public static final class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(chooseGraphics(testClass));
        }

        /** Runs before Robolectric reads its settings. */
        private static Class<?> chooseGraphics(Class<?> testClass) {
            String library = "/native/linux/" + System.getProperty("os.arch").replace("amd64", "x86_64")
                    + "/librobolectric-nativeruntime.so";
            System.setProperty("robolectric.graphicsMode",
                    Runner.class.getResource(library) != null ? "NATIVE" : "LEGACY");
            return testClass;
        }
    }

    private final Deque<ActivityController<? extends Activity>> tasks = new ArrayDeque<>();
    private int screens;
    private String appLocale = "";

    @Test
    public void run() throws Exception {
        boolean phone = "phone".equals(System.getProperty("app.device"));
        if (phone) RuntimeEnvironment.setQualifiers("w411dp-h891dp-normal-port-xhdpi-finger");
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.setSystemFeature(PackageManager.FEATURE_LEANBACK, !phone);
        device.setSystemFeature(PackageManager.FEATURE_TELEVISION, !phone);
        device.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, phone);
        // A TV has no touch mode, so views take focus from the start.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(phone);
        String locale = System.getProperty("app.locale", "");
        if (!locale.isEmpty()) {
            RuntimeEnvironment.getApplication().getSystemService(LocaleManager.class)
                    .setApplicationLocales(LocaleList.forLanguageTags(locale));
        }
        applyAppLocale();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(
                "none".equals(System.getProperty("app.links")));
        String prefs = System.getProperty("app.prefs", "");
        if (!prefs.isEmpty()) seed(new JSONObject(new String(Files.readAllBytes(Paths.get(prefs)), "UTF-8")));
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        show("launch");
        settle();
        show("start-up");
        for (String key : System.getProperty("app.keys", "").split(",")) {
            if (key.trim().isEmpty() || tasks.isEmpty()) continue;
            press(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            settle();
            show(key.trim());
        }
    }

    private static void seed(JSONObject files) throws Exception {
        for (Iterator<String> names = files.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject values = files.getJSONObject(name);
            SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                    .getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = values.get(key);
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof JSONArray) {
                    Set<String> set = new HashSet<>();
                    for (int index = 0; index < ((JSONArray) value).length(); index++) set.add(((JSONArray) value).getString(index));
                    editor.putStringSet(key, set);
                } else {
                    editor.putString(key, value.toString());
                }
            }
            editor.commit();
        }
    }

    private void start(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                activityClass(intent), intent).setup();
        tasks.push(controller);
        // The first frame draws after layout, as it would on a device.
        controller.visible();
        controller.get().getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException error) {
            throw new IllegalStateException(error);
        }
    }

    /** Runs the looper clock and waits for background threads until the app stops changing. */
    private void settle() {
        for (int quiet = 0; quiet < 8; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(100);
            } catch (InterruptedException interrupted) {
                return;
            }
            quiet = followActivities() ? 0 : quiet + 1;
        }
    }

    /**
     * The system's part of a change of app language: the configuration takes the new locale and
     * the activities are recreated. True when the language changed.
     */
    private boolean applyAppLocale() {
        String tags = RuntimeEnvironment.getApplication().getSystemService(LocaleManager.class)
                .getApplicationLocales().toLanguageTags();
        if (tags.equals(appLocale)) return false;
        appLocale = tags;
        if (tags.isEmpty()) return true;
        Locale locale = Locale.forLanguageTag(tags.split(",")[0]);
        RuntimeEnvironment.setQualifiers("+" + locale.getLanguage()
                + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
        for (ActivityController<? extends Activity> controller : tasks) {
            if (controller.get().isFinishing()) continue;
            controller.recreate();
            if (controller != tasks.peek()) controller.pause().stop();
        }
        return true;
    }

    /** Starts what the app asked for, stops what it left behind; true when anything changed. */
    private boolean followActivities() {
        boolean changed = applyAppLocale();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            changed = true;
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("-- Handed to another app: " + next.getAction() + " " + next.getData());
                continue;
            }
            boolean clearTask = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            if (!tasks.isEmpty()) tasks.peek().pause().stop();
            if (clearTask) while (!tasks.isEmpty()) tasks.pop().destroy();
            start(next);
        }
        while (!tasks.isEmpty() && tasks.peek().get().isFinishing()) {
            changed = true;
            ActivityController<? extends Activity> done = tasks.pop();
            done.pause().stop().destroy();
            // finishAffinity closes the activities below too.
            while (!tasks.isEmpty() && tasks.peek().get().isFinishing()) tasks.pop().destroy();
            if (!tasks.isEmpty()) {
                tasks.peek().restart().resume();
                tasks.peek().get().getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
            }
        }
        return changed;
    }

    private void press(int keyCode) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog != null && dialog.isShowing()
                ? dialog.getWindow().getDecorView()
                : tasks.peek().get().getWindow().getDecorView();
        window.getViewRootImpl().windowFocusChanged(true);
        long now = SystemClock.uptimeMillis();
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(String step) throws Exception {
        screens++;
        if (tasks.isEmpty()) {
            System.out.println("== " + screens + " after " + step + ": the app has closed");
            return;
        }
        Activity activity = tasks.peek().get();
        String name = String.format("%02d-%s", screens, activity.getClass().getSimpleName());
        System.out.println("== " + screens + " after " + step + ": " + activity.getClass().getSimpleName());
        StringBuilder text = new StringBuilder();
        describe(activity.getWindow().getDecorView(), "", text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("-- Dialog:\n");
            describe(dialog.getWindow().getDecorView(), "  ", text);
        }
        if (ShadowToast.getLatestToast() != null) {
            text.append("-- Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(text);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0
                && ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream output = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            }
            System.out.println("   (picture: " + file + ")");
        }
    }

    /** One line per visible text or described image; > marks focus, * marks the selected tab. */
    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String mark = (view.isFocused() ? ">" : " ") + (view.isSelected() ? "*" : " ");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(mark).append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append(indent).append(mark).append("[image: ").append(view.getContentDescription()).append("]\n");
        } else if (view.isFocused() || view.isSelected() && !(view instanceof ViewGroup)) {
            out.append(indent).append(mark).append('(').append(view.getClass().getSimpleName()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = indent.length() < 24 ? indent + " " : indent;
            for (int index = 0; index < group.getChildCount(); index++) describe(group.getChildAt(index), inner, out);
        }
    }
}
