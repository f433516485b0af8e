/*
 * Supplies MediaGridFragment with the popular TV series list and no extra query parameters.
 */
package com.telnevia.apptvghbanty.tv;

import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;

/** Popular TV series. */
public final class ChannelsFragment extends MediaGridFragment {
    public ChannelsFragment() {
        super(R.string.media_grid_channels, "/tv/popular", "tv", TmdbRepository.parameters());
    }
}
