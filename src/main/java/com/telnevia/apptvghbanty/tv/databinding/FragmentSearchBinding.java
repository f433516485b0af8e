package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.telnevia.apptvghbanty.tv.R;
import com.telnevia.apptvghbanty.ui.VoltraLoadingView;

/**
 * Holds typed references to the views of R.layout.fragment_search. Each one is looked up once
 * in bind, so no field is ever null after construction.
 */
public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final VoltraLoadingView searchProgress;

  @NonNull
  public final RecyclerView searchResults;

  @NonNull
  public final TextView searchStatus;

  @NonNull
  public final TabLayout searchTabs;

  @NonNull
  public final TextView searchTitle;

  private FragmentSearchBinding(@NonNull LinearLayout rootView, @NonNull EditText searchInput,
      @NonNull VoltraLoadingView searchProgress, @NonNull RecyclerView searchResults,
      @NonNull TextView searchStatus, @NonNull TabLayout searchTabs,
      @NonNull TextView searchTitle) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.searchProgress = searchProgress;
    this.searchResults = searchResults;
    this.searchStatus = searchStatus;
    this.searchTabs = searchTabs;
    this.searchTitle = searchTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Fragments pass their container here with attachToParent false; the fragment manager
    // attaches the returned root itself.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_progress;
      VoltraLoadingView searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.search_results;
      RecyclerView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.search_status;
      TextView searchStatus = ViewBindings.findChildViewById(rootView, id);
      if (searchStatus == null) {
        break missingId;
      }

      id = R.id.search_tabs;
      TabLayout searchTabs = ViewBindings.findChildViewById(rootView, id);
      if (searchTabs == null) {
        break missingId;
      }

      id = R.id.search_title;
      TextView searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      // The cast expects the layout's root element to be a LinearLayout.
      return new FragmentSearchBinding((LinearLayout) rootView, searchInput, searchProgress,
          searchResults, searchStatus, searchTabs, searchTitle);
    }
    // Reached only through a break, so id holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
