/*
 * Rebuilds a MediaItem from the intent extras and shows it at once, with a backdrop or poster
 * behind it. It then asks the repository for details and recommendations in parallel. Each
 * callback first checks that the repository is still set, because onDestroy shuts it down and
 * clears it. Details overwrite the title and overview, and they fill the facts line, the tagline
 * and the cast row. The watchlist button reads and flips the stored state of the launching item,
 * and a recommendation or cast card opens another screen on top of this one.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.tv.movies.ActorItem;
import com.telnevia.apptvghbanty.tv.movies.MediaDetails;
import com.telnevia.apptvghbanty.tv.movies.MediaItem;
import com.telnevia.apptvghbanty.tv.movies.MediaPosterAdapter;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;
import com.telnevia.apptvghbanty.tv.movies.TmdbClient;
import com.telnevia.apptvghbanty.tv.movies.TmdbRepository;
import com.telnevia.apptvghbanty.tv.movies.WatchlistStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one title: what the launching screen already knew at once, then its details, cast and
 * recommendations from the repository. The watchlist toggle stores the launching item.
 */
public final class MediaDetailActivity extends AppCompatActivity {
    /**
     * createIntent and onCreate must use the same keys, one for each MediaItem field they copy.
     */
    private static final String EXTRA_ID = "id", EXTRA_MEDIA_TYPE = "media_type", EXTRA_TITLE = "title",
            EXTRA_OVERVIEW = "overview", EXTRA_POSTER = "poster_path", EXTRA_BACKDROP = "backdrop_path",
            EXTRA_RELEASE_DATE = "release_date", EXTRA_VOTE = "vote_average", EXTRA_CONTENT_ID = "content_id";

    /**
     * Null before onCreate sets it and after onDestroy; the callbacks use null to tell that the
     * screen is gone.
     */
    private TmdbRepository repository;
    /**
     * Built from the extras, not from the repository result, so the watchlist stores what the
     * launching screen passed.
     */
    private MediaItem item;
    private TextView title, tagline, facts, overview, status;
    private Button watchlist;
    private View progress, castSection, recommendationsSection;
    private final CastAdapter castAdapter = new CastAdapter();
    private MediaPosterAdapter recommendationsAdapter;

    /**
     * Copies each field of the item into the intent, so the detail screen can draw before any
     * request returns.
     */
    public static Intent createIntent(Context context, MediaItem item) {
        return new Intent(context, MediaDetailActivity.class)
                .putExtra(EXTRA_ID, item.getId())
                .putExtra(EXTRA_MEDIA_TYPE, item.getMediaType())
                .putExtra(EXTRA_TITLE, item.getTitle())
                .putExtra(EXTRA_OVERVIEW, item.getOverview())
                .putExtra(EXTRA_POSTER, item.getPosterPath())
                .putExtra(EXTRA_BACKDROP, item.getBackdropPath())
                .putExtra(EXTRA_RELEASE_DATE, item.getReleaseDate())
                .putExtra(EXTRA_VOTE, item.getVoteAverage())
                .putExtra(EXTRA_CONTENT_ID, item.getContentId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_detail);
        Intent intent = getIntent();
        // Absent string extras become empty strings through text, and absent numbers become 0.
        item = new MediaItem(intent.getIntExtra(EXTRA_ID, 0), text(EXTRA_TITLE), text(EXTRA_OVERVIEW),
                text(EXTRA_POSTER), text(EXTRA_BACKDROP), text(EXTRA_RELEASE_DATE),
                text(EXTRA_MEDIA_TYPE), intent.getDoubleExtra(EXTRA_VOTE, 0), text(EXTRA_CONTENT_ID));

        title = findViewById(R.id.media_detail_title);
        tagline = findViewById(R.id.media_detail_tagline);
        facts = findViewById(R.id.media_detail_facts);
        overview = findViewById(R.id.media_detail_overview);
        status = findViewById(R.id.media_detail_status);
        watchlist = findViewById(R.id.media_detail_watchlist);
        progress = findViewById(R.id.media_detail_progress);
        castSection = findViewById(R.id.media_detail_cast_section);
        recommendationsSection = findViewById(R.id.media_detail_recommendations_section);

        title.setText(item.getTitle());
        overview.setText(item.getOverview());
        // The backdrop fills the screen behind the text; a title without one shows its poster.
        String image = !item.getBackdropPath().isEmpty() ? TmdbClient.BACKDROP_BASE_URL + item.getBackdropPath()
                : item.getPosterPath().isEmpty() ? "" : TmdbClient.POSTER_BASE_URL + item.getPosterPath();
        RemoteImageLoader.getInstance().load(image, findViewById(R.id.media_detail_backdrop));

        RecyclerView cast = findViewById(R.id.media_detail_cast);
        cast.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        cast.setAdapter(castAdapter);
        // A recommended title opens a new detail screen on top of this one, so back returns here.
        recommendationsAdapter = new MediaPosterAdapter(
                media -> startActivity(createIntent(this, media)), false);
        RecyclerView recommendations = findViewById(R.id.media_detail_recommendations);
        recommendations.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendations.setAdapter(recommendationsAdapter);

        // The label must match the stored state before the first click.
        showWatchlistState();
        watchlist.setOnClickListener(view -> {
            // The stored state is read again on each click and written inverted, so the toggle
            // follows changes made on other screens.
            WatchlistStore.setWatchlisted(this, item,
                    !WatchlistStore.isWatchlisted(this, item.getMediaType(), item.getId()));
            showWatchlistState();
        });
        watchlist.requestFocus();

        // The repository gets the locale the resources currently use, so its requests match the UI
        // language.
        repository = new TmdbRepository(this, getAppLocale());
        // Both requests run independently and may finish in either order; only the details request
        // hides the progress view.
        loadDetails();
        loadRecommendations();
    }

    /**
     * Turns null into an empty string, so the isEmpty checks on paths never meet null.
     */
    private String text(String extra) {
        String value = getIntent().getStringExtra(extra);
        return value == null ? "" : value;
    }

    private void loadDetails() {
        repository.loadDetails(item.getId(), item.getMediaType(), new TmdbRepository.ResultCallback<MediaDetails>() {
            @Override
            public void onSuccess(MediaDetails details) {
                // onDestroy clears the repository, so late callbacks stop here.
                if (repository == null) return;
                // The progress view is hidden on both success and error, so the spinner never
                // stays up.
                progress.setVisibility(View.GONE);
                showDetails(details);
            }

            @Override
            public void onError(Exception error) {
                if (repository == null) return;
                progress.setVisibility(View.GONE);
                // Adult titles arrive here too, so nothing more than the launching item is shown.
                status.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadRecommendations() {
        repository.loadRecommendations(item.getId(), item.getMediaType(), new TmdbRepository.ResultCallback<List<MediaItem>>() {
            @Override
            public void onSuccess(List<MediaItem> result) {
                if (repository == null) return;
                // The adapter gets the list before the section is shown, so the row never appears
                // empty.
                recommendationsAdapter.submitList(result);
                // An empty result hides the whole section, header included.
                recommendationsSection.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Exception error) {
                // The row stays hidden.
            }
        });
    }

    /**
     * Runs only on success. Its title and overview replace the ones from the intent.
     */
    private void showDetails(MediaDetails details) {
        title.setText(details.getMedia().getTitle());
        overview.setText(details.getMedia().getOverview());
        tagline.setText(details.getTagline());
        // An empty tagline removes its line instead of leaving a blank gap.
        tagline.setVisibility(details.getTagline().isEmpty() ? View.GONE : View.VISIBLE);
        // Genres, runtime, status, language and seasons share one line; unknown values are left out.
        List<String> parts = new ArrayList<>();
        parts.add(details.getGenres());
        // A runtime of 0 or less means it is unknown, so it gets no entry.
        if (details.getRuntimeMinutes() > 0) {
            parts.add(getString(R.string.media_detail_runtime, details.getRuntimeMinutes()));
        }
        parts.add(details.getStatus());
        parts.add(details.getLanguage());
        // getQuantityString picks the plural form from the count passed as the second argument;
        // the third fills the number in.
        if (details.getNumberOfSeasons() > 0) {
            parts.add(getResources().getQuantityString(R.plurals.media_detail_seasons,
                    details.getNumberOfSeasons(), details.getNumberOfSeasons()));
        }
        List<String> shown = new ArrayList<>();
        // Empty parts are dropped before joining. For example, genres "A", an empty status and
        // language "B" give "A • B".
        for (String part : parts) if (!part.isEmpty()) shown.add(part);
        facts.setText(TextUtils.join(" • ", shown));
        // The list is replaced as a whole, so notifyDataSetChanged rebinds every card.
        castAdapter.actors = details.getActors();
        castAdapter.notifyDataSetChanged();
        castSection.setVisibility(details.getActors().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showWatchlistState() {
        // Reads the store afresh each time instead of keeping a flag in the activity.
        watchlist.setText(WatchlistStore.isWatchlisted(this, item.getMediaType(), item.getId())
                ? R.string.media_detail_watchlist_remove : R.string.media_detail_watchlist_add);
    }

    private Locale getAppLocale() {
        // Falls back to the JVM default when the configuration lists no locale.
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        return locale == null ? Locale.getDefault() : locale;
    }

    @Override
    protected void onDestroy() {
        if (repository != null) {
            // Shutdown comes before nulling, and the null is what the pending callbacks check.
            repository.shutdown();
            repository = null;
        }
        super.onDestroy();
    }

    /** Cast cards; a click opens the person's credits. */
    private final class CastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced by showDetails. It starts empty, so the row has no items until details arrive.
         */
        List<ActorItem> actors = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cast, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ActorItem actor = actors.get(position);
            ((TextView) holder.itemView.findViewById(R.id.cast_name)).setText(actor.getName());
            ((TextView) holder.itemView.findViewById(R.id.cast_character)).setText(actor.getCharacter());
            ImageView profile = holder.itemView.findViewById(R.id.cast_profile);
            // An empty profile path sends an empty URL, as for posters.
            RemoteImageLoader.getInstance().loadThumbnail(actor.getProfilePath().isEmpty()
                    ? "" : TmdbClient.PROFILE_BASE_URL + actor.getProfilePath(), profile);
            // actor is captured per bind, so a recycled card opens the credits of the actor it now
            // shows.
            holder.itemView.setOnClickListener(view -> startActivity(
                    ViewAllMediaActivity.createPersonIntent(MediaDetailActivity.this, actor)));
        }

        @Override
        public int getItemCount() {
            return actors.size();
        }
    }
}
