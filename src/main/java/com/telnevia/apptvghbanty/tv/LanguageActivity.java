package com.telnevia.apptvghbanty.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

/**
 * Picks the app language. On a first run (started by the splash) the app goes on through
 * SplashActivity; started from Settings it returns there.
 */
public final class LanguageActivity extends AppCompatActivity {

    private static final String EXTRA_FROM_SETTINGS = "from_settings";

    /** The rows, in the order of their language tags. */
    private static final int[] ROWS = {
            R.id.language_english, R.id.language_spanish, R.id.language_portuguese, R.id.language_french};
    private static final String[] TAGS = {"en", "es", "pt", "fr"};

    public static Intent createSettingsIntent(Context context) {
        return new Intent(context, LanguageActivity.class).putExtra(EXTRA_FROM_SETTINGS, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // With no locale stored, English is marked.
        Locale current = AppCompatDelegate.getApplicationLocales().get(0);
        String language = current == null ? "en" : current.getLanguage();
        View marked = findViewById(ROWS[0]);
        for (int index = 0; index < ROWS.length; index++) {
            View row = findViewById(ROWS[index]);
            String tag = TAGS[index];
            if (tag.equals(language)) marked = row;
            row.setOnClickListener(v -> choose(tag));
        }
        marked.setSelected(true);
        marked.requestFocus();
    }

    private void choose(String tag) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag));
        if (!getIntent().getBooleanExtra(EXTRA_FROM_SETTINGS, false)) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        finish();
    }
}
