/*
 * Binds the splash screen's layout to typed fields, two of which are nested bindings for included
 * sub-layouts rather than views. inflate reads the layout and passes its root to bind. bind finds
 * a LinearLayout and an ImageView, then two container views. Each container is handed to its own
 * binding class before the next lookup. The first missing id ends the chain and is reported in a
 * NullPointerException.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnevia.apptvghbanty.tv.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout splashContent;

  @NonNull
  public final ImageView splashLogo;

  /**
   * Holds a nested binding, not a view; the included layout's views are reached through its
   * fields.
   */
  @NonNull
  public final ViewUpdateBinding updateContent;

  @NonNull
  public final ViewWrongDeviceBinding wrongDeviceContent;

  private ActivitySplashBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout splashContent, @NonNull ImageView splashLogo,
      @NonNull ViewUpdateBinding updateContent,
      @NonNull ViewWrongDeviceBinding wrongDeviceContent) {
    this.rootView = rootView;
    this.splashContent = splashContent;
    this.splashLogo = splashLogo;
    this.updateContent = updateContent;
    this.wrongDeviceContent = wrongDeviceContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and its layout_* attributes unresolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false, so the layout root comes back rather than the parent,
    // and attachment happens only in the branch below.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.splash_content;
      LinearLayout splashContent = ViewBindings.findChildViewById(rootView, id);
      if (splashContent == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.update_content;
      // Looked up as a plain View because only the nested bind needs its concrete type.
      View updateContent = ViewBindings.findChildViewById(rootView, id);
      if (updateContent == null) {
        break missingId;
      }
      // This runs before wrong_device_content is looked up, so a failure inside the nested bind
      // happens earlier than a missing wrong_device_content would be reported.
      ViewUpdateBinding binding_updateContent = ViewUpdateBinding.bind(updateContent);

      id = R.id.wrong_device_content;
      View wrongDeviceContent = ViewBindings.findChildViewById(rootView, id);
      if (wrongDeviceContent == null) {
        break missingId;
      }
      // Same pattern as update_content: the container is found here, and its inner views are
      // resolved by the nested binding class.
      ViewWrongDeviceBinding binding_wrongDeviceContent = ViewWrongDeviceBinding.bind(wrongDeviceContent);

      // The root is cast to FrameLayout only after all four lookups succeed, so a root of another
      // type fails here with ClassCastException.
      return new ActivitySplashBinding((FrameLayout) rootView, splashContent, splashLogo,
          binding_updateContent, binding_wrongDeviceContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
