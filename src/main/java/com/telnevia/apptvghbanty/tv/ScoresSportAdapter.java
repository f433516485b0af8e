/*
 * RecyclerView adapter that draws sport sections as cards in the style that ScoresHomeActivity
 * picked. submitList filters the sections, clamps the style and redraws everything. Every position
 * reports that style as its view type, so a style change makes onCreateViewHolder inflate the
 * matching item layout. Binding fills in the name and image, wires the click listener and adds a
 * focus zoom; recycling cancels the image load and resets that zoom.
 */
package com.telnevia.apptvghbanty.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.backend.StartupDataManager;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import java.util.ArrayList;
import java.util.List;

final class ScoresSportAdapter extends RecyclerView.Adapter<ScoresSportAdapter.SportViewHolder> {
    interface OnSportClickListener {
        void onSportClicked(StartupDataManager.SportSection section);
    }

    private final List<StartupDataManager.SportSection> items = new ArrayList<>();
    private final OnSportClickListener listener;
    /**
     * 1 matches the fallback layout chosen by layoutForStyle.
     */
    private int presentationStyle = 1;

    ScoresSportAdapter(OnSportClickListener listener) {
        this.listener = listener;
    }

    void submitList(List<StartupDataManager.SportSection> sections, int style) {
        // Same 1..5 clamp as ScoresHomeActivity.presentationStyle, so the item layout and the
        // layout manager agree; 0 or 6 becomes 1.
        presentationStyle = style >= 1 && style <= 5 ? style : 1;
        items.clear();
        if (sections != null) {
            for (StartupDataManager.SportSection section : sections) {
                // Null and blank-named sections are skipped, so positions here can differ from
                // positions in the caller's list.
                if (section != null && !section.name.trim().isEmpty()) items.add(section);
            }
        }
        // A full refresh is needed because every item's view type can change together with the
        // style.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one view type, the style number, which onCreateViewHolder maps back
        // to a layout.
        return presentationStyle;
    }

    @NonNull
    @Override
    public SportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutForStyle(viewType), parent, false);
        return new SportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SportViewHolder holder, int position) {
        StartupDataManager.SportSection item = items.get(position);
        holder.name.setText(item.name);
        holder.image.setContentDescription(item.name);
        RemoteImageLoader.getInstance().loadThumbnail(item.imageUrl, holder.image);
        // The lambda captures the section bound at this moment, so the listener gets that object
        // even if the list is replaced later.
        holder.itemView.setOnClickListener(view -> listener.onSportClicked(item));
        // A focused card grows by 5.5% and rises 12px in translationZ over 120ms; the running
        // animation is cancelled first so quick focus moves do not stack.
        holder.itemView.setOnFocusChangeListener((view, focused) -> {
            view.animate().cancel();
            view.animate()
                    .scaleX(focused ? 1.055f : 1f)
                    .scaleY(focused ? 1.055f : 1f)
                    .translationZ(focused ? 12f : 0f)
                    .setDuration(120L)
                    .start();
        });
    }

    @Override
    public void onViewRecycled(@NonNull SportViewHolder holder) {
        // Cancelling the load stops a late image from landing in a reused view, and the transforms
        // are reset because a reused holder may be rebound while unfocused.
        RemoteImageLoader.getInstance().cancel(holder.image);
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

    private static int layoutForStyle(int style) {
        if (style == 2) return R.layout.item_scores_sport_style_2;
        if (style == 3) return R.layout.item_scores_sport_style_3;
        if (style == 4) return R.layout.item_scores_sport_style_4;
        if (style == 5) return R.layout.item_scores_sport_style_5;
        // Style 1 and any other value share the default layout.
        return R.layout.item_scores_sport_style_1;
    }

    static final class SportViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        SportViewHolder(@NonNull View itemView) {
            super(itemView);
            // Every style layout must contain both of these ids for binding to work.
            image = itemView.findViewById(R.id.scores_sport_image);
            name = itemView.findViewById(R.id.scores_sport_name);
        }
    }
}
