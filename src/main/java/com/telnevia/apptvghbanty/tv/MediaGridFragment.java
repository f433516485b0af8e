/*
 * Each tab gives a title, an API path, a media type and query parameters. The fragment loads the
 * first page with those into a grid and passes the same four values to ViewAllMediaActivity. A
 * click on a card opens MediaDetailActivity. The repository lives as long as the view: it is
 * created in onViewCreated and shut down in onDestroyView. Callbacks that arrive after the view is
 * gone return early through the getView check.
 */
package com.telnevia.apptvghbanty.tv;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.MediaPosterAdapter;
import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A catalog tab: the first page of one TMDB list as a poster grid, with "View all" paging through
 * the same list. Subclasses only name the list.
 */
abstract class MediaGridFragment extends Fragment {
    /**
     * Set once by the subclass constructor; they are the same for the grid request and the View
     * all screen.
     */
    private final int titleRes;
    private final String path;
    private final String mediaType;
    private final Map<String, String> parameters;
    private TmdbRepository repository;
    private View progress;
    private TextView status;

    MediaGridFragment(int titleRes, String path, String mediaType, Map<String, String> parameters) {
        // Passing the layout id lets Fragment inflate the view itself, so there is no onCreateView
        // here.
        super(R.layout.fragment_media_grid);
        this.titleRes = titleRes;
        this.path = path;
        this.mediaType = mediaType;
        this.parameters = parameters;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The resolved title is captured by the click lambda and passed on as text.
        String title = getString(titleRes);
        ((TextView) view.findViewById(R.id.media_grid_title)).setText(title);
        view.findViewById(R.id.media_grid_view_all).setOnClickListener(v -> startActivity(
                ViewAllMediaActivity.createIntent(requireContext(), title, path, mediaType, parameters)));
        progress = view.findViewById(R.id.media_grid_progress);
        status = view.findViewById(R.id.media_grid_status);

        MediaPosterAdapter adapter = new MediaPosterAdapter(
                item -> startActivity(MediaDetailActivity.createIntent(requireContext(), item)), false);
        RecyclerView results = view.findViewById(R.id.media_grid_results);
        // The column count is fixed when the view is created; a width change needs a new view.
        results.setLayoutManager(new GridLayoutManager(requireContext(), spanCount()));
        results.addItemDecoration(cardSpacing());
        results.setAdapter(adapter);

        repository = new TmdbRepository(requireContext(), getAppLocale());
        repository.loadMedia(path, mediaType, parameters, new TmdbRepository.ResultCallback<List<MediaItem>>() {
            @Override
            public void onSuccess(List<MediaItem> result) {
                // A null view means onDestroyView has already run, so progress and status belong
                // to a dead layout.
                if (getView() == null) return;
                progress.setVisibility(View.GONE);
                adapter.submitList(result);
                // An empty page shows a message in place of a blank grid; showStatus also hides
                // the progress view.
                if (result.isEmpty()) showStatus(R.string.view_all_empty);
            }

            @Override
            public void onError(Exception error) {
                // The message asks nothing of the user, and nothing retries the request.
                if (getView() != null) showStatus(R.string.view_all_load_error);
            }
        });
    }

    private void showStatus(int message) {
        progress.setVisibility(View.GONE);
        status.setText(message);
        status.setVisibility(View.VISIBLE);
    }

    /**
     * The rail takes 180dp and the padding 80dp; each compact 120dp card gets a 140dp column. At
     * 960dp that gives 5 columns.
     */
    private int spanCount() {
        // widthPixels and dp() are both in pixels, so the ratio does not depend on density. For
        // example, at 600dp: (600-260)/140 = 2, raised to the minimum of 3.
        return Math.max(3, (getResources().getDisplayMetrics().widthPixels - dp(260)) / dp(140));
    }

    private RecyclerView.ItemDecoration cardSpacing() {
        // Each card gets 10dp on both sides, so two neighbours sit 20dp apart, with 14dp below
        // each row.
        int side = dp(10), bottom = dp(14);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(side, 0, side, bottom);
            }
        };
    }

    private int dp(int value) {
        // Rounds, rather than truncates, the pixel size at fractional densities.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private Locale getAppLocale() {
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        return locale == null ? Locale.getDefault() : locale;
    }

    @Override
    public void onDestroyView() {
        // Matches creation in onViewCreated, so each new view gets its own repository.
        if (repository != null) {
            repository.shutdown();
            repository = null;
        }
        super.onDestroyView();
    }
}
