/*
 * Shows the titles saved in WatchlistStore under movie, TV and anime tabs, using an ordered
 * in-memory map keyed by WatchlistStore.key(type, id). Each resume rebuilds the map from the store
 * and renders the selected tab at once. It then asks the repository for fresh details of each
 * stored non-anime title, and for the full record of each legacy reference awaiting migration;
 * migrated items are written back to the store. Each callback first checks a generation number
 * that every load and onDestroy increment, so results from an earlier load or a destroyed screen
 * are ignored.
 */
package com.telnevia.apptvghbanty.tv;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.telnevia.apptvghbanty.tv.databinding.ActivityMyListBinding;
import com.telnevia.apptvghbanty.tv.movies.MediaDetails;
import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.MyListAdapter;
import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;
import com.telnevia.apptvghbanty.tv.movies.WatchlistStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MyListActivity extends AppCompatActivity {

    private ActivityMyListBinding binding;
    private TmdbRepository repository;
    private MyListAdapter adapter;
    /**
     * Insertion order follows the store. A put under an existing key replaces the value in place,
     * so a refreshed title keeps its position, and two items with the same type and id collapse
     * into one entry.
     */
    private final Map<String, MediaItem> savedItems = new LinkedHashMap<>();
    private int selectedTab;
    private int pendingMigrations;
    /**
     * Incremented by each loadMyList and by onDestroy; callbacks compare their captured value with
     * it through isCurrent.
     */
    private int requestGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMyListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        repository = new TmdbRepository(this, getAppLocale());
        adapter = new MyListAdapter(this::openDetails);
        binding.myListResults.setLayoutManager(new LinearLayoutManager(this));
        binding.myListResults.setAdapter(adapter);
        binding.myListBack.setOnClickListener(view -> finish());
        setupTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the store again on every resume lets the list reflect watchlist changes made
        // while this screen was paused.
        if (binding != null) loadMyList();
    }

    private void setupTabs() {
        // The first tab is selected before the listener exists, so no callback fires here; the
        // default selectedTab of 0 already matches it.
        binding.myListTabs.addTab(binding.myListTabs.newTab().setText(R.string.wishlist_tab_movies), true);
        binding.myListTabs.addTab(binding.myListTabs.newTab().setText(R.string.wishlist_tab_tv));
        binding.myListTabs.addTab(binding.myListTabs.newTab().setText(R.string.wishlist_tab_anime));
        binding.myListTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) { selectedTab = tab.getPosition(); renderSelectedTab(); }
            @Override public void onTabUnselected(TabLayout.Tab tab) { }
            @Override public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    private void loadMyList() {
        // Captured per load; any callback from this load is dropped once another load or onDestroy
        // has moved the counter on.
        final int generation = ++requestGeneration;
        savedItems.clear();
        for (MediaItem item : WatchlistStore.getItems(this)) {
            savedItems.put(WatchlistStore.key(item.getMediaType(), item.getId()), item);
        }
        renderSelectedTab();
        refreshSavedTitles(generation);

        List<WatchlistStore.MediaReference> legacy = WatchlistStore.getLegacyItemsToMigrate(this);
        pendingMigrations = legacy.size();
        // The spinner appears only when migrations are pending and nothing is listed yet, e.g. 3
        // legacy references and an empty store.
        binding.myListProgress.setVisibility(pendingMigrations > 0 && savedItems.isEmpty()
                ? View.VISIBLE : View.GONE);
        for (WatchlistStore.MediaReference reference : legacy) {
            repository.loadDetails(reference.getMediaId(), reference.getMediaType(),
                    new TmdbRepository.ResultCallback<MediaDetails>() {
                        @Override public void onSuccess(MediaDetails details) {
                            // A stale result neither changes the store nor counts down the pending
                            // total of the newer load.
                            if (!isCurrent(generation)) return;
                            MediaItem item = details.getMedia();
                            // Writes the fetched item to the store so later loads read it from
                            // there.
                            WatchlistStore.setWatchlisted(MyListActivity.this, item, true);
                            savedItems.put(WatchlistStore.key(item.getMediaType(), item.getId()), item);
                            finishMigration();
                        }

                        @Override public void onError(Exception error) {
                            // A failed lookup still counts as finished so the spinner can clear;
                            // the reference is not added to the list.
                            if (isCurrent(generation)) finishMigration();
                        }
                    });
        }
    }

    private void refreshSavedTitles(int generation) {
        // Iterates a copy of the values because callbacks put into savedItems and could otherwise
        // change the map while this loop runs.
        for (MediaItem item : new ArrayList<>(savedItems.values())) {
            // Anime entries are not looked up here and stay as stored.
            if ("anime".equals(item.getMediaType())) continue;
            repository.loadDetails(item.getId(), item.getMediaType(),
                    new TmdbRepository.ResultCallback<MediaDetails>() {
                        @Override public void onSuccess(MediaDetails details) {
                            if (!isCurrent(generation)) return;
                            MediaItem refreshed = details.getMedia();
                            // Replaces the stored copy when type and id come back unchanged; a
                            // different type or id would add a second entry instead.
                            savedItems.put(WatchlistStore.key(refreshed.getMediaType(),
                                    refreshed.getId()), refreshed);
                            renderSelectedTab();
                        }

                        @Override public void onError(Exception error) {
                            // Keep the entry already shown.
                        }
                    });
        }
    }

    private void finishMigration() {
        // Clamped at zero so an extra callback cannot drive the count negative. The spinner stays
        // while migrations are pending and nothing is listed yet.
        pendingMigrations = Math.max(0, pendingMigrations - 1);
        binding.myListProgress.setVisibility(pendingMigrations > 0 && savedItems.isEmpty()
                ? View.VISIBLE : View.GONE);
        renderSelectedTab();
    }

    private void renderSelectedTab() {
        if (binding == null || adapter == null) return;
        List<MediaItem> visible = new ArrayList<>();
        // Maps the tab index to a media type, e.g. 1 gives tv; any other index gives an empty type
        // and so an empty list.
        String type = selectedTab == 0 ? "movie" : selectedTab == 1 ? "tv"
                : selectedTab == 2 ? "anime" : "";
        if (!type.isEmpty()) {
            for (MediaItem item : savedItems.values()) {
                if (type.equals(item.getMediaType())) visible.add(item);
            }
        }
        adapter.submitList(visible);
        binding.myListResults.setVisibility(visible.isEmpty() ? View.GONE : View.VISIBLE);
        binding.myListStatus.setVisibility(visible.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openDetails(MediaItem item) {
        // Anime with a content id opens the anime screen; anime without one, and every other type,
        // open the general detail screen.
        if ("anime".equals(item.getMediaType()) && !item.getContentId().isEmpty()) {
            startActivity(AnimeDetailsActivity.createIntent(this, item.getContentId()));
        } else {
            startActivity(MediaDetailActivity.createIntent(this, item));
        }
    }

    private Locale getAppLocale() {
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        return locale == null ? Locale.getDefault() : locale;
    }

    private boolean isCurrent(int generation) {
        // False once the screen is destroyed, because binding is cleared, or once a newer load has
        // started.
        return binding != null && generation == requestGeneration;
    }

    @Override
    protected void onDestroy() {
        // Bumping the counter makes every in-flight callback stale before the repository is shut
        // down and the binding dropped.
        requestGeneration++;
        if (repository != null) {
            repository.shutdown();
            repository = null;
        }
        binding = null;
        super.onDestroy();
    }
}
