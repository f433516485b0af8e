/*
 * Shows a scrollable poster grid that either pages through a TMDB list endpoint or shows one
 * person's credits, depending on which intent factory built the launch intent. onCreate reads the
 * extras, builds the repository, adapter and grid, then starts the first load. loadNextPage is the
 * single entry point for fetching: the scroll listener, both retry buttons and an empty filtered
 * page all call it. The shared fields currentPage, totalPages, loading and loadMoreFailed decide
 * whether another request may start. Callbacks check binding for null, because onDestroy clears it
 * and shuts down the repository.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.tv.databinding.ActivityViewAllMediaBinding;
import com.telnevia.apptvghbanty.tv.movies.ActorItem;
import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.MediaPage;
import com.telnevia.apptvghbanty.tv.movies.MediaPosterAdapter;
import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ViewAllMediaActivity extends AppCompatActivity {
    /**
     * The person id extra decides the mode: any value above 0 loads that person's credits and
     * ignores path, media type and parameters.
     */
    private static final String EXTRA_TITLE = "title", EXTRA_PATH = "path", EXTRA_MEDIA_TYPE = "media_type", EXTRA_PARAMETERS = "parameters", EXTRA_PERSON_ID = "person_id";
    /**
     * The threshold counts items from the end of the list, so the next page is requested while six
     * cards are still unseen.
     */
    private static final int TMDB_MAX_PAGE = 500, LOAD_MORE_THRESHOLD = 6;

    private ActivityViewAllMediaBinding binding;
    private MediaPosterAdapter adapter;
    private GridLayoutManager layoutManager;
    private TmdbRepository repository;
    private String path, mediaType;
    private int personId;
    private Map<String, String> parameters = Collections.emptyMap();
    /**
     * currentPage 0 means nothing is loaded yet; totalPages starts at 1 so the first request
     * passes the guard in loadNextPage.
     */
    private int currentPage, totalPages = 1;
    /**
     * loading stops overlapping requests, and loadMoreFailed stops scroll paging until the footer
     * retry clears it.
     */
    private boolean loading, loadMoreFailed;

    /**
     * The parameters map must be non-null because its entries are copied one by one into a Bundle
     * of strings, which readArguments turns back into a map.
     */
    public static Intent createIntent(Context context, String title, String path, String mediaType, Map<String, String> parameters) {
        Intent intent = new Intent(context, ViewAllMediaActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_MEDIA_TYPE, mediaType);
        Bundle args = new Bundle();
        for (Map.Entry<String, String> entry : parameters.entrySet()) args.putString(entry.getKey(), entry.getValue());
        return intent.putExtra(EXTRA_PARAMETERS, args);
    }

    /**
     * No path or media type is set here, so readArguments fills in its defaults, but the person id
     * above 0 still routes loading to the credits call.
     */
    public static Intent createPersonIntent(Context context, ActorItem actor) {
        return new Intent(context, ViewAllMediaActivity.class)
                .putExtra(EXTRA_TITLE, actor.getName())
                .putExtra(EXTRA_PERSON_ID, actor.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityViewAllMediaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        readArguments();

        repository = new TmdbRepository(this, getAppLocale());
        adapter = new MediaPosterAdapter(this::openDetails, true);
        // The span count is fixed once at creation from the screen width; cardSpacing reads it
        // back from the layout manager.
        layoutManager = new GridLayoutManager(this, calculateSpanCount());
        binding.viewAllResults.setLayoutManager(layoutManager);
        binding.viewAllResults.setAdapter(adapter);
        // With no item animator, appended pages and resubmitted lists appear without change
        // animations.
        binding.viewAllResults.setItemAnimator(null);
        binding.viewAllResults.addItemDecoration(cardSpacing());
        binding.viewAllResults.addOnScrollListener(paginationListener());
        applyTypography();
        binding.viewAllTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        binding.viewAllBack.setOnClickListener(v -> finish());
        binding.viewAllRetry.setOnClickListener(v -> retryInitialLoad());
        binding.viewAllMoreRetry.setOnClickListener(v -> retryLoadMore());
        loadNextPage();
    }

    /**
     * Runs before the repository and first load, which read path, mediaType, parameters and
     * personId.
     */
    private void readArguments() {
        personId = getIntent().getIntExtra(EXTRA_PERSON_ID, 0);
        path = getIntent().getStringExtra(EXTRA_PATH);
        mediaType = getIntent().getStringExtra(EXTRA_MEDIA_TYPE);
        Bundle args = getIntent().getBundleExtra(EXTRA_PARAMETERS);
        if (args != null) {
            Map<String, String> values = new LinkedHashMap<>();
            for (String key : args.keySet()) {
                String value = args.getString(key);
                // Keys whose value is missing or not a string are dropped, so only string pairs
                // reach the request.
                if (value != null) values.put(key, value);
            }
            parameters = values;
        }
        // A missing or empty path falls back to the popular movies list, and any media type other
        // than movie or tv becomes movie.
        if (path == null || path.isEmpty()) path = "/movie/popular";
        if (!"movie".equals(mediaType) && !"tv".equals(mediaType)) mediaType = "movie";
    }

    private void applyTypography() {
        Typeface bold = ResourcesCompat.getFont(this, R.font.euclid_circular_a_bold);
        Typeface regular = ResourcesCompat.getFont(this, R.font.euclid_circular_a_regular);
        Typeface button = ResourcesCompat.getFont(this, R.font.buttonfont);
        binding.viewAllTitle.setTypeface(bold, Typeface.BOLD);
        binding.viewAllStatus.setTypeface(regular, Typeface.NORMAL);
        binding.viewAllRetry.setTypeface(button, Typeface.NORMAL);
        binding.viewAllMoreRetry.setTypeface(button, Typeface.NORMAL);
    }

    private RecyclerView.OnScrollListener paginationListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls page, and only while no request is running, no load-more
                // failure is pending and more pages remain.
                if (dy <= 0 || loading || loadMoreFailed || currentPage >= totalPages) return;
                int last = layoutManager.findLastVisibleItemPosition();
                // For example, with 40 items loaded, a last visible position of 34 or more
                // requests the next page.
                if (last >= adapter.getItemCount() - LOAD_MORE_THRESHOLD) loadNextPage();
            }
        };
    }

    private RecyclerView.ItemDecoration cardSpacing() {
        int cardWidth = dp(160), verticalGap = dp(18);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Centres each card in its column. For example, 1800 px available over 9 spans
                // gives 200 px columns; a 160 px card then gets 20 px on each side, and never a
                // negative inset.
                int available = parent.getWidth() - parent.getPaddingStart() - parent.getPaddingEnd();
                int column = available / layoutManager.getSpanCount();
                int horizontal = Math.max(0, (column - cardWidth) / 2);
                outRect.left = outRect.right = horizontal;
                outRect.bottom = verticalGap;
            }
        };
    }

    private void loadNextPage() {
        // The currentPage > 0 check lets the first request through even though totalPages starts
        // at 1.
        if (loading || loadMoreFailed || currentPage > 0 && currentPage >= totalPages) return;
        loading = true;
        int requestedPage = currentPage + 1;
        // An empty adapter means a first load, so the full-screen spinner shows instead of the
        // footer spinner.
        boolean initialLoad = adapter.getItemCount() == 0;
        binding.viewAllStatusContainer.setVisibility(View.GONE);
        binding.viewAllMoreRetry.setVisibility(View.GONE);
        if (initialLoad) binding.viewAllInitialProgress.setVisibility(View.VISIBLE);
        else binding.viewAllMoreProgress.setVisibility(View.VISIBLE);

        // Credits arrive as one list, so both page counters are set to 1 and the scroll listener
        // never asks for more.
        if (personId > 0) {
            repository.loadPersonCredits(personId, new TmdbRepository.ResultCallback<List<MediaItem>>() {
                @Override
                public void onSuccess(List<MediaItem> result) {
                    if (binding == null) return;
                    loading = false;
                    hideProgress();
                    currentPage = 1;
                    totalPages = 1;
                    adapter.submitList(result);
                    if (result.isEmpty()) showInitialMessage(R.string.view_all_empty, false);
                    else binding.viewAllResults.setVisibility(View.VISIBLE);
                }
                @Override
                public void onError(Exception error) {
                    if (binding == null) return;
                    loading = false;
                    hideProgress();
                    showInitialMessage(R.string.view_all_load_error, true);
                }
            });
            return;
        }

        repository.loadMediaPage(path, mediaType, parameters, requestedPage, new TmdbRepository.ResultCallback<MediaPage>() {
            @Override
            public void onSuccess(MediaPage page) {
                if (binding == null) return;
                loading = false;
                hideProgress();
                currentPage = page.getPage();
                // Caps the page count at 500, so a reported 812 pages still stops paging after
                // page 500.
                totalPages = Math.min(TMDB_MAX_PAGE, page.getTotalPages());
                if (adapter.getItemCount() == 0) adapter.submitList(page.getItems());
                else adapter.appendList(page.getItems());

                // A page can come back empty while later pages hold items, for example after
                // filtering. The next page is then fetched at once, which the guard allows because
                // loading is already false.
                boolean emptyFilteredPage = page.getItems().isEmpty() && currentPage < totalPages;
                if (emptyFilteredPage) {
                    loadNextPage();
                } else if (adapter.getItemCount() == 0) {
                    showInitialMessage(R.string.view_all_empty, false);
                } else {
                    binding.viewAllResults.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception error) {
                if (binding == null) return;
                loading = false;
                hideProgress();
                // With nothing shown, the error takes over the screen with a retry button;
                // otherwise the loaded cards stay and only the footer retry appears.
                if (adapter.getItemCount() == 0) {
                    showInitialMessage(R.string.view_all_load_error, true);
                } else {
                    loadMoreFailed = true;
                    binding.viewAllMoreRetry.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Clears the adapter and resets the counters so the next load counts as an initial load and
     * starts again from page 1.
     */
    private void retryInitialLoad() {
        currentPage = 0;
        totalPages = 1;
        loadMoreFailed = false;
        adapter.submitList(Collections.emptyList());
        loadNextPage();
    }

    private void retryLoadMore() {
        // currentPage is unchanged, so the request is for the same page that failed.
        loadMoreFailed = false;
        loadNextPage();
    }

    private void showInitialMessage(int message, boolean showRetry) {
        binding.viewAllResults.setVisibility(View.GONE);
        binding.viewAllStatus.setText(message);
        binding.viewAllRetry.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        binding.viewAllStatusContainer.setVisibility(View.VISIBLE);
        // Focus moves to the retry button only when that button is shown.
        if (showRetry) binding.viewAllRetry.requestFocus();
    }

    private void hideProgress() {
        binding.viewAllInitialProgress.setVisibility(View.GONE);
        binding.viewAllMoreProgress.setVisibility(View.GONE);
    }

    private void openDetails(MediaItem item) {
        startActivity(MediaDetailActivity.createIntent(this, item));
    }

    private int calculateSpanCount() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // For example, 1920 px at density 1 gives (1920 − 112) / 190 = 9 columns; narrower screens
        // still get at least 5.
        return Math.max(5, (width - dp(112)) / dp(190));
    }

    private int dp(int value) {
        // Rounds to whole pixels, so dp(160) at density 2 gives 320.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private Locale getAppLocale() {
        // Uses the first locale of the current configuration and falls back to the JVM default if
        // there is none.
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        return locale == null ? Locale.getDefault() : locale;
    }

    @Override
    protected void onDestroy() {
        if (repository != null) {
            repository.shutdown();
            repository = null;
        }
        // Setting binding to null makes any callback that arrives after destruction return early.
        binding = null;
        super.onDestroy();
    }
}
