/*
 * Hosts the TV home screen: a rail of destination buttons shown or hidden by remote feature flags,
 * and one fragment container for the chosen destination. onCreate restores the saved destination
 * and falls back to the first enabled one if it is disabled. showDestination is the only path that
 * swaps fragments, updates the selected tab and trims the image cache. When the app goes to the
 * background and is not merely changing configuration, onStop removes every fragment and clears
 * image memory. onStart then rebuilds the selected destination from that flag.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.telnevia.apptvghbanty.backend.DeviceClassDetector;
import com.telnevia.apptvghbanty.backend.RemoteConfigManager;
import com.telnevia.apptvghbanty.shared.AppNameText;
import com.telnevia.apptvghbanty.tv.databinding.ActivityHomePlaceholderBinding;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

// Single host of the TV shell: a rail of destination tabs, exactly one active at a time;
// switching tabs swaps the one Fragment in the content container; back asks to exit the app.
public final class HomeActivity extends AppCompatActivity {

    /**
     * Bundle key holding the selected rail button's view id.
     */
    private static final String STATE_SELECTED_DESTINATION = "selected_destination";

    private ActivityHomePlaceholderBinding binding;
    private RemoteConfigManager remoteConfig;
    /**
     * Defaults to Home; onCreate replaces it with the saved value and then checks it against the
     * feature flags.
     */
    private int selectedDestination = R.id.nav_home;
    /**
     * Prevents a second exit dialog when back is pressed repeatedly; it is cleared on dismiss.
     */
    private boolean exitDialogShowing;
    /**
     * Set by onStop after it empties the container; onStart checks it to know it must rebuild.
     */
    private boolean contentReleasedForBackground;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-TV devices are sent to SplashActivity in a fresh cleared task. This activity
        // finishes before inflating, so binding stays null on that path.
        if (!DeviceClassDetector.isTelevision(this)) {
            startActivity(new Intent(this, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            return;
        }
        binding = ActivityHomePlaceholderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Must be created before applyFeatureVisibility and isDestinationEnabled, since both read
        // it.
        remoteConfig = new RemoteConfigManager(this);
        bindExitConfirmation();
        bindNavigation();
        applyFeatureVisibility();
        if (savedInstanceState != null) {
            selectedDestination = savedInstanceState.getInt(
                    STATE_SELECTED_DESTINATION, R.id.nav_home);
        }
        // A saved destination whose feature has since been turned off is replaced by the first
        // enabled one.
        if (!isDestinationEnabled(selectedDestination)) {
            selectedDestination = firstEnabledDestination();
        }
        showDestination(selectedDestination);
        navigationView(selectedDestination).requestFocus();
    }

    private void bindExitConfirmation() {
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override public void handleOnBackPressed() {
                        showExitConfirmation();
                    }
                });
    }

    /**
     * Cancel gets initial focus so an immediate center press keeps the app open; confirm calls
     * finishAffinity, which closes the whole task.
     */
    private void showExitConfirmation() {
        if (exitDialogShowing || isFinishing()) return;
        exitDialogShowing = true;
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(AppNameText.format(this, R.string.exit_app_title))
                .setMessage(R.string.exit_app_message)
                .setNegativeButton(R.string.exit_app_cancel, null)
                .setPositiveButton(R.string.exit_app_confirm,
                        (dialogInterface, which) -> finishAffinity())
                .create();
        dialog.setOnDismissListener(dialogInterface -> exitDialogShowing = false);
        dialog.setOnShowListener(dialogInterface -> {
            Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancel.requestFocus();
        });
        dialog.show();
    }

    private void bindNavigation() {
        binding.navHome.setOnClickListener(v -> showDestination(R.id.nav_home));
        // D-pad right from the Home tab moves focus to the Home fragment's quick sports view when
        // it exists. The key is consumed only if focus actually moved.
        binding.navHome.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && selectedDestination == R.id.nav_home) {
                View quickSports = findViewById(R.id.home_quick_sports);
                return quickSports != null && quickSports.requestFocus();
            }
            return false;
        });
        binding.navSports.setOnClickListener(v -> showDestination(R.id.nav_sports));
        binding.navChannels.setOnClickListener(v -> showDestination(R.id.nav_channels));
        binding.navMovies.setOnClickListener(v -> showDestination(R.id.nav_movies));
        binding.navAnime.setOnClickListener(v -> showDestination(R.id.nav_anime));
        binding.navSettings.setOnClickListener(v -> showDestination(R.id.nav_settings));
    }

    /**
     * Ids that are not enabled are redirected first. Image requests are cancelled only on a real
     * tab change. The tag is the id's entry name, e.g. R.id.nav_movies gives "nav_movies". Every
     * other added fragment is removed rather than hidden, so one fragment stays alive. The commit
     * is asynchronous, but selectedDestination and the tab state update right away.
     */
    private void showDestination(int destinationId) {
        if (!isDestinationEnabled(destinationId)) destinationId = firstEnabledDestination();
        if (destinationId != selectedDestination) {
            RemoteImageLoader.getInstance().cancelAllRequests();
        }
        // A switch still pending would otherwise leave its outgoing fragment to be found below.
        getSupportFragmentManager().executePendingTransactions();
        String tag = getResources().getResourceEntryName(destinationId);
        Fragment destination = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != destination && fragment.isAdded()) transaction.remove(fragment);
        }
        if (destination == null) {
            destination = createFragment(destinationId);
            transaction.add(R.id.fragment_container, destination, tag);
        } else {
            transaction.show(destination);
        }
        transaction.setPrimaryNavigationFragment(destination).commit();
        // Runs on every call, including reselection of the current tab.
        RemoteImageLoader.getInstance().trimMemory(TRIM_MEMORY_RUNNING_LOW);
        selectedDestination = destinationId;
        updateSelectedTab();
    }

    /**
     * Package-private entry so other classes in this package can switch tabs through the same
     * path.
     */
    void openDestination(int destinationId) {
        showDestination(destinationId);
    }

    /**
     * Any id not listed, including nav_home, yields a HomeFragment.
     */
    private Fragment createFragment(int destinationId) {
        if (destinationId == R.id.nav_sports) return new SportsFragment();
        if (destinationId == R.id.nav_movies) return new MoviesFragment();
        if (destinationId == R.id.nav_channels) return new ChannelsFragment();
        if (destinationId == R.id.nav_anime) return new AnimeFragment();
        if (destinationId == R.id.nav_settings) return new SettingsFragment();
        return new HomeFragment();
    }

    /**
     * The settings button is never hidden here.
     */
    private void applyFeatureVisibility() {
        binding.navHome.setVisibility(isDestinationEnabled(R.id.nav_home) ? View.VISIBLE : View.GONE);
        binding.navSports.setVisibility(remoteConfig.isFeatureEnabled("sports", true)
                ? View.VISIBLE : View.GONE);
        binding.navChannels.setVisibility(remoteConfig.isFeatureEnabled("channels", true)
                ? View.VISIBLE : View.GONE);
        binding.navMovies.setVisibility(remoteConfig.isFeatureEnabled("movies", true)
                ? View.VISIBLE : View.GONE);
        binding.navAnime.setVisibility(remoteConfig.isFeatureEnabled("anime", true)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Settings and any unlisted id are always enabled.
     */
    private boolean isDestinationEnabled(int destinationId) {
        if (destinationId == R.id.nav_home) return remoteConfig.isFeatureEnabled("home", true);
        if (destinationId == R.id.nav_sports) return remoteConfig.isFeatureEnabled("sports", true);
        if (destinationId == R.id.nav_channels) return remoteConfig.isFeatureEnabled("channels", true);
        if (destinationId == R.id.nav_movies) return remoteConfig.isFeatureEnabled("movies", true);
        if (destinationId == R.id.nav_anime) return remoteConfig.isFeatureEnabled("anime", true);
        return true;
    }

    /**
     * Order matches the rail; settings is always enabled, so the loop returns by the end at the
     * latest.
     */
    private int firstEnabledDestination() {
        int[] ids = {R.id.nav_home, R.id.nav_sports, R.id.nav_channels,
                R.id.nav_movies, R.id.nav_anime, R.id.nav_settings};
        for (int id : ids) if (isDestinationEnabled(id)) return id;
        return R.id.nav_settings;
    }

    /**
     * Marks exactly the selected button, which lets the selector state reflect the active tab.
     */
    private void updateSelectedTab() {
        binding.navHome.setSelected(selectedDestination == R.id.nav_home);
        binding.navSports.setSelected(selectedDestination == R.id.nav_sports);
        binding.navChannels.setSelected(selectedDestination == R.id.nav_channels);
        binding.navMovies.setSelected(selectedDestination == R.id.nav_movies);
        binding.navAnime.setSelected(selectedDestination == R.id.nav_anime);
        binding.navSettings.setSelected(selectedDestination == R.id.nav_settings);
    }

    /**
     * Unknown ids map to the Home button.
     */
    private View navigationView(int destinationId) {
        if (destinationId == R.id.nav_sports) return binding.navSports;
        if (destinationId == R.id.nav_movies) return binding.navMovies;
        if (destinationId == R.id.nav_channels) return binding.navChannels;
        if (destinationId == R.id.nav_anime) return binding.navAnime;
        if (destinationId == R.id.nav_settings) return binding.navSettings;
        return binding.navHome;
    }

    void openSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /**
     * Rebuilds only after onStop released content, not on an ordinary first start.
     */
    @Override protected void onStart() {
        super.onStart();
        if (contentReleasedForBackground) {
            contentReleasedForBackground = false;
            showDestination(selectedDestination);
        }
    }

    /**
     * During a configuration change the framework restores fragments itself, so nothing is
     * released. commitNowAllowingStateLoss is used because state may already be saved at this
     * point, and a plain commit would throw then.
     */
    @Override protected void onStop() {
        if (!isChangingConfigurations()) {
            // Release all destination fragments and cached images while in the background;
            // onStart rebuilds the selected destination.
            getSupportFragmentManager().executePendingTransactions();
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.isAdded()) transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
            RemoteImageLoader.getInstance().cancelAllRequests();
            RemoteImageLoader.getInstance().clearMemoryCache();
            contentReleasedForBackground = true;
        }
        super.onStop();
    }

    /**
     * Read back in onCreate to restore the selected tab.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_DESTINATION, selectedDestination);
        super.onSaveInstanceState(outState);
    }

    /**
     * Drops the view binding so the view tree is not held after destruction.
     */
    @Override protected void onDestroy() {
        binding = null;
        super.onDestroy();
    }
}
