package com.telnevia.apptvghbanty.shared;

import android.content.Context;

import com.telnevia.apptvghbanty.tv.R;

/**
 * Fills the {app_name} placeholder in user-facing text with R.string.app_name, so the name is
 * kept in one place.
 */
public final class AppNameText {

    private static final String PLACEHOLDER = "{app_name}";

    private AppNameText() {
    }

    public static String format(Context context, int resId) {
        return resolve(context, context.getString(resId));
    }

    /** A null text gives an empty string. */
    public static String resolve(Context context, String text) {
        if (text == null) return "";
        return text.replace(PLACEHOLDER, context.getString(R.string.app_name));
    }
}
