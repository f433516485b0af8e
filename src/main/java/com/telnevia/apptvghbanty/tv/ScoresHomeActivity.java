/*
 * Shows a TV screen of sport sections from StartupDataManager in one of five layout styles, where
 * the style is read from the first section with a non-blank name. onCreate sends non-TV devices to
 * SplashActivity and stops there. Otherwise it binds the list and renders the sections the manager
 * already holds, then renders again whenever refresh reports an update. Every render goes through
 * showSports, which swaps the layout manager only when the style changes, hands the list to
 * ScoresSportAdapter, toggles the empty view and puts focus on the first card. Clicking a card
 * opens ScoresCategoryActivity for that sport's name.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.backend.DeviceClassDetector;
import com.telnevia.apptvghbanty.backend.StartupDataManager;
import com.telnevia.apptvghbanty.tv.databinding.ActivityScoresHomeBinding;

import java.util.List;

public final class ScoresHomeActivity extends AppCompatActivity {
    private ActivityScoresHomeBinding binding;
    private ScoresSportAdapter adapter;
    /**
     * Starts at 0, which presentationStyle never returns, so the first showSports call always
     * installs a layout manager.
     */
    private int shownStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity belongs to the TV build.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // CLEAR_TASK replaces this task with SplashActivity; the early return leaves binding null,
        // which is why onDestroy checks it.
        if (!DeviceClassDetector.isTelevision(this)) {
            startActivity(new Intent(this, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }

        binding = ActivityScoresHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Only the section's name is passed on to ScoresCategoryActivity.
        adapter = new ScoresSportAdapter(section -> startActivity(
                ScoresCategoryActivity.createIntent(this, section.name)));
        binding.scoresSportList.setAdapter(adapter);

        // Item change animations are disabled for the sport list.
        binding.scoresSportList.setItemAnimator(null);

        StartupDataManager manager = new StartupDataManager(this);
        showSports(manager.sportSections());
        // The callback can arrive after the activity is finishing or destroyed, so the guard keeps
        // it away from a cleared binding; the changed flag is ignored and every update re-renders.
        manager.refresh((updated, changed) -> {
            if (binding == null || isFinishing() || isDestroyed()) return;
            showSports(updated.sportSections());
        });
    }

    private void showSports(List<StartupDataManager.SportSection> sections) {
        // The layout manager must be set for the new style before submitList. Otherwise the items
        // of the new view type would be laid out by the old manager. An unchanged style keeps the
        // manager, so a refresh leaves scroll and focus where they are.
        int style = presentationStyle(sections);
        if (style != shownStyle) configurePresentation(binding.scoresSportList, style);
        shownStyle = style;
        adapter.submitList(sections, style);
        // The count comes from the adapter, not from sections, because submitList drops null and
        // blank-named entries; a list holding only blank names shows the empty view.
        boolean empty = adapter.getItemCount() == 0;
        binding.scoresSportList.setVisibility(empty ? View.GONE : View.VISIBLE);
        binding.scoresEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Posted so it runs after layout, since findViewByPosition returns null until position 0
        // is laid out; skipped when the list already has focus, so a refresh does not pull the
        // user back to the first card.
        if (!empty) binding.scoresSportList.post(() -> {
            if (binding != null && !binding.scoresSportList.hasFocus()) {
                View first = binding.scoresSportList.getLayoutManager().findViewByPosition(0);
                if (first != null) first.requestFocus();
            }
        });
    }

    /**
     * Takes sportStyle from the first non-null section with a non-blank name and maps anything
     * outside 1..5 to 1; for example [null, style 3] gives 3, [blank, style 7] gives 1 and an
     * empty or null list gives 1.
     */
    static int presentationStyle(List<StartupDataManager.SportSection> sections) {
        if (sections == null) return 1;
        for (StartupDataManager.SportSection section : sections) {
            if (section != null && !section.name.trim().isEmpty()) {
                return section.sportStyle >= 1 && section.sportStyle <= 5 ? section.sportStyle : 1;
            }
        }
        return 1;
    }

    static void configurePresentation(RecyclerView list, int style) {
        RecyclerView.LayoutManager manager;
        int spacing;
        if (style == 2) {
            // Columns are the screen width less 104dp, divided by 230dp and clamped to 2..4: a
            // 960dp screen gives 856/230 = 3 and a 1280dp screen gives 5, clamped to 4.
            int columns = Math.max(2, Math.min(4, (screenWidthDp(list) - 104) / 230));
            manager = new GridLayoutManager(list.getContext(), columns, RecyclerView.VERTICAL, false);
            spacing = 28;
        } else if (style == 3) {
            manager = new LinearLayoutManager(list.getContext(), RecyclerView.VERTICAL, false);
            spacing = 34;
        } else if (style == 4) {
            manager = new LinearLayoutManager(list.getContext(), RecyclerView.HORIZONTAL, false);
            // Horizontal rows get vertical padding that centres a 250dp-tall item; on a 540dp-high
            // screen that is (540 - 250) / 2 = 145dp.
            spacing = centeredPadding(list, 250);
        } else if (style == 5) {
            manager = new LinearLayoutManager(list.getContext(), RecyclerView.VERTICAL, false);
            spacing = 30;
        } else {
            manager = new LinearLayoutManager(list.getContext(), RecyclerView.HORIZONTAL, false);
            // Styles 1 and any unknown value use a horizontal row centred around a 214dp item
            // height, e.g. (540 - 214) / 2 = 163dp.
            spacing = centeredPadding(list, 214);
        }
        list.setLayoutManager(manager);
        // Side padding is 120dp for style 3, 52dp for style 2, 82dp for style 5 and 54dp for
        // styles 1 and 4; spacing becomes the top and bottom padding.
        int horizontalPadding = style == 3 ? 120 : style == 2 ? 52 : style == 5 ? 82 : 54;
        list.setPadding(dp(list, horizontalPadding), dp(list, spacing),
                dp(list, horizontalPadding), dp(list, spacing));
    }

    private static int dp(View view, int value) {
        // Rounds dp to pixels, e.g. 54dp at density 2.0 becomes 108px.
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    private static int screenWidthDp(View view) {
        return Math.round(view.getResources().getDisplayMetrics().widthPixels
                / view.getResources().getDisplayMetrics().density);
    }

    private static int centeredPadding(View view, int itemHeightDp) {
        int screenHeightDp = Math.round(view.getResources().getDisplayMetrics().heightPixels
                / view.getResources().getDisplayMetrics().density);
        // Never less than 24dp, so an item taller than the screen still gets some top and bottom
        // padding.
        return Math.max(24, (screenHeightDp - itemHeightDp) / 2);
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter from the list before the binding and adapter references are
        // cleared.
        if (binding != null) binding.scoresSportList.setAdapter(null);
        adapter = null;
        binding = null;
        super.onDestroy();
    }
}
