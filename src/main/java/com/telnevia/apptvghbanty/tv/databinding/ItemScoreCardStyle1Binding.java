/*
 * Wraps the score card layout, whose root is a MaterialCardView, and holds references to seven
 * child views: league, stadium and time labels plus a logo and a name for each of two teams. Both
 * inflate overloads build the tree and pass it to bind, which looks up every id in a fixed order
 * and either returns a fully populated binding or throws, so a binding never holds a partial set
 * of views.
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

public final class ItemScoreCardStyle1Binding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView scoreLeague;

  @NonNull
  public final TextView scoreStadium;

  @NonNull
  public final ImageView scoreTeam1Logo;

  @NonNull
  public final TextView scoreTeam1Name;

  @NonNull
  public final ImageView scoreTeam2Logo;

  @NonNull
  public final TextView scoreTeam2Name;

  @NonNull
  public final TextView scoreTime;

  /**
   * Private, so bind is the only way to get an instance; it stores views that bind has already
   * checked for null.
   */
  private ItemScoreCardStyle1Binding(@NonNull MaterialCardView rootView,
      @NonNull TextView scoreLeague, @NonNull TextView scoreStadium,
      @NonNull ImageView scoreTeam1Logo, @NonNull TextView scoreTeam1Name,
      @NonNull ImageView scoreTeam2Logo, @NonNull TextView scoreTeam2Name,
      @NonNull TextView scoreTime) {
    this.rootView = rootView;
    this.scoreLeague = scoreLeague;
    this.scoreStadium = scoreStadium;
    this.scoreTeam1Logo = scoreTeam1Logo;
    this.scoreTeam1Name = scoreTeam1Name;
    this.scoreTeam2Logo = scoreTeam2Logo;
    this.scoreTeam2Name = scoreTeam2Name;
    this.scoreTime = scoreTime;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScoreCardStyle1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScoreCardStyle1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the layout root rather than the parent; a non-null parent
    // still supplies the root's layout params.
    View root = inflater.inflate(R.layout.item_score_card_style_1, parent, false);
    // The view is added before bind runs, so if bind then throws for a missing child, the root is
    // already inside the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScoreCardStyle1Binding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error path with its id.
    int id;
    // id is declared outside the block so the error path after it can read the last id that was
    // tried.
    missingId: {
      id = R.id.score_league;
      TextView scoreLeague = ViewBindings.findChildViewById(rootView, id);
      if (scoreLeague == null) {
        break missingId;
      }

      id = R.id.score_stadium;
      TextView scoreStadium = ViewBindings.findChildViewById(rootView, id);
      if (scoreStadium == null) {
        break missingId;
      }

      id = R.id.score_team_1_logo;
      ImageView scoreTeam1Logo = ViewBindings.findChildViewById(rootView, id);
      if (scoreTeam1Logo == null) {
        break missingId;
      }

      id = R.id.score_team_1_name;
      TextView scoreTeam1Name = ViewBindings.findChildViewById(rootView, id);
      if (scoreTeam1Name == null) {
        break missingId;
      }

      id = R.id.score_team_2_logo;
      ImageView scoreTeam2Logo = ViewBindings.findChildViewById(rootView, id);
      if (scoreTeam2Logo == null) {
        break missingId;
      }

      id = R.id.score_team_2_name;
      TextView scoreTeam2Name = ViewBindings.findChildViewById(rootView, id);
      if (scoreTeam2Name == null) {
        break missingId;
      }

      id = R.id.score_time;
      TextView scoreTime = ViewBindings.findChildViewById(rootView, id);
      if (scoreTime == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, otherwise this cast throws ClassCastException.
      return new ItemScoreCardStyle1Binding((MaterialCardView) rootView, scoreLeague, scoreStadium,
          scoreTeam1Logo, scoreTeam1Name, scoreTeam2Logo, scoreTeam2Name, scoreTime);
    }
    // Reached only by a break; for example, if the first six views exist but score_time does not,
    // id still holds R.id.score_time and the message ends with package:id/score_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
