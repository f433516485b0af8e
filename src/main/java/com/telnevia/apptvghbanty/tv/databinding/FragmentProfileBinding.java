package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnevia.apptvghbanty.tv.R;

/**
 * Binds R.layout.fragment_profile, the Settings screen. The layout root is the scroll view
 * itself, so profileScroll and getRoot() are the same view.
 */
public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView profileContentDisclaimer;

  @NonNull
  public final TextView profileLanguage;

  @NonNull
  public final TextView profileMyList;

  @NonNull
  public final ScrollView profileScroll;

  private FragmentProfileBinding(@NonNull ScrollView rootView,
      @NonNull TextView profileContentDisclaimer, @NonNull TextView profileLanguage,
      @NonNull TextView profileMyList, @NonNull ScrollView profileScroll) {
    this.rootView = rootView;
    this.profileContentDisclaimer = profileContentDisclaimer;
    this.profileLanguage = profileLanguage;
    this.profileMyList = profileMyList;
    this.profileScroll = profileScroll;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent only supplies LayoutParams. Attaching is
    // done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error path with its id.
    int id;
    missingId: {
      id = R.id.profile_content_disclaimer;
      TextView profileContentDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (profileContentDisclaimer == null) {
        break missingId;
      }

      id = R.id.profile_language;
      TextView profileLanguage = ViewBindings.findChildViewById(rootView, id);
      if (profileLanguage == null) {
        break missingId;
      }

      id = R.id.profile_my_list;
      TextView profileMyList = ViewBindings.findChildViewById(rootView, id);
      if (profileMyList == null) {
        break missingId;
      }

      // R.id.profile_scroll is the root's own id, and findChildViewById searches only below
      // the root, so the root itself is taken.
      ScrollView profileScroll = (ScrollView) rootView;

      return new FragmentProfileBinding((ScrollView) rootView, profileContentDisclaimer,
          profileLanguage, profileMyList, profileScroll);
    }
    // Reached only through a break, so id holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
