/*
 * Gives each secondary app process its own WebView data directory, since from API 28 several
 * processes cannot share one. It must run before that process creates any WebView.
 */
package com.telnevia.apptvghbanty.playback;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

public final class WebViewProcessInitializer {
    private WebViewProcessInitializer() {
    }

    public static void initialize(@NonNull Application application) {
        // Application.getProcessName exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        String processName = Application.getProcessName();
        String packageName = application.getPackageName();
        // The main process keeps the default directory.
        if (TextUtils.isEmpty(processName) || packageName.equals(processName)) return;
        String prefix = packageName + ":";
        // Example: "pkg:player" yields "player"; other names have ':', '/' and '\' replaced by
        // '_', and an empty result falls back to "secondary".
        String suffix = processName.startsWith(prefix)
                ? processName.substring(prefix.length())
                : processName.replace(':', '_').replace('/', '_').replace('\\', '_');
        WebView.setDataDirectorySuffix(TextUtils.isEmpty(suffix) ? "secondary" : suffix);
    }
}
