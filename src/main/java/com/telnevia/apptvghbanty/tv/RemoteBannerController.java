/*
 * Fills the remote_banner ImageView in a screen with the placement for an id, resolved with
 * premium off and the device's default country. It hides the view when no placement resolves;
 * otherwise it loads the image, sets the description and wires an ACTION_VIEW click only when an
 * action URL exists.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.telnevia.apptvghbanty.backend.RemoteConfigManager;
import com.telnevia.apptvghbanty.shared.AppNameText;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import java.util.Locale;

final class RemoteBannerController {
    private RemoteBannerController() {}

    static void bind(Context context, View screen, String placementId) {
        final ImageView banner = screen.findViewById(R.id.remote_banner);
        // Screens without a banner view are left untouched.
        if (banner == null) return;
        // Hidden first, so the view stays hidden unless a placement is found.
        banner.setVisibility(View.GONE);
        bindResolved(context, banner, placementId, false, Locale.getDefault().getCountry());
    }

    private static void bindResolved(Context context, ImageView banner, String placementId,
                                     boolean premium, String countryCode) {
        final RemoteConfigManager.BannerPlacement placement =
                new RemoteConfigManager(context).banner(placementId, premium, countryCode);
        if (placement == null) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        RemoteImageLoader.getInstance().load(placement.imageUrl, banner);
        banner.setContentDescription(placement.title.isEmpty()
                ? AppNameText.format(context, R.string.remote_promotion_content_description)
                : placement.title);

        if (!placement.actionUrl.isEmpty()) {
            banner.setOnClickListener(view -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(placement.actionUrl))));
            // Clickable needs no call here, since setting a click listener already makes the view
            // clickable.
            banner.setFocusable(true);
        } else {
            // No action: the banner is not interactive.
            banner.setOnClickListener(null);
            banner.setClickable(false);
            banner.setFocusable(false);
        }
    }
}
