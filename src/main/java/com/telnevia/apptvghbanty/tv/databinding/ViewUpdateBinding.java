/*
 * Binds the view_update layout. The inflate overloads build the view tree and pass its root to
 * bind, and bind can also take a root that is already inflated. bind looks up nine child views by
 * id in a fixed order and stops at the first one that is missing. The found views and the root go
 * to the private constructor, and each is stored in a final field. Callers then read the public
 * fields directly and never get a partial binding.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnevia.apptvghbanty.tv.R;

/**
 * Binding for view_update, the update screen that activity_splash includes as
 * R.id.update_content. ActivitySplashBinding passes it the included root, which the include
 * tag gives that id.
 */
public final class ViewUpdateBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot(), which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView updateChangelog;

  @NonNull
  public final TextView updateChangelogLabel;

  @NonNull
  public final TextView updateEyebrow;

  /**
   * The two buttons are typed as MaterialButton. findChildViewById returns whatever type the
   * assignment asks for, so a view of another class under this id fails with ClassCastException at
   * the assignment in bind.
   */
  @NonNull
  public final MaterialButton updateInstallButton;

  @NonNull
  public final MaterialButton updateLaterButton;

  @NonNull
  public final TextView updateMessage;

  @NonNull
  public final TextView updateStatus;

  @NonNull
  public final TextView updateTitle;

  @NonNull
  public final TextView updateVersion;

  /**
   * Only bind calls this constructor, so every instance holds all nine views from one root.
   */
  private ViewUpdateBinding(@NonNull LinearLayout rootView, @NonNull TextView updateChangelog,
      @NonNull TextView updateChangelogLabel, @NonNull TextView updateEyebrow,
      @NonNull MaterialButton updateInstallButton, @NonNull MaterialButton updateLaterButton,
      @NonNull TextView updateMessage, @NonNull TextView updateStatus,
      @NonNull TextView updateTitle, @NonNull TextView updateVersion) {
    this.rootView = rootView;
    this.updateChangelog = updateChangelog;
    this.updateChangelogLabel = updateChangelogLabel;
    this.updateEyebrow = updateEyebrow;
    this.updateInstallButton = updateInstallButton;
    this.updateLaterButton = updateLaterButton;
    this.updateMessage = updateMessage;
    this.updateStatus = updateStatus;
    this.updateTitle = updateTitle;
    this.updateVersion = updateVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This is the same view that was given to bind, so a caller adds it to a parent or sets it as
    // content.
    return rootView;
  }

  @NonNull
  public static ViewUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes have no parent to build LayoutParams from,
    // so the root has none until it is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent only supplies LayoutParams. Attaching is
    // done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_update, parent, false);
    // The root is attached before bind runs, so it stays in the parent even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewUpdateBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error path with its id.
    int id;
    // The labeled block gives all lookups one shared error path. id is assigned before each
    // lookup, so after a break it names the view that was being looked up.
    missingId: {
      id = R.id.update_changelog;
      TextView updateChangelog = ViewBindings.findChildViewById(rootView, id);
      if (updateChangelog == null) {
        break missingId;
      }

      id = R.id.update_changelog_label;
      TextView updateChangelogLabel = ViewBindings.findChildViewById(rootView, id);
      if (updateChangelogLabel == null) {
        break missingId;
      }

      id = R.id.update_eyebrow;
      TextView updateEyebrow = ViewBindings.findChildViewById(rootView, id);
      if (updateEyebrow == null) {
        break missingId;
      }

      // For example, if the first three views are found and update_install_button is not, id holds
      // R.id.update_install_button at the break. The message then ends with that id's full
      // resource name, in the form package:id/update_install_button.
      id = R.id.update_install_button;
      MaterialButton updateInstallButton = ViewBindings.findChildViewById(rootView, id);
      if (updateInstallButton == null) {
        break missingId;
      }

      id = R.id.update_later_button;
      MaterialButton updateLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (updateLaterButton == null) {
        break missingId;
      }

      id = R.id.update_message;
      TextView updateMessage = ViewBindings.findChildViewById(rootView, id);
      if (updateMessage == null) {
        break missingId;
      }

      id = R.id.update_status;
      TextView updateStatus = ViewBindings.findChildViewById(rootView, id);
      if (updateStatus == null) {
        break missingId;
      }

      id = R.id.update_title;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      id = R.id.update_version;
      TextView updateVersion = ViewBindings.findChildViewById(rootView, id);
      if (updateVersion == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ViewUpdateBinding((LinearLayout) rootView, updateChangelog, updateChangelogLabel,
          updateEyebrow, updateInstallButton, updateLaterButton, updateMessage, updateStatus,
          updateTitle, updateVersion);
    }
    // Reached only through a break, so id holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
