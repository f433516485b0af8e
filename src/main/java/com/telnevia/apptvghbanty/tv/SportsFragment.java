package com.telnevia.apptvghbanty.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.backend.StartupDataManager;

import java.util.List;

/**
 * Sports tab: the sport sections laid out as ScoresHomeActivity lays them out, with the remote
 * banner as the first item of the same list.
 */
public final class SportsFragment extends Fragment {

    /** Null between onDestroyView and the next onCreateView; the refresh callback checks it. */
    private RecyclerView list;
    private View empty;
    private RemoteBannerAdapter bannerAdapter;
    private ScoresSportAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sports, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        list = view.findViewById(R.id.sports_list);
        empty = view.findViewById(R.id.sports_empty);
        bannerAdapter = new RemoteBannerAdapter(requireContext(), "sports_top");
        adapter = new ScoresSportAdapter(section -> startActivity(
                ScoresCategoryActivity.createIntent(requireContext(), section.name)));
        list.setAdapter(new ConcatAdapter(bannerAdapter, adapter));
        list.setItemAnimator(null);

        StartupDataManager manager = new StartupDataManager(requireContext());
        showSports(manager.sportSections());
        manager.refresh((updated, changed) -> {
            // The view may have been destroyed, e.g. by a tab switch, before the refresh finished.
            if (list == null) return;
            showSports(updated.sportSections());
        });
    }

    private void showSports(List<StartupDataManager.SportSection> sections) {
        // As in ScoresHomeActivity, the layout manager changes before the items do.
        int style = ScoresHomeActivity.presentationStyle(sections);
        configurePresentation(style);
        adapter.submitList(sections, style);
        boolean none = adapter.getItemCount() == 0;
        list.setVisibility(none ? View.GONE : View.VISIBLE);
        empty.setVisibility(none ? View.VISIBLE : View.GONE);
    }

    // The layout managers and paddings of ScoresHomeActivity.configurePresentation.
    private void configurePresentation(int style) {
        RecyclerView.LayoutManager manager;
        int spacing;
        if (style == 2) {
            int columns = Math.max(2, Math.min(4, (screenWidthDp() - 104) / 230));
            GridLayoutManager grid = new GridLayoutManager(requireContext(), columns,
                    RecyclerView.VERTICAL, false);
            // The banner takes a whole row above the tiles.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position) {
                    return position < bannerAdapter.getItemCount() ? columns : 1;
                }
            });
            manager = grid;
            spacing = 28;
        } else if (style == 3) {
            manager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
            spacing = 34;
        } else if (style == 4) {
            manager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
            spacing = centeredPadding(250);
        } else if (style == 5) {
            manager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
            spacing = 30;
        } else {
            manager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
            spacing = centeredPadding(214);
        }
        list.setLayoutManager(manager);
        int horizontalPadding = style == 3 ? 120 : style == 2 ? 52 : style == 5 ? 82 : 54;
        list.setPadding(dp(horizontalPadding), dp(spacing), dp(horizontalPadding), dp(spacing));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int screenWidthDp() {
        return Math.round(getResources().getDisplayMetrics().widthPixels
                / getResources().getDisplayMetrics().density);
    }

    private int centeredPadding(int itemHeightDp) {
        int screenHeightDp = Math.round(getResources().getDisplayMetrics().heightPixels
                / getResources().getDisplayMetrics().density);
        return Math.max(24, (screenHeightDp - itemHeightDp) / 2);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter recycles the holders, which cancels their image loads.
        list.setAdapter(null);
        list = null;
        empty = null;
        bannerAdapter = null;
        adapter = null;
        super.onDestroyView();
    }
}
