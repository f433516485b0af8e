package com.telnevia.apptvghbanty.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.backend.StartupDataManager;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import java.util.List;

/** Home tab: remote banner, search and sports entries, and a quick row of sport sections. */
public final class HomeFragment extends Fragment {

    /** Null between onDestroyView and the next onCreateView; the refresh callback checks it. */
    private RecyclerView quickSports;
    private ScoresSportAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RemoteBannerController.bind(requireContext(), view, "home_top");
        view.findViewById(R.id.home_search).setOnClickListener(v ->
                ((HomeActivity) requireActivity()).openSearch());
        view.findViewById(R.id.home_all_sports).setOnClickListener(v ->
                ((HomeActivity) requireActivity()).openDestination(R.id.nav_sports));

        quickSports = view.findViewById(R.id.home_quick_sports);
        quickSports.setLayoutManager(
                new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        quickSports.setItemAnimator(null);
        adapter = new ScoresSportAdapter(section -> startActivity(
                ScoresCategoryActivity.createIntent(requireContext(), section.name)));
        quickSports.setAdapter(adapter);

        StartupDataManager manager = new StartupDataManager(requireContext());
        showSports(manager.sportSections());
        manager.refresh((updated, changed) -> {
            // The view may have been destroyed, e.g. by a tab switch, before the refresh finished.
            if (quickSports == null) return;
            showSports(updated.sportSections());
        });
    }

    private void showSports(List<StartupDataManager.SportSection> sections) {
        adapter.submitList(sections, 1);
        // An empty row is hidden, so D-pad right from the Home tab cannot focus it.
        quickSports.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter recycles the holders, which cancels their image loads.
        quickSports.setAdapter(null);
        RemoteImageLoader.getInstance().cancel(getView().findViewById(R.id.remote_banner));
        quickSports = null;
        adapter = null;
        super.onDestroyView();
    }
}
