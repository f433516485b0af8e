/*
 * Binds the search screen's layout, whose root is a FrameLayout, to typed final fields so callers
 * reach its seven child views without their own lookups. Both inflate overloads read the layout
 * and pass its root to bind. bind looks up each child by id in a fixed order and builds the holder
 * only when all seven are found. The first id that cannot be found ends the lookup, and its
 * resource name is reported in a NullPointerException.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnevia.apptvghbanty.tv.R;
import com.telnevia.apptvghbanty.ui.VoltraLoadingView;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton searchBack;

  @NonNull
  public final WebView searchExtractorWeb;

  @NonNull
  public final RecyclerView searchKeyboard;

  @NonNull
  public final VoltraLoadingView searchProgress;

  @NonNull
  public final TextView searchQuery;

  @NonNull
  public final RecyclerView searchResults;

  @NonNull
  public final TextView searchStatus;

  /**
   * Private, so instances come only from bind, after every view has been checked for null.
   */
  private ActivitySearchBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton searchBack, @NonNull WebView searchExtractorWeb,
      @NonNull RecyclerView searchKeyboard, @NonNull VoltraLoadingView searchProgress,
      @NonNull TextView searchQuery, @NonNull RecyclerView searchResults,
      @NonNull TextView searchStatus) {
    this.rootView = rootView;
    this.searchBack = searchBack;
    this.searchExtractorWeb = searchExtractorWeb;
    this.searchKeyboard = searchKeyboard;
    this.searchProgress = searchProgress;
    this.searchQuery = searchQuery;
    this.searchResults = searchResults;
    this.searchStatus = searchStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_* attributes are not resolved against any
    // container, and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the inflater returns the layout root rather than the parent. The
    // parent still supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Every failed check breaks out of this labelled block, skipping the constructor and falling
    // through to the throw with id still set.
    missingId: {
      id = R.id.search_back;
      // findChildViewById searches all descendants of the root, and its generic return type means
      // a view of the wrong class fails this assignment with ClassCastException instead of
      // returning null.
      AppCompatImageButton searchBack = ViewBindings.findChildViewById(rootView, id);
      if (searchBack == null) {
        break missingId;
      }

      id = R.id.search_extractor_web;
      WebView searchExtractorWeb = ViewBindings.findChildViewById(rootView, id);
      if (searchExtractorWeb == null) {
        break missingId;
      }

      id = R.id.search_keyboard;
      RecyclerView searchKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (searchKeyboard == null) {
        break missingId;
      }

      id = R.id.search_progress;
      VoltraLoadingView searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.search_query;
      // For example, if search_query is absent, the four views found before it are discarded and
      // id holds R.id.search_query when the break runs.
      TextView searchQuery = ViewBindings.findChildViewById(rootView, id);
      if (searchQuery == null) {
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

      return new ActivitySearchBinding((FrameLayout) rootView, searchBack, searchExtractorWeb,
          searchKeyboard, searchProgress, searchQuery, searchResults, searchStatus);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message names
    // the layout's view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
