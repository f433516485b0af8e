/*
 * Binds the remote banner item layout, a FrameLayout root holding one ImageView. Both inflate
 * overloads end in bind, which looks up that single child and either returns a binding holding it
 * or throws with the child's resource name.
 */
package com.telnevia.apptvghbanty.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnevia.apptvghbanty.tv.R;

public final class ItemRemoteBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView remoteBanner;

  private ItemRemoteBannerBinding(@NonNull FrameLayout rootView, @NonNull ImageView remoteBanner) {
    this.rootView = rootView;
    this.remoteBanner = remoteBanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself, which bind needs, while a
    // non-null parent still supplies the root's layout params; attaching is left to the addView
    // below.
    View root = inflater.inflate(R.layout.item_remote_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteBannerBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error path with its id.
    int id;
    missingId: {
      id = R.id.remote_banner;
      ImageView remoteBanner = ViewBindings.findChildViewById(rootView, id);
      if (remoteBanner == null) {
        break missingId;
      }

      // The root must be a FrameLayout, otherwise this cast throws ClassCastException.
      return new ItemRemoteBannerBinding((FrameLayout) rootView, remoteBanner);
    }
    // Reached only when remote_banner is absent; the message then ends with a resource name of the
    // form package:id/remote_banner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
