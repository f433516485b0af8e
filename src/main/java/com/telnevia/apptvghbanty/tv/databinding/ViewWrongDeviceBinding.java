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

import com.telnevia.apptvghbanty.tv.R;

/**
 * Binding for view_wrong_device, the wrong-device screen that activity_splash includes as
 * R.id.wrong_device_content.
 */
public final class ViewWrongDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView wrongDeviceMessage;

  @NonNull
  public final TextView wrongDeviceTitle;

  private ViewWrongDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView wrongDeviceMessage, @NonNull TextView wrongDeviceTitle) {
    this.rootView = rootView;
    this.wrongDeviceMessage = wrongDeviceMessage;
    this.wrongDeviceTitle = wrongDeviceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWrongDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWrongDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent only supplies LayoutParams. Attaching is
    // done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_wrong_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWrongDeviceBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error path with its id.
    int id;
    missingId: {
      id = R.id.wrong_device_message;
      TextView wrongDeviceMessage = ViewBindings.findChildViewById(rootView, id);
      if (wrongDeviceMessage == null) {
        break missingId;
      }

      id = R.id.wrong_device_title;
      TextView wrongDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (wrongDeviceTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ViewWrongDeviceBinding((LinearLayout) rootView, wrongDeviceMessage,
          wrongDeviceTitle);
    }
    // Reached only through a break, so id holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
