/*
 * TV search screen where an on-screen key grid (TvKeyboardAdapter) edits a query buffer in place
 * of a text field. Each edit schedules a debounced search on the main-thread handler, and results
 * from TmdbRepository.searchMixedMedia fill a four-column poster grid. requestGeneration tags
 * every scheduled search, so a callback from a superseded search or a destroyed screen does
 * nothing. The SUBMIT key searches at once and moves focus to the first result. onDestroy
 * invalidates pending work, shuts down the repository and destroys the web view.
 */
package com.telnevia.apptvghbanty.tv;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.tv.databinding.ActivitySearchBinding;
import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.MediaPosterAdapter;
import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class SearchActivity extends AppCompatActivity {
    /**
     * Typing pause before a keyboard edit triggers a search.
     */
    private static final long SEARCH_DELAY_MILLIS = 350L;
    private static final int KEYBOARD_COLUMNS = 6;
    private static final int RESULT_COLUMNS = 4;

    private ActivitySearchBinding binding;
    private MediaPosterAdapter adapter;
    private TmdbRepository repository;
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private final StringBuilder query = new StringBuilder();
    private Runnable pendingSearch;
    /**
     * Raised by each scheduleSearch and by onDestroy; only a callback whose tag equals the current
     * value may touch the UI.
     */
    private int requestGeneration;
    /**
     * Set only by SUBMIT and cleared by every edit, so typing after a submit does not make the
     * results steal focus.
     */
    private boolean focusResultsWhenLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        repository = new TmdbRepository(this, getAppLocale());

        int cardWidthDp = searchCardWidthDp();
        // Keeps a 160:234 poster ratio; a 140dp-wide card is 140 * 234 / 160 = 204.75, rounded to
        // 205dp tall.
        int cardHeightDp = Math.round(cardWidthDp * 234f / 160f);
        adapter = new MediaPosterAdapter(this::openDetails, cardWidthDp, cardHeightDp);
        GridLayoutManager resultsLayout = new GridLayoutManager(this, RESULT_COLUMNS);
        binding.searchResults.setLayoutManager(resultsLayout);
        binding.searchResults.setAdapter(adapter);
        binding.searchResults.setItemAnimator(null);
        binding.searchResults.addItemDecoration(cardSpacing(resultsLayout, cardWidthDp));

        TvKeyboardAdapter keyboardAdapter = new TvKeyboardAdapter(this, this::onKeyboardKey);
        GridLayoutManager keyboardLayout = new GridLayoutManager(this, KEYBOARD_COLUMNS);
        // Span sizes come from the key adapter, so a wide key can fill several of the six columns.
        keyboardLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return keyboardAdapter.getSpanSize(position);
            }
        });
        binding.searchKeyboard.setLayoutManager(keyboardLayout);
        binding.searchKeyboard.setAdapter(keyboardAdapter);
        binding.searchKeyboard.setItemAnimator(null);

        binding.searchBack.setOnClickListener(view -> finish());
        updateQueryDisplay();
        showMessage(R.string.search_start_typing);
        binding.searchBack.requestFocus();
    }

    private void onKeyboardKey(TvKeyboardAdapter.Action action, String value) {
        switch (action) {
            // SPACE is appended the same way as a character, using the value sent with the key.
            case CHARACTER:
            case SPACE:
                query.append(value);
                updateQueryAndSearch(false);
                break;
            case DELETE:
                // DELETE on an empty query does nothing and starts no new search.
                if (query.length() > 0) {
                    query.deleteCharAt(query.length() - 1);
                    updateQueryAndSearch(false);
                }
                break;
            case CLEAR:
                query.setLength(0);
                updateQueryAndSearch(false);
                break;
            case SUBMIT:
                focusResultsWhenLoaded = true;
                // Goes around updateQueryAndSearch so the focus flag just set is not cleared, and
                // runs with no delay.
                scheduleSearch(query.toString(), true);
                break;
        }
    }

    private void updateQueryAndSearch(boolean immediate) {
        // Any edit cancels a pending request to focus the results.
        focusResultsWhenLoaded = false;
        updateQueryDisplay();
        scheduleSearch(query.toString(), immediate);
    }

    private void updateQueryDisplay() {
        binding.searchQuery.setText(query.toString());
    }

    private void scheduleSearch(String rawQuery, boolean immediate) {
        String searchQuery = rawQuery.trim();
        // The generation is raised before the empty check, so even clearing the query invalidates
        // a search already in flight.
        final int generation = ++requestGeneration;
        if (pendingSearch != null) searchHandler.removeCallbacks(pendingSearch);
        // Old posters are cleared at once so they are not shown while the next search waits.
        adapter.submitList(Collections.emptyList());

        // A blank query such as "   " shows the prompt and schedules nothing.
        if (searchQuery.isEmpty()) {
            showMessage(R.string.search_start_typing);
            return;
        }

        binding.searchStatus.setVisibility(View.GONE);
        binding.searchResults.setVisibility(View.GONE);
        binding.searchProgress.setVisibility(View.VISIBLE);
        // The runnable captures the trimmed query and the generation as they are now.
        pendingSearch = () -> performSearch(searchQuery, generation);
        searchHandler.postDelayed(pendingSearch, immediate ? 0L : SEARCH_DELAY_MILLIS);
    }

    private void performSearch(String searchQuery, int generation) {
        repository.searchMixedMedia(searchQuery, new TmdbRepository.ResultCallback<List<MediaItem>>() {
            @Override
            public void onSuccess(List<MediaItem> result) {
                // Ignores the result if a newer search was scheduled or the screen was destroyed.
                if (!isCurrent(generation)) return;
                binding.searchProgress.setVisibility(View.GONE);
                if (result.isEmpty()) {
                    showMessage(R.string.search_no_results);
                    return;
                }
                adapter.submitList(result);
                binding.searchResults.setVisibility(View.VISIBLE);
                if (focusResultsWhenLoaded) {
                    focusResultsWhenLoaded = false;
                    focusFirstResult();
                }
            }

            @Override
            public void onError(Exception exception) {
                // Errors are shown only for the current search; showMessage also hides the
                // progress indicator.
                if (isCurrent(generation)) showMessage(R.string.search_error);
            }
        });
    }

    private void focusFirstResult() {
        // Posted so the new items have been laid out as children before focus is requested.
        binding.searchResults.post(() -> {
            if (binding != null && binding.searchResults.getChildCount() > 0) {
                binding.searchResults.getChildAt(0).requestFocus();
            }
        });
    }

    private RecyclerView.ItemDecoration cardSpacing(GridLayoutManager layoutManager, int cardWidthDp) {
        int cardWidth = dp(cardWidthDp);
        int bottomSpacing = dp(14);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Column width is the inner width divided by the span count, at least 1 while the
                // list is still unmeasured; the card is centred in its column, e.g. a 300px column
                // with a 280px card leaves 10px on each side.
                int columnWidth = Math.max(
                        1,
                        (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight())
                                / layoutManager.getSpanCount());
                int horizontalSpacing = Math.max(0, (columnWidth - cardWidth) / 2);
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
                outRect.bottom = bottomSpacing;
            }
        };
    }

    private int searchCardWidthDp() {
        float density = getResources().getDisplayMetrics().density;
        int screenWidthDp = Math.round(getResources().getDisplayMetrics().widthPixels / density);
        // 382dp is removed from the screen width before splitting into four columns; a 960dp
        // screen gives 578 / 4 = 144, less 16 = 128dp, and a 1280dp screen gives 208, capped at
        // 140dp.
        int usableWidthDp = screenWidthDp - 382;
        int columnWidthDp = Math.max(1, usableWidthDp / RESULT_COLUMNS);
        // Card width is kept between 48dp and 140dp.
        return Math.max(48, Math.min(140, columnWidthDp - 16));
    }

    private void showMessage(int messageRes) {
        binding.searchProgress.setVisibility(View.GONE);
        binding.searchResults.setVisibility(View.GONE);
        binding.searchStatus.setText(messageRes);
        binding.searchStatus.setVisibility(View.VISIBLE);
    }

    private void openDetails(MediaItem item) {
        startActivity(MediaDetailActivity.createIntent(this, item));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private Locale getAppLocale() {
        // Uses the first configured locale and falls back to the JVM default when there is none.
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        return locale == null ? Locale.getDefault() : locale;
    }

    private boolean isCurrent(int generation) {
        // binding is null after onDestroy, so late callbacks fail this check.
        return binding != null && generation == requestGeneration;
    }

    @Override
    protected void onDestroy() {
        // Raising the generation makes any in-flight repository callback a no-op.
        requestGeneration++;
        if (pendingSearch != null) searchHandler.removeCallbacks(pendingSearch);
        if (repository != null) {
            repository.shutdown();
            repository = null;
        }
        if (binding != null) {
            // The web view is stopped and destroyed while the binding still refers to it.
            binding.searchExtractorWeb.stopLoading();
            binding.searchExtractorWeb.destroy();
        }
        binding = null;
        super.onDestroy();
    }
}
