/*
 * Reuses the popular-movie grid and adds a search button that swaps the grid for SearchFragment in
 * a child container. Visibility of the grid follows the child back stack: it is hidden while an
 * entry is there and shown again when the stack empties. When it comes back, focus returns to the
 * search button.
 */
package com.telnevia.apptvghbanty.tv;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;

/** Popular movies, plus the entry into SearchFragment. */
public final class MoviesFragment extends MediaGridFragment {
    public MoviesFragment() {
        super(R.string.media_grid_movies, "/movie/popular", "movie", TmdbRepository.parameters());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The superclass must build the grid first; this method only adds the search entry around
        // it.
        super.onViewCreated(view, savedInstanceState);
        View content = view.findViewById(R.id.media_grid_content);
        View search = view.findViewById(R.id.media_grid_search);
        FragmentManager children = getChildFragmentManager();
        search.setVisibility(View.VISIBLE);
        // Search replaces the grid in a child container; back pops it and brings the grid back.
        search.setOnClickListener(v -> children.beginTransaction()
                .replace(R.id.media_grid_search_container, new SearchFragment())
                .addToBackStack(null)
                .commit());
        // After recreation the child back stack is restored, so a search that was open keeps the
        // grid hidden.
        content.setVisibility(children.getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        children.addOnBackStackChangedListener(() -> {
            // The listener outlives a destroyed view, so it stops here rather than touching its
            // views.
            if (getView() == null) return;
            boolean searching = children.getBackStackEntryCount() > 0;
            content.setVisibility(searching ? View.GONE : View.VISIBLE);
            // Focus would otherwise be lost with the removed search fragment.
            if (!searching) search.requestFocus();
        });
    }
}
