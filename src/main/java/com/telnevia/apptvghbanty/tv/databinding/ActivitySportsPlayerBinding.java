/*
 * Binds the sports player screen's layout to typed fields. These are a back button, a title, a web
 * view, a loading container holding a progress view and status text, and an error container with a
 * retry button. Both inflate overloads read the layout and pass its root to bind. bind checks
 * eight ids in a fixed order and builds the holder only if every one is found. Otherwise it
 * reports the first missing id's resource name in a NullPointerException. No state is kept beyond
 * the final view references.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnevia.apptvghbanty.tv.R;
import com.telnevia.apptvghbanty.ui.VoltraLoadingView;

public final class ActivitySportsPlayerBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to FrameLayout, so the layout root must be that
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton sportsPlayerBack;

  @NonNull
  public final LinearLayout sportsPlayerErrorContainer;

  @NonNull
  public final LinearLayout sportsPlayerLoadingContainer;

  @NonNull
  public final VoltraLoadingView sportsPlayerProgress;

  @NonNull
  public final MaterialButton sportsPlayerRetry;

  @NonNull
  public final TextView sportsPlayerStatus;

  @NonNull
  public final TextView sportsPlayerTitle;

  @NonNull
  public final WebView sportsPlayerWeb;

  /**
   * Private and unchecked: it stores the views as given, relying on bind to have rejected nulls.
   */
  private ActivitySportsPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton sportsPlayerBack,
      @NonNull LinearLayout sportsPlayerErrorContainer,
      @NonNull LinearLayout sportsPlayerLoadingContainer,
      @NonNull VoltraLoadingView sportsPlayerProgress, @NonNull MaterialButton sportsPlayerRetry,
      @NonNull TextView sportsPlayerStatus, @NonNull TextView sportsPlayerTitle,
      @NonNull WebView sportsPlayerWeb) {
    this.rootView = rootView;
    this.sportsPlayerBack = sportsPlayerBack;
    this.sportsPlayerErrorContainer = sportsPlayerErrorContainer;
    this.sportsPlayerLoadingContainer = sportsPlayerLoadingContainer;
    this.sportsPlayerProgress = sportsPlayerProgress;
    this.sportsPlayerRetry = sportsPlayerRetry;
    this.sportsPlayerStatus = sportsPlayerStatus;
    this.sportsPlayerTitle = sportsPlayerTitle;
    this.sportsPlayerWeb = sportsPlayerWeb;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySportsPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the view comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySportsPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that the layout root, not the parent, is
    // returned. The parent only lends layout params; adding the root is done explicitly below.
    View root = inflater.inflate(R.layout.activity_sports_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the root was attached, the binding is built from the inflated root itself.
    return bind(root);
  }

  @NonNull
  public static ActivitySportsPlayerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A failed lookup leaves this block through the label, skipping the constructor. The code
    // after the block then reads id to name the missing view.
    missingId: {
      id = R.id.sports_player_back;
      // findChildViewById searches every descendant of the root. Because its result is generic, a
      // view of a different class under this id fails the assignment with ClassCastException
      // rather than giving null.
      AppCompatImageButton sportsPlayerBack = ViewBindings.findChildViewById(rootView, id);
      if (sportsPlayerBack == null) {
        break missingId;
      }

      id = R.id.sports_player_error_container;
      LinearLayout sportsPlayerErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (sportsPlayerErrorContainer == null) {
        break missingId;
      }

      id = R.id.sports_player_loading_container;
      LinearLayout sportsPlayerLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (sportsPlayerLoadingContainer == null) {
        break missingId;
      }

      id = R.id.sports_player_progress;
      VoltraLoadingView sportsPlayerProgress = ViewBindings.findChildViewById(rootView, id);
      if (sportsPlayerProgress == null) {
        break missingId;
      }

      id = R.id.sports_player_retry;
      // Typed as MaterialButton, so the layout entry must be that class or a subclass for the
      // implicit cast to pass.
      MaterialButton sportsPlayerRetry = ViewBindings.findChildViewById(rootView, id);
      if (sportsPlayerRetry == null) {
        break missingId;
      }

      id = R.id.sports_player_status;
      TextView sportsPlayerStatus = ViewBindings.findChildViewById(rootView, id);
      if (sportsPlayerStatus == null) {
        break missingId;
      }

      id = R.id.sports_player_title;
      TextView sportsPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (sportsPlayerTitle == null) {
        break missingId;
      }

      // Checked last, so if both the title and the web view are missing, the exception names
      // sports_player_title.
      id = R.id.sports_player_web;
      WebView sportsPlayerWeb = ViewBindings.findChildViewById(rootView, id);
      if (sportsPlayerWeb == null) {
        break missingId;
      }

      // All eight views are known non-null here, and only now is the root cast to FrameLayout.
      return new ActivitySportsPlayerBinding((FrameLayout) rootView, sportsPlayerBack,
          sportsPlayerErrorContainer, sportsPlayerLoadingContainer, sportsPlayerProgress,
          sportsPlayerRetry, sportsPlayerStatus, sportsPlayerTitle, sportsPlayerWeb);
    }
    // getResourceName gives the full package:type/entry name for the id left from the failed step.
    // For example, if sports_player_retry is absent, the message ends with its
    // id/sports_player_retry entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
