package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.telnevia.apptvghbanty.tv.R;
import com.telnevia.apptvghbanty.ui.VoltraLoadingView;

/**
 * Binding for activity_my_list. Every public field is non-null once built, because bind throws
 * rather than return a partial binding.
 */
public final class ActivityMyListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton myListBack;

  @NonNull
  public final VoltraLoadingView myListProgress;

  @NonNull
  public final RecyclerView myListResults;

  @NonNull
  public final TextView myListStatus;

  @NonNull
  public final TabLayout myListTabs;

  private ActivityMyListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton myListBack, @NonNull VoltraLoadingView myListProgress,
      @NonNull RecyclerView myListResults, @NonNull TextView myListStatus,
      @NonNull TabLayout myListTabs) {
    this.rootView = rootView;
    this.myListBack = myListBack;
    this.myListProgress = myListProgress;
    this.myListResults = myListResults;
    this.myListStatus = myListStatus;
    this.myListTabs = myListTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent only supplies LayoutParams. Attaching is
    // done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_my_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error path with its id.
    int id;
    missingId: {
      id = R.id.my_list_back;
      AppCompatImageButton myListBack = ViewBindings.findChildViewById(rootView, id);
      if (myListBack == null) {
        break missingId;
      }

      id = R.id.my_list_progress;
      VoltraLoadingView myListProgress = ViewBindings.findChildViewById(rootView, id);
      if (myListProgress == null) {
        break missingId;
      }

      id = R.id.my_list_results;
      RecyclerView myListResults = ViewBindings.findChildViewById(rootView, id);
      if (myListResults == null) {
        break missingId;
      }

      id = R.id.my_list_status;
      TextView myListStatus = ViewBindings.findChildViewById(rootView, id);
      if (myListStatus == null) {
        break missingId;
      }

      id = R.id.my_list_tabs;
      TabLayout myListTabs = ViewBindings.findChildViewById(rootView, id);
      if (myListTabs == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityMyListBinding((LinearLayout) rootView, myListBack, myListProgress,
          myListResults, myListStatus, myListTabs);
    }
    // Reached only through a break, so id holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
