/*
 * Binds the second sport tile style, a MaterialCardView root with an image and a name label. It
 * uses the same ids and lookup order as the first style, and only the inflated layout differs.
 * bind returns a binding only once both lookups succeed and throws for the first missing one.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.telnevia.apptvghbanty.tv.R;

public final class ItemScoresSportStyle2Binding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView scoresSportImage;

  @NonNull
  public final TextView scoresSportName;

  /**
   * Private, so each instance comes from bind after both views pass their null checks.
   */
  private ItemScoresSportStyle2Binding(@NonNull MaterialCardView rootView,
      @NonNull ImageView scoresSportImage, @NonNull TextView scoresSportName) {
    this.rootView = rootView;
    this.scoresSportImage = scoresSportImage;
    this.scoresSportName = scoresSportName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScoresSportStyle2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScoresSportStyle2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the layout root; the parent, if given, only shapes its
    // layout params.
    View root = inflater.inflate(R.layout.item_scores_sport_style_2, parent, false);
    // Added before bind runs, so a bind failure leaves the root already in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScoresSportStyle2Binding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error path with its id.
    int id;
    missingId: {
      id = R.id.scores_sport_image;
      ImageView scoresSportImage = ViewBindings.findChildViewById(rootView, id);
      if (scoresSportImage == null) {
        break missingId;
      }

      id = R.id.scores_sport_name;
      TextView scoresSportName = ViewBindings.findChildViewById(rootView, id);
      if (scoresSportName == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView makes this cast throw ClassCastException.
      return new ItemScoresSportStyle2Binding((MaterialCardView) rootView, scoresSportImage,
          scoresSportName);
    }
    // For example, if scores_sport_image is missing, the first check breaks out, and the message
    // ends with package:id/scores_sport_image even when the name view is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
