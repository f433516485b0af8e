package com.telnevia.apptvghbanty.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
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
    private int shownStyle;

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
        // As in ScoresHomeActivity, the layout manager changes before the items do, and only for
        // a new list or a new style.
        int style = ScoresHomeActivity.presentationStyle(sections);
        if (list.getLayoutManager() == null || style != shownStyle) {
            ScoresHomeActivity.configurePresentation(list, style);
        }
        shownStyle = style;
        if (list.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
            // The banner takes a whole row above the tiles.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position) {
                    return position < bannerAdapter.getItemCount() ? grid.getSpanCount() : 1;
                }
            });
        }
        adapter.submitList(sections, style);
        boolean none = adapter.getItemCount() == 0;
        list.setVisibility(none ? View.GONE : View.VISIBLE);
        empty.setVisibility(none ? View.VISIBLE : View.GONE);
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
