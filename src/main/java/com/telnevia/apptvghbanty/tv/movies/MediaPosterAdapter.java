/*
 * Binds catalog titles to fixed-size poster cards in a RecyclerView. submitList replaces the list
 * and appendList extends it. onCreateViewHolder converts the card size from dp to pixels, and
 * onBindViewHolder sets the title, the poster, and the click and focus handlers. onViewRecycled
 * cancels the poster load and undoes the focus zoom, so a reused card starts from its normal
 * state. Posters load through the shared RemoteImageLoader thumbnail path.
 */
package com.telnevia.apptvghbanty.tv.movies;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Poster cards for catalog titles. Every card has the same size in dp, fixed at construction; a
 * click reports the card's item.
 */
public final class MediaPosterAdapter extends RecyclerView.Adapter<MediaPosterAdapter.PosterViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(MediaItem item);
    }

    private final List<MediaItem> items = new ArrayList<>();
    private final OnItemClickListener listener;
    private final int cardWidthDp;
    private final int cardHeightDp;

    /**
     * The default size is 160 x 234 dp, the card width the grid screens space their columns for;
     * otherwise cards are compact, 120 x 176 dp, with the same ratio.
     */
    public MediaPosterAdapter(OnItemClickListener listener, boolean defaultCardSize) {
        this(listener, defaultCardSize ? 160 : 120, defaultCardSize ? 234 : 176);
    }

    public MediaPosterAdapter(OnItemClickListener listener, int cardWidthDp, int cardHeightDp) {
        this.listener = listener;
        this.cardWidthDp = cardWidthDp;
        this.cardHeightDp = cardHeightDp;
    }

    public void submitList(List<MediaItem> media) {
        items.clear();
        items.addAll(media);
        // Replacing the whole list gives no diff, so every visible card is rebound.
        notifyDataSetChanged();
    }

    public void appendList(List<MediaItem> media) {
        // Captured before adding, so the insert notice covers only the new items; for example, 20
        // existing plus 20 appended reports positions 20 to 39.
        int start = items.size();
        items.addAll(media);
        notifyItemRangeInserted(start, media.size());
    }

    @NonNull
    @Override
    public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_poster, parent, false);
        float density = parent.getResources().getDisplayMetrics().density;
        // For example, 160 dp at density 2.0 gives a width of 320 px, and 234 dp gives a height of
        // 468 px.
        view.getLayoutParams().width = Math.round(cardWidthDp * density);
        view.getLayoutParams().height = Math.round(cardHeightDp * density);
        return new PosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterViewHolder holder, int position) {
        MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.itemView.setContentDescription(item.getTitle());
        // An item without a poster path loads nothing and leaves the card's own background.
        RemoteImageLoader.getInstance().loadThumbnail(item.getPosterPath().isEmpty()
                ? "" : TmdbClient.POSTER_BASE_URL + item.getPosterPath(), holder.poster);
        // The lambda captures this position's item, so rebinding a recycled card replaces the
        // listener with one for the new item.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(item));
        holder.itemView.setOnFocusChangeListener((view, focused) -> {
            // Cancelling first lets a quick focus change start from the current scale, so the new
            // animation does not wait for the running one.
            view.animate().cancel();
            // A focused card grows to 106% and lifts by 12 px of elevation over 120 ms; losing
            // focus reverses both.
            view.animate()
                    .scaleX(focused ? 1.06f : 1f)
                    .scaleY(focused ? 1.06f : 1f)
                    .translationZ(focused ? 12f : 0f)
                    .setDuration(120L)
                    .start();
        });
    }

    @Override
    public void onViewRecycled(@NonNull PosterViewHolder holder) {
        // Stops a pending download so a late result cannot land on a card that now shows another
        // title; the lines after it reset any scale and elevation a focus animation left behind.
        RemoteImageLoader.getInstance().cancel(holder.poster);
        holder.itemView.animate().cancel();
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        holder.itemView.setTranslationZ(0f);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class PosterViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;

        PosterViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.media_poster_image);
            title = itemView.findViewById(R.id.media_poster_title);
        }
    }
}
