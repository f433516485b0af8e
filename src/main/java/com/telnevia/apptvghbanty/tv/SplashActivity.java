/*
 * Shows the splash logo and holds startup until three things finish: a fixed minimum delay, a
 * remote config refresh and a startup data refresh. Each completion sets its flag and calls
 * resolveStartupIfReady, so whichever arrives last makes the decision. The outcome is a
 * wrong-device screen when the device is not detected as a television, an update screen when
 * startup data reports a TV update, or otherwise the next activity. Before any of this, an app
 * locale outside the supported languages is reset to English, which ends setup early. Back
 * handling depends on which screen is showing.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.telnevia.apptvghbanty.backend.DeviceClassDetector;
import com.telnevia.apptvghbanty.backend.RemoteConfigManager;
import com.telnevia.apptvghbanty.backend.StartupDataManager;
import com.telnevia.apptvghbanty.backend.UpdateLinkLauncher;
import com.telnevia.apptvghbanty.shared.AppNameText;
import com.telnevia.apptvghbanty.tv.databinding.ActivitySplashBinding;

import java.util.Locale;

/**
 * Splash screen: waits for the minimum splash time and the config checks,
 * then shows the update or wrong-device screen, or opens the next screen.
 */
public final class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_DURATION_MS = 3_000L;

    private ActivitySplashBinding binding;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean minimumSplashElapsed;
    private boolean appConfigCheckComplete;
    private boolean startupDataCheckComplete;
    /**
     * Set only from startup data on a television; null means no update screen is shown.
     */
    private StartupDataManager.UpdateInfo startupUpdate;
    /**
     * Keeps its default of true on a non-television device, where startup data is not read.
     */
    private boolean showMainHome = true;
    private boolean platformMismatch;
    /**
     * Also set by the wrong-device screen; the back handler reads it together with startupUpdate.
     */
    private boolean updateScreenVisible;

    /**
     * With no app locale chosen yet, the language picker comes first; otherwise showMainHome picks
     * HomeActivity or ScoresHomeActivity. Finishing keeps the splash off the back stack.
     */
    private final Runnable openNextScreen = () -> {
        boolean hasLanguage = !AppCompatDelegate.getApplicationLocales().isEmpty();
        Class<?> next = !hasLanguage
                ? LanguageActivity.class
                : showMainHome ? HomeActivity.class : ScoresHomeActivity.class;
        startActivity(new Intent(this, next));
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        platformMismatch = !DeviceClassDetector.isTelevision(this);
        setRequestedOrientation(platformMismatch
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Setting new application locales makes AppCompat recreate the activity, so this instance
        // skips setup and the recreated one runs it with English.
        if (normalizeSupportedLocale()) {
            return;
        }

        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        animateLogo();
        binding.updateContent.updateInstallButton.setOnClickListener(v -> openUpdateLink());
        binding.updateContent.updateLaterButton.setOnClickListener(v -> openNextScreen.run());
        // Back is ignored on the wrong-device screen and on a required update. On an optional
        // update it acts like the Later button. Otherwise the callback disables itself and
        // dispatches again, so the default back behaviour runs.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (platformMismatch) {
                    return;
                }
                if (updateScreenVisible && startupUpdate != null) {
                    if (!startupUpdate.required) {
                        openNextScreen.run();
                    }
                    return;
                }
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Removed in onDestroy, so it cannot fire on a destroyed activity.
        handler.postDelayed(() -> {
            minimumSplashElapsed = true;
            resolveStartupIfReady();
        }, SPLASH_DURATION_MS);

        // ok is not checked, so a failed refresh still marks the config check complete.
        new RemoteConfigManager(this).refresh((manager, ok) -> {
            if (binding == null || isFinishing() || isDestroyed()) {
                return;
            }
            appConfigCheckComplete = true;
            resolveStartupIfReady();
        });

        new StartupDataManager(this).refresh((manager, ok) -> {
            if (binding == null || isFinishing() || isDestroyed()) return;
            // On a non-television device the update and home choice are not used, so they keep
            // their defaults.
            if (!platformMismatch) {
                startupUpdate = manager.availableTvUpdate();
                showMainHome = manager.showMainHome();
            }
            startupDataCheckComplete = true;
            resolveStartupIfReady();
        });
    }

    private void resolveStartupIfReady() {
        // The decision waits until all three flags are set. For example, if both refreshes finish
        // at 1 s, the timer at 3 s triggers the decision.
        if (!minimumSplashElapsed || !appConfigCheckComplete || !startupDataCheckComplete || binding == null) {
            return;
        }
        // The wrong-device screen outranks an update, and an update outranks moving on.
        if (platformMismatch) {
            showWrongDeviceScreen();
            return;
        }
        if (startupUpdate != null) {
            showUpdateScreen(startupUpdate);
            return;
        }
        openNextScreen.run();
    }

    /**
     * Replaces the splash content with the update panel. A required update hides Later, leaving
     * Install as the only button. The version line shows the installed code first, then the latest
     * code.
     */
    private void showUpdateScreen(StartupDataManager.UpdateInfo update) {
        updateScreenVisible = true;
        binding.splashContent.setVisibility(View.GONE);
        binding.wrongDeviceContent.getRoot().setVisibility(View.GONE);
        binding.updateContent.getRoot().setVisibility(View.VISIBLE);
        binding.updateContent.updateEyebrow.setText(
                update.required ? R.string.update_required : R.string.update_available);
        binding.updateContent.updateTitle.setText(update.title);
        binding.updateContent.updateMessage.setText(update.message);
        binding.updateContent.updateVersion.setVisibility(View.VISIBLE);
        binding.updateContent.updateVersion.setText(getString(R.string.update_version,
                currentVersionCode(), update.latestVersionCode));
        boolean hasChangelog = !update.changelog.isEmpty();
        binding.updateContent.updateChangelogLabel.setVisibility(hasChangelog ? View.VISIBLE : View.GONE);
        binding.updateContent.updateChangelog.setVisibility(hasChangelog ? View.VISIBLE : View.GONE);
        binding.updateContent.updateChangelog.setText(update.changelog);
        binding.updateContent.updateLaterButton.setVisibility(update.required ? View.GONE : View.VISIBLE);
        binding.updateContent.updateInstallButton.setText(R.string.update_now);
        binding.updateContent.updateInstallButton.setEnabled(true);
        binding.updateContent.updateInstallButton.requestFocus();
    }

    private void showWrongDeviceScreen() {
        updateScreenVisible = true;
        binding.splashContent.setVisibility(View.GONE);
        binding.updateContent.getRoot().setVisibility(View.GONE);
        binding.wrongDeviceContent.getRoot().setVisibility(View.VISIBLE);
        binding.wrongDeviceContent.wrongDeviceTitle.setText(R.string.wrong_device_title);
        binding.wrongDeviceContent.wrongDeviceMessage.setText(
                AppNameText.format(this, R.string.tv_only_device_message));
    }

    /**
     * Does nothing without an update. If UpdateLinkLauncher reports it could not open the url, an
     * error line appears and focus goes back to Install.
     */
    private void openUpdateLink() {
        if (startupUpdate != null && !UpdateLinkLauncher.open(this, startupUpdate.url)) {
            showUpdateStatus(getString(R.string.update_link_failed));
            binding.updateContent.updateInstallButton.requestFocus();
        }
    }

    private void showUpdateStatus(String status) {
        binding.updateContent.updateStatus.setText(status);
        binding.updateContent.updateStatus.setVisibility(View.VISIBLE);
    }

    /**
     * From Android P the long version code is read; older releases only have the int field. If the
     * package lookup fails, 0 is shown.
     */
    private long currentVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode()
                    : info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            return 0L;
        }
    }

    /**
     * Returns true only when it replaced the locale. No app locale gives false, leaving the choice
     * to the language picker. For example, a first locale of de-DE has language de, which is not
     * en, es, pt or fr, so English is set and true is returned, while pt-BR keeps its locale.
     */
    private boolean normalizeSupportedLocale() {
        Locale currentLocale = null;
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
        if (!appLocales.isEmpty()) {
            currentLocale = appLocales.get(0);
        }
        if (currentLocale == null) return false;

        String language = currentLocale.getLanguage();
        boolean supported = "en".equals(language)
                || "es".equals(language)
                || "pt".equals(language)
                || "fr".equals(language);
        if (supported) return false;

        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"));
        return true;
    }

    // ── Logo animation ────────────────────────────────────────────────────

    private void animateLogo() {
        // The logo starts transparent at 92% size and grows to full size over 700 ms, slowing
        // toward the end.
        binding.splashLogo.setAlpha(0f);
        binding.splashLogo.setScaleX(0.92f);
        binding.splashLogo.setScaleY(0.92f);
        binding.splashLogo.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(700)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    protected void onDestroy() {
        // Drops the pending minimum-delay runnable. Nulling the binding makes late refresh
        // callbacks return early.
        handler.removeCallbacksAndMessages(null);
        binding = null;
        super.onDestroy();
    }
}
