/*
 * Shows saved titles as rows in a RecyclerView. submitList replaces the whole list, and
 * onBindViewHolder fills the poster, the title and a year-and-rating line from detailsLine. A
 * click hands the row's item to the listener. Poster loads go through RemoteImageLoader and are
 * cancelled when a row is recycled.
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
import java.util.Locale;

/** One row per saved title: poster thumbnail, title, and release year with rating. */
public final class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.RowViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(MediaItem item);
    }

    private final List<MediaItem> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public MyListAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void submitList(List<MediaItem> media) {
        items.clear();
        items.addAll(media);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.details.setText(detailsLine(item));
        holder.itemView.setContentDescription(item.getTitle());
        // An empty poster path passes "", so the loader clears the image and does not leave a
        // previous title's poster showing.
        RemoteImageLoader.getInstance().loadThumbnail(item.getPosterPath().isEmpty()
                ? "" : TmdbClient.POSTER_BASE_URL + item.getPosterPath(), holder.poster);
        holder.itemView.setOnClickListener(view -> listener.onItemClick(item));
    }

    @Override
    public void onViewRecycled(@NonNull RowViewHolder holder) {
        // The loader sets a result only while the request is still the view's entry, and cancel
        // removes that entry, so a slow download cannot fill a reused row.
        RemoteImageLoader.getInstance().cancel(holder.poster);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * For example "2019 • 7.8". The year is the first four characters of the release date; a
     * missing date or a rating of 0 is left out.
     */
    private static String detailsLine(MediaItem item) {
        // A date such as "2019-05-01" yields "2019"; a date shorter than four characters gives no
        // year.
        String year = item.getReleaseDate().length() >= 4 ? item.getReleaseDate().substring(0, 4) : "";
        // Formatted with the device locale, so 7.76 shows as "7.8" or "7,8"; negative ratings are
        // dropped just like 0.
        String rating = item.getVoteAverage() > 0
                ? String.format(Locale.getDefault(), "%.1f", item.getVoteAverage()) : "";
        // With only one part present no separator is added: year 2019 with rating 0 gives "2019",
        // no date with 6.5 gives "6.5", and neither gives "".
        return year.isEmpty() || rating.isEmpty() ? year + rating : year + " • " + rating;
    }

    static final class RowViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;
        final TextView details;

        RowViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.my_list_item_poster);
            title = itemView.findViewById(R.id.my_list_item_title);
            details = itemView.findViewById(R.id.my_list_item_details);
        }
    }
}
