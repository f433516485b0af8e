package com.telnevia.apptvghbanty.backend;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public final class UpdateLinkLauncher {
    private UpdateLinkLauncher() {}

    private static final String AMAZON_APP_PATH = "/gp/mas/dl/android";

    /**
     * Returns false for a null context or a blank URL without trying any intent.
     */
    public static boolean open(Context context, String configuredUrl) {
        if (context == null
                || configuredUrl == null || configuredUrl.trim().isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(configuredUrl.trim());
        String packageName = context.getPackageName();
        if (!targetsPackage(uri, packageName)) return tryOpen(context, uri);

        Uri amazonApp = new Uri.Builder()
                .scheme("amzn")
                .authority("apps")
                .appendPath("android")
                .appendQueryParameter("p", packageName)
                .appendQueryParameter("intent", "app_update")
                .build();
        if (tryOpen(context, amazonApp)) return true;

        Uri amazonWeb = "https".equalsIgnoreCase(uri.getScheme())
                ? uri
                : new Uri.Builder()
                .scheme("https")
                .authority("www.amazon.com")
                .path(AMAZON_APP_PATH)
                .appendQueryParameter("p", packageName)
                .build();
        return tryOpen(context, amazonWeb);
    }

    /**
     * Android's getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs,
     * which is reported here as not targeting the package.
     */
    static boolean targetsPackage(Uri uri, String currentPackage) {
        if (!isAmazonAppstoreLink(uri) || currentPackage == null) return false;
        try {
            return currentPackage.equals(uri.getQueryParameter("p"));
        } catch (UnsupportedOperationException ignored) {
            return false;
        }
    }

    private static boolean isAmazonAppstoreLink(Uri uri) {
        String scheme = uri.getScheme();
        if ("amzn".equalsIgnoreCase(scheme)) {
            return "apps".equalsIgnoreCase(uri.getHost())
                    && "/android".equalsIgnoreCase(uri.getPath());
        }
        if (!"https".equalsIgnoreCase(scheme)
                || !AMAZON_APP_PATH.equalsIgnoreCase(uri.getPath())) {
            return false;
        }
        String host = uri.getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.US);
        if (host.startsWith("www.")) host = host.substring(4);
        return host.equals("amazon.com")
                || host.matches("amazon\\.[a-z]{2,3}(\\.[a-z]{2})?");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts, which cannot start an activity
     * without it. Returns false when no app handles the intent or the start is refused.
     */
    private static boolean tryOpen(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException ignored) {
            return false;
        }
    }
}
