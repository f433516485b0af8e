/*
 * Supplies MediaGridFragment with the TV discover path, filtered to genre 16 and original language
 * ja.
 */
package com.telnevia.apptvghbanty.tv;

import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;

/** Japanese animation series, found through discover. */
public final class AnimeFragment extends MediaGridFragment {
    public AnimeFragment() {
        super(R.string.media_grid_anime, "/discover/tv", "tv",
                TmdbRepository.parameters("with_genres", "16", "with_original_language", "ja"));
    }
}
