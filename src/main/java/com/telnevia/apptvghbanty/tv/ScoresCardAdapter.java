/*
 * Shows sport match cards in one of five layouts chosen by a card style. submitList clamps the
 * style, keeps only non-null scores that have some content and rebinds everything. Every position
 * reports the style as its view type, so onCreateViewHolder inflates the matching layout. Binding
 * fills names and time with TBD fallbacks, hides a blank league or stadium, loads both logos and
 * adds a focus zoom, while recycling cancels the loads and resets the animated state.
 */
package com.telnevia.apptvghbanty.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.backend.StartupDataManager;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import java.util.ArrayList;
import java.util.List;

final class ScoresCardAdapter extends RecyclerView.Adapter<ScoresCardAdapter.ScoreViewHolder> {

    static final class ScoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up by id, so each of the five card layouts needs all seven views; binding uses
         * them without null checks.
         */
        final ImageView team1Logo;
        final ImageView team2Logo;
        final TextView team1Name;
        final TextView team2Name;
        final TextView league;
        final TextView time;
        final TextView stadium;

        ScoreViewHolder(View itemView) {
            super(itemView);
            team1Logo = itemView.findViewById(R.id.score_team_1_logo);
            team2Logo = itemView.findViewById(R.id.score_team_2_logo);
            team1Name = itemView.findViewById(R.id.score_team_1_name);
            team2Name = itemView.findViewById(R.id.score_team_2_name);
            league = itemView.findViewById(R.id.score_league);
            time = itemView.findViewById(R.id.score_time);
            stadium = itemView.findViewById(R.id.score_stadium);
        }
    }

    private final List<StartupDataManager.SportScore> items = new ArrayList<>();
    private int presentationStyle = 1;

    void submitList(List<StartupDataManager.SportScore> scores, int cardStyle) {
        // Out-of-range styles fall back to 1, e.g. 0 or 7 give 1 while 3 stays 3.
        presentationStyle = cardStyle < 1 || cardStyle > 5 ? 1 : cardStyle;
        items.clear();
        if (scores != null) {
            for (StartupDataManager.SportScore score : scores) {
                // hasContent calls isEmpty on every field, so this filter expects the score's
                // strings to be non-null.
                if (score != null && hasContent(score)) items.add(score);
            }
        }
        // A full refresh is needed because a style change alters the view type of every position.
        notifyDataSetChanged();
    }

    @Override public int getItemViewType(int position) {
        // One type for all positions, so after a style change RecyclerView inflates the new layout
        // instead of reusing holders of the old one.
        return presentationStyle;
    }

    @Override public ScoreViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutForStyle(viewType), parent, false);
        return new ScoreViewHolder(view);
    }

    @Override public void onBindViewHolder(ScoreViewHolder holder, int position) {
        final StartupDataManager.SportScore score = items.get(position);
        holder.team1Name.setText(nonEmpty(score.team1Name,
                holder.itemView.getContext().getString(R.string.scores_team_tbd)));
        holder.team2Name.setText(nonEmpty(score.team2Name,
                holder.itemView.getContext().getString(R.string.scores_team_tbd)));
        holder.time.setText(nonEmpty(score.time,
                holder.itemView.getContext().getString(R.string.scores_time_tbd)));
        bindOptional(holder.league, score.league);
        bindOptional(holder.stadium, score.stadium);
        // Built from the text as shown, so a missing name reads as the TBD placeholder.
        holder.itemView.setContentDescription(holder.itemView.getContext().getString(
                R.string.scores_match_description, holder.team1Name.getText(),
                holder.team2Name.getText()));

        final RemoteImageLoader images = RemoteImageLoader.getInstance();
        images.loadThumbnail(score.team1Logo, holder.team1Logo, R.drawable.bg_score_team_placeholder);
        images.loadThumbnail(score.team2Logo, holder.team2Logo, R.drawable.bg_score_team_placeholder);

        // Replaced on every bind. A focused card grows to 102.5% and rises 10 px in z over 110 ms,
        // and losing focus returns it to scale 1 and z 0.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            view.animate().cancel();
            view.animate()
                    .scaleX(hasFocus ? 1.025f : 1f)
                    .scaleY(hasFocus ? 1.025f : 1f)
                    .translationZ(hasFocus ? 10f : 0f)
                    .setDuration(110)
                    .start();
        });
    }

    @Override public void onViewRecycled(ScoreViewHolder holder) {
        final RemoteImageLoader images = RemoteImageLoader.getInstance();
        images.cancel(holder.team1Logo);
        images.cancel(holder.team2Logo);
        // A recycled card may be mid-animation or still zoomed, so its scale and z are reset
        // before reuse.
        holder.itemView.animate().cancel();
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        holder.itemView.setTranslationZ(0f);
        super.onViewRecycled(holder);
    }

    @Override public int getItemCount() { return items.size(); }

    private static boolean hasContent(StartupDataManager.SportScore score) {
        // True when any of the seven fields is non-empty; a name of only spaces still counts here,
        // and binding then shows the TBD text for it.
        return !score.team1Name.isEmpty() || !score.team2Name.isEmpty()
                || !score.team1Logo.isEmpty() || !score.team2Logo.isEmpty()
                || !score.league.isEmpty() || !score.time.isEmpty() || !score.stadium.isEmpty();
    }

    private static String nonEmpty(String value, String fallback) {
        // Trims the value, e.g. " Lions " becomes "Lions", and uses the fallback when it is null
        // or only whitespace.
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private static void bindOptional(TextView view, String value) {
        final boolean visible = value != null && !value.trim().isEmpty();
        // Text is cleared when hidden so no earlier card's value stays in a reused view.
        view.setText(visible ? value.trim() : "");
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static int layoutForStyle(int cardStyle) {
        switch (cardStyle) {
            case 2: return R.layout.item_score_card_style_2;
            case 3: return R.layout.item_score_card_style_3;
            case 4: return R.layout.item_score_card_style_4;
            case 5: return R.layout.item_score_card_style_5;
            case 1:
            default: return R.layout.item_score_card_style_1;
        }
    }
}
