package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnevia.apptvghbanty.tv.R;

/**
 * Binds R.layout.activity_scores_category: the header of one sport, its score cards and the
 * empty state. Every field is non-null, because bind throws rather than return a partial
 * binding.
 */
public final class ActivityScoresCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton scoresCategoryBack;

  @NonNull
  public final TextView scoresCategoryEmpty;

  @NonNull
  public final ImageView scoresCategoryImage;

  @NonNull
  public final TextView scoresCategoryName;

  @NonNull
  public final RecyclerView scoresCardList;

  private ActivityScoresCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton scoresCategoryBack, @NonNull TextView scoresCategoryEmpty,
      @NonNull ImageView scoresCategoryImage, @NonNull TextView scoresCategoryName,
      @NonNull RecyclerView scoresCardList) {
    this.rootView = rootView;
    this.scoresCategoryBack = scoresCategoryBack;
    this.scoresCategoryEmpty = scoresCategoryEmpty;
    this.scoresCategoryImage = scoresCategoryImage;
    this.scoresCategoryName = scoresCategoryName;
    this.scoresCardList = scoresCardList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScoresCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScoresCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent only supplies LayoutParams. Attaching is
    // done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_scores_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScoresCategoryBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error path with its id.
    int id;
    missingId: {
      id = R.id.scores_category_back;
      AppCompatImageButton scoresCategoryBack = ViewBindings.findChildViewById(rootView, id);
      if (scoresCategoryBack == null) {
        break missingId;
      }

      id = R.id.scores_category_empty;
      TextView scoresCategoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (scoresCategoryEmpty == null) {
        break missingId;
      }

      id = R.id.scores_category_image;
      ImageView scoresCategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (scoresCategoryImage == null) {
        break missingId;
      }

      id = R.id.scores_category_name;
      TextView scoresCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (scoresCategoryName == null) {
        break missingId;
      }

      id = R.id.scores_card_list;
      RecyclerView scoresCardList = ViewBindings.findChildViewById(rootView, id);
      if (scoresCardList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityScoresCategoryBinding((LinearLayout) rootView, scoresCategoryBack,
          scoresCategoryEmpty, scoresCategoryImage, scoresCategoryName, scoresCardList);
    }
    // Reached only through a break, so id holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
