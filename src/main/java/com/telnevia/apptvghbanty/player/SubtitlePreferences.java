/*
 * Stores one default subtitle language in a private SharedPreferences file, limited to a fixed
 * list of codes or OFF. Reads and writes both pass through normalize, so a null, unknown or
 * differently formatted value is saved and returned as its lowercase code or as OFF.
 */
package com.telnevia.apptvghbanty.player;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class SubtitlePreferences {
    public static final String OFF = "off";
    /**
     * The only codes normalize accepts; anything else becomes OFF.
     */
    public static final List<String> LANGUAGE_CODES = Collections.unmodifiableList(
            Arrays.asList("en", "ar", "fr", "es", "pt", "de", "it", "hi", "id")
    );

    private static final String PREFERENCES_NAME = "voltra_subtitle_preferences";
    private static final String KEY_DEFAULT_LANGUAGE = "default_subtitle_language";

    private SubtitlePreferences() {
    }

    public static String getDefaultLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE
        );
        // An unset preference reads as OFF.
        return normalize(preferences.getString(KEY_DEFAULT_LANGUAGE, OFF));
    }

    public static void setDefaultLanguage(Context context, String languageCode) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_DEFAULT_LANGUAGE, normalize(languageCode))
                .apply();
    }

    /**
     * An unknown code counts as disabled, since it normalizes to OFF.
     */
    public static boolean isEnabled(String languageCode) {
        return !OFF.equals(normalize(languageCode));
    }

    // Unknown or missing codes fall back to OFF.
    private static String normalize(String languageCode) {
        // Example: " EN " becomes "en" and is kept, while "en-US" is not in the list and becomes
        // OFF.
        String normalized = languageCode == null
                ? ""
                : languageCode.toLowerCase(Locale.ROOT).trim();
        return LANGUAGE_CODES.contains(normalized) ? normalized : OFF;
    }
}
