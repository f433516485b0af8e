/*
 * Maps each adapter position to one key. Positions 0 to 35 are the letters and digits, and 36 to
 * 39 are the actions, in the order of ACTIONS. getSpanSize gives the grid's span lookup the
 * widths: 1 for a character, 3 for an action. Each click reports its action and text to the single
 * KeyListener passed in.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The search screen's on-screen keyboard for a 6-column grid: a-z and 0-9 fill six rows, then
 * space, delete, clear and submit take half a row each.
 */
public final class TvKeyboardAdapter extends RecyclerView.Adapter<TvKeyboardAdapter.KeyViewHolder> {
    public enum Action { CHARACTER, SPACE, DELETE, CLEAR, SUBMIT }

    public interface KeyListener {
        void onKey(Action action, String value);
    }

    /**
     * 36 characters, which make six full rows of six columns.
     */
    private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Parallel to ACTION_LABELS: the same index gives an action and its label.
     */
    private static final Action[] ACTIONS = {Action.SPACE, Action.DELETE, Action.CLEAR, Action.SUBMIT};
    private static final int[] ACTION_LABELS = {R.string.keyboard_space, R.string.keyboard_delete,
            R.string.keyboard_clear, R.string.keyboard_submit};
    /**
     * Half of a six-column row, so the four actions fill exactly two rows.
     */
    private static final int ACTION_SPAN = 3;

    private final Context context;
    private final KeyListener listener;

    public TvKeyboardAdapter(Context context, KeyListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Meant for a GridLayoutManager span lookup; the widths add up only with six columns.
     */
    public int getSpanSize(int position) {
        return position < CHARACTERS.length() ? 1 : ACTION_SPAN;
    }

    @NonNull
    @Override
    public KeyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KeyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_tv_keyboard_key, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull KeyViewHolder holder, int position) {
        // The key layout's root view must be a TextView, or this cast fails.
        TextView key = (TextView) holder.itemView;
        if (position < CHARACTERS.length()) {
            // For example, position 0 gives "a" and position 35 gives "9".
            String character = String.valueOf(CHARACTERS.charAt(position));
            key.setText(character);
            key.setOnClickListener(view -> listener.onKey(Action.CHARACTER, character));
            return;
        }
        // Position 36 gives index 0 (space), and 39 gives index 3 (submit).
        int index = position - CHARACTERS.length();
        Action action = ACTIONS[index];
        key.setText(ACTION_LABELS[index]);
        // Only space carries text; the other actions act on the query itself.
        key.setOnClickListener(view -> listener.onKey(action, action == Action.SPACE ? " " : ""));
    }

    @Override
    public int getItemCount() {
        // 36 + 4 = 40 keys, which is also the number of entries the layout must fit.
        return CHARACTERS.length() + ACTIONS.length;
    }

    static final class KeyViewHolder extends RecyclerView.ViewHolder {
        KeyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
