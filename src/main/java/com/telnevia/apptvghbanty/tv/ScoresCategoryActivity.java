/*
 * Shows the match cards for one sport section, chosen by the name passed in the intent extra; on
 * non-television devices it restarts the app at SplashActivity instead. It renders the sections
 * StartupDataManager already holds, then renders again when its refresh calls back. showSection
 * sets title and image, swaps the layout manager only when the style changes, submits the scores
 * and moves focus to the first card or to the back button.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Context;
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
import com.telnevia.apptvghbanty.tv.databinding.ActivityScoresCategoryBinding;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import java.util.List;

public final class ScoresCategoryActivity extends AppCompatActivity {
    private static final String EXTRA_SPORT_NAME = "scores_sport_name";

    private ActivityScoresCategoryBinding binding;
    private ScoresCardAdapter adapter;
    private String sportName;
    /**
     * Starts at 0, which no style uses, so the first showSection always configures the list.
     */
    private int shownStyle;

    public static Intent createIntent(Context context, String sportName) {
        return new Intent(context, ScoresCategoryActivity.class)
                .putExtra(EXTRA_SPORT_NAME, sportName);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (!DeviceClassDetector.isTelevision(this)) {
            startActivity(new Intent(this, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            // Returning here leaves binding null, which onDestroy checks before touching views.
            return;
        }
        binding = ActivityScoresCategoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        sportName = getIntent().getStringExtra(EXTRA_SPORT_NAME);
        // An empty name keeps the equals check in findSection and the title fallback free of null.
        if (sportName == null) sportName = "";

        binding.scoresCategoryBack.setOnClickListener(view -> finish());
        adapter = new ScoresCardAdapter();
        binding.scoresCardList.setAdapter(adapter);
        binding.scoresCardList.setItemAnimator(null);

        StartupDataManager startupDataManager = new StartupDataManager(this);
        showSection(findSection(startupDataManager.sportSections()));
        startupDataManager.refresh((updatedManager, success) -> {
            // The callback may land after the screen is closing; its success flag is not checked,
            // so the updated manager's sections are shown either way.
            if (binding == null || isFinishing() || isDestroyed()) return;
            showSection(findSection(updatedManager.sportSections()));
        });
    }

    private StartupDataManager.SportSection findSection(
            List<StartupDataManager.SportSection> sections) {
        if (sections == null) return null;
        for (StartupDataManager.SportSection section : sections) {
            // Exact, case-sensitive match on the name; the first matching section wins and no
            // match gives null.
            if (section != null && sportName.equals(section.name)) return section;
        }
        return null;
    }

    private void showSection(StartupDataManager.SportSection section) {
        // Falls back to the requested name when no section matched or its name is empty.
        final String title = section == null || section.name.isEmpty() ? sportName : section.name;
        binding.scoresCategoryName.setText(title);
        binding.scoresCategoryImage.setContentDescription(title);
        RemoteImageLoader.getInstance().loadThumbnail(section == null ? "" : section.imageUrl,
                binding.scoresCategoryImage, R.drawable.bg_score_team_placeholder);

        final int style = section == null ? 1 : normalizeStyle(section.cardStyle);
        // An unchanged style keeps the layout manager, so a refresh leaves scroll and focus alone.
        if (style != shownStyle) configurePresentation(style);
        shownStyle = style;
        adapter.submitList(section == null ? null : section.scores, style);
        final boolean empty = adapter.getItemCount() == 0;
        binding.scoresCardList.setVisibility(empty ? View.GONE : View.VISIBLE);
        binding.scoresCategoryEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            // Posted so the list has laid out its first child; skipped when the list already holds
            // focus, so a refresh does not pull focus off a card.
            binding.scoresCardList.post(() -> {
                if (binding != null && !binding.scoresCardList.hasFocus()) {
                    View first = binding.scoresCardList.getLayoutManager().findViewByPosition(0);
                    if (first != null) first.requestFocus();
                }
            });
        } else {
            // With no cards, focus goes to the back button so the D-pad has a target.
            binding.scoresCategoryBack.requestFocus();
        }
    }

    private void configurePresentation(int style) {
        RecyclerView.LayoutManager layoutManager;
        int horizontal = 48;
        int vertical = 20;
        switch (style) {
            case 2:
                layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                vertical = 56;
                break;
            case 3:
                // Two or three columns of about 390 dp after 96 dp of padding, e.g. 960 dp gives
                // 864/390 = 2, 1280 dp gives 3, and 1920 dp gives 4 clamped to 3.
                int columns = Math.max(2, Math.min(3, (screenWidthDp() - 96) / 390));
                layoutManager = new GridLayoutManager(this, columns, RecyclerView.VERTICAL, false);
                vertical = 18;
                break;
            case 4:
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                horizontal = 82;
                vertical = 18;
                break;
            case 5:
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                horizontal = 92;
                vertical = 22;
                break;
            case 1:
            default:
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                horizontal = 76;
                break;
        }
        binding.scoresCardList.setLayoutManager(layoutManager);
        binding.scoresCardList.setPadding(dp(horizontal), dp(vertical), dp(horizontal), dp(vertical));
    }

    private int dp(int value) {
        // Converts dp to pixels, e.g. 48 dp at density 2.0 gives 96 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int screenWidthDp() {
        // Screen width in dp, e.g. 1920 px at density 2.0 gives 960 dp.
        return Math.round(getResources().getDisplayMetrics().widthPixels
                / getResources().getDisplayMetrics().density);
    }

    @Override protected void onDestroy() {
        if (binding != null) {
            RemoteImageLoader.getInstance().cancel(binding.scoresCategoryImage);
            // Detaching the adapter recycles the shown cards, whose onViewRecycled cancels their
            // logo loads.
            binding.scoresCardList.setAdapter(null);
        }
        adapter = null;
        binding = null;
        super.onDestroy();
    }

    /**
     * Same 1 to 5 clamp as ScoresCardAdapter, so both agree on the style.
     */
    private static int normalizeStyle(int style) {
        if (style >= 1 && style <= 5) {
            return style;
        }
        return 1;
    }
}
