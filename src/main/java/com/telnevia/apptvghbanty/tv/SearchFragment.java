/*
 * Search fragment with a text field and two tabs that choose between movie and TV results. Typing
 * schedules a search after a 400ms pause, while the keyboard's search action and a tab switch
 * search at once. Each search calls TmdbRepository.searchMedia with the selected media type and
 * fills a poster grid whose column count comes from the screen width. A generation counter makes
 * superseded or post-teardown callbacks do nothing. onDestroyView cancels pending work and shuts
 * down the repository.
 */
package com.telnevia.apptvghbanty.tv;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telnevia.apptvghbanty.tv.databinding.FragmentSearchBinding;
import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.MediaPosterAdapter;
import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Search for movies and TV series. */
public final class SearchFragment extends Fragment {
    private static final long SEARCH_DELAY_MILLIS = 400L;

    private FragmentSearchBinding binding;
    private TmdbRepository repository;
    private MediaPosterAdapter adapter;
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingSearch;
    private int requestGeneration;
    /**
     * Either "movie" or "tv"; it starts as "movie" to match the first tab, which is added already
     * selected.
     */
    private String selectedMediaType = "movie";

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        binding = FragmentSearchBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        repository = new TmdbRepository(requireContext(), getAppLocale());

        adapter = new MediaPosterAdapter(this::openDetails, true);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), spanCount());
        binding.searchResults.setLayoutManager(layoutManager);
        binding.searchResults.setAdapter(adapter);
        binding.searchResults.setItemAnimator(null);
        binding.searchResults.addItemDecoration(cardSpacing(layoutManager));

        applyTypography();
        setupTabs();
        binding.searchInput.addTextChangedListener(queryWatcher());
        binding.searchInput.setOnEditorActionListener((field, actionId, event) -> {
            // Other editor actions return false so the field handles them in its default way.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            // A null text is searched as an empty string, which just shows the prompt.
            scheduleSearch(field.getText() == null ? "" : field.getText().toString(), true);
            return true;
        });
        showMessage(R.string.search_start_typing);
        binding.searchInput.requestFocus();
    }

    private void setupTabs() {
        // The first tab is selected here, before the listener is attached, so setup does not
        // trigger a search.
        binding.searchTabs.addTab(
                binding.searchTabs.newTab().setText(R.string.search_tab_movies),
                true);
        binding.searchTabs.addTab(
                binding.searchTabs.newTab().setText(R.string.search_tab_tv_series));
        binding.searchTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 1 means TV series and any other position means movies.
                selectedMediaType = tab.getPosition() == 1
                        ? "tv"
                        : "movie";
                Editable currentQuery = binding.searchInput.getText();
                // Switching tabs re-runs the current text at once under the new media type.
                scheduleSearch(currentQuery == null ? "" : currentQuery.toString(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // No action required.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // No action required.
            }
        });
    }

    private void applyTypography() {
        binding.searchTitle.setTypeface(
                ResourcesCompat.getFont(requireContext(), R.font.euclid_circular_a_bold),
                Typeface.NORMAL);
        binding.searchInput.setTypeface(
                ResourcesCompat.getFont(requireContext(), R.font.euclid_circular_a_regular),
                Typeface.NORMAL);
    }

    private TextWatcher queryWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // No action required before the change.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke reschedules and removes the earlier pending runnable, so only
                // text left unchanged for 400ms is searched.
                scheduleSearch(charSequence.toString(), false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    private void scheduleSearch(String rawQuery, boolean immediate) {
        String cleanQuery = rawQuery.trim();
        // Same scheme as in SearchActivity: a fresh generation invalidates any request already in
        // flight.
        final int generation = ++requestGeneration;

        if (pendingSearch != null) searchHandler.removeCallbacks(pendingSearch);
        adapter.submitList(Collections.emptyList());
        if (cleanQuery.isEmpty()) {
            showMessage(R.string.search_start_typing);
            return;
        }

        binding.searchStatus.setVisibility(View.GONE);
        binding.searchResults.setVisibility(View.GONE);
        binding.searchProgress.setVisibility(View.VISIBLE);
        pendingSearch = () -> performSearch(cleanQuery, generation);
        searchHandler.postDelayed(pendingSearch, immediate ? 0L : SEARCH_DELAY_MILLIS);
    }

    private void performSearch(String query, int generation) {
        // selectedMediaType is read when the delayed runnable runs, not when the search was
        // scheduled.
        repository.searchMedia(query, selectedMediaType, new TmdbRepository.ResultCallback<List<MediaItem>>() {
            @Override
            public void onSuccess(List<MediaItem> result) {
                // Drops results from a superseded search or from a destroyed view.
                if (!isCurrent(generation)) return;
                binding.searchProgress.setVisibility(View.GONE);
                if (result.isEmpty()) {
                    showMessage(R.string.search_no_results);
                    return;
                }
                adapter.submitList(result);
                binding.searchResults.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception exception) {
                if (isCurrent(generation)) showMessage(R.string.search_error);
            }
        });
    }

    private RecyclerView.ItemDecoration cardSpacing(GridLayoutManager layoutManager) {
        int cardWidth = dp(160);
        int bottomSpacing = dp(14);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(
                    @NonNull Rect outRect,
                    @NonNull View view,
                    @NonNull RecyclerView recyclerView,
                    @NonNull RecyclerView.State state) {
                // Column width uses the full list width, padding included; 1600px across 8 columns
                // is 200px, so a 160px card at density 1 gets 20px on each side, or 0 if the card
                // is wider than the column.
                int columnWidth = recyclerView.getWidth() / layoutManager.getSpanCount();
                int sideSpacing = Math.max(0, (columnWidth - cardWidth) / 2);
                outRect.left = sideSpacing;
                outRect.right = sideSpacing;
                outRect.bottom = bottomSpacing;
            }
        };
    }

    private void showMessage(int message) {
        binding.searchProgress.setVisibility(View.GONE);
        binding.searchResults.setVisibility(View.GONE);
        binding.searchStatus.setText(message);
        binding.searchStatus.setVisibility(View.VISIBLE);
    }

    private void openDetails(MediaItem item) {
        startActivity(MediaDetailActivity.createIntent(requireContext(), item));
    }

    private int spanCount() {
        // Columns are (screen width less 180dp) divided by 190dp, at least 5; 1920px at density 1
        // gives 1740 / 190 = 9, and at density 2 gives 1560 / 380 = 4, raised to 5.
        int available = getResources().getDisplayMetrics().widthPixels - dp(180);
        return Math.max(5, available / dp(190));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private Locale getAppLocale() {
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        return locale != null ? locale : Locale.getDefault();
    }

    private boolean isCurrent(int generation) {
        // binding is cleared in onDestroyView, so callbacks arriving later fail this check.
        return binding != null && generation == requestGeneration;
    }

    @Override
    public void onDestroyView() {
        // Invalidates in-flight searches before the repository and the view go away.
        requestGeneration++;
        if (pendingSearch != null) searchHandler.removeCallbacks(pendingSearch);
        if (repository != null) {
            repository.shutdown();
            repository = null;
        }
        // The binding is released with the view because the fragment can outlive its view.
        binding = null;
        super.onDestroyView();
    }
}
