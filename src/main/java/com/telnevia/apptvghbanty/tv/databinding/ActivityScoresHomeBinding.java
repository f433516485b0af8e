package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnevia.apptvghbanty.tv.R;

/**
 * Binding for activity_scores_home: the sport list and its empty state.
 */
public final class ActivityScoresHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView scoresEmpty;

  @NonNull
  public final RecyclerView scoresSportList;

  private ActivityScoresHomeBinding(@NonNull FrameLayout rootView, @NonNull TextView scoresEmpty,
      @NonNull RecyclerView scoresSportList) {
    this.rootView = rootView;
    this.scoresEmpty = scoresEmpty;
    this.scoresSportList = scoresSportList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScoresHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScoresHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent only supplies LayoutParams. Attaching is
    // done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_scores_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScoresHomeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error path with its id.
    int id;
    missingId: {
      id = R.id.scores_empty;
      TextView scoresEmpty = ViewBindings.findChildViewById(rootView, id);
      if (scoresEmpty == null) {
        break missingId;
      }

      id = R.id.scores_sport_list;
      RecyclerView scoresSportList = ViewBindings.findChildViewById(rootView, id);
      if (scoresSportList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout.
      return new ActivityScoresHomeBinding((FrameLayout) rootView, scoresEmpty, scoresSportList);
    }
    // Reached only through a break, so id holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
