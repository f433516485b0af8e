/*
 * Static WebView hardening and URL filtering helpers with no shared state. configure and
 * configureExtractor refuse new windows, geolocation, file choosing and downloads.
 * injectPopupGuard and stopMedia run fixed scripts in the page. The shouldBlock methods decide per
 * URL whether a request or navigation is refused, and the extractor variant adds its own rules on
 * top of shouldBlockResource.
 */
package com.telnevia.apptvghbanty.playback;

import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public final class WebViewAdBlocker {
    /**
     * A window flag makes it run once per page. It replaces window.open with a no-op, and in the
     * capture phase it cancels clicks on links that open new tabs, leave the origin or use a
     * non-http scheme. It also strips target attributes present at injection time.
     */
    private static final String POPUP_GUARD_SCRIPT =
            "(function(){"
                    + "if(window.__voltraPopupGuard)return;"
                    + "window.__voltraPopupGuard=true;"
                    + "try{window.open=function(){return null;};}catch(e){}"
                    + "document.addEventListener('click',function(event){"
                    + "try{var target=event.target;var anchor=target&&target.closest?target.closest('a[href]'):null;"
                    + "if(!anchor)return;var raw=anchor.getAttribute('href')||'';"
                    + "var url=new URL(raw,location.href);var external=url.origin!==location.origin;"
                    + "var unsafe=!/^https?:$/i.test(url.protocol);"
                    + "if(anchor.target==='_blank'||external||unsafe){event.preventDefault();event.stopImmediatePropagation();}"
                    + "}catch(e){}},true);"
                    + "document.querySelectorAll('a[target]').forEach(function(anchor){anchor.removeAttribute('target');});"
                    + "})();";
    /**
     * Mutes every media element now and on each DOM change, with its own window flag so repeated
     * injection does not stack observers.
     */
    private static final String MEDIA_MUTE_SCRIPT =
            "(function(){"
                            + "if(window.__voltraMediaMute)return;"
                            + "window.__voltraMediaMute=true;"
                            + "function mute(){try{document.querySelectorAll('video,audio').forEach(function(media){"
                            + "media.muted=true;media.defaultMuted=true;media.volume=0;});}catch(e){}}"
                            + "mute();try{new MutationObserver(mute).observe(document.documentElement||document,"
                            + "{childList:true,subtree:true});}catch(e){}"
                            + "})();";
    /**
     * One-shot with no guard: pauses each element, removes its src, and load() then resets it so
     * it stops fetching.
     */
    private static final String MEDIA_STOP_SCRIPT =
            "(function(){"
                            + "try{document.querySelectorAll('video,audio').forEach(function(media){"
                            + "media.muted=true;media.volume=0;media.pause();media.removeAttribute('src');"
                            + "media.load();});}catch(e){}"
                            + "})();";

    /**
     * Matched as substrings of the decoded, lowercased URL, so short entries like "ads." or
     * "onclick" block any URL containing them; "uploads.example" matches "ads.".
     */
    private static final String[] BLOCKED_MARKERS = {
            "bolsterate.net",
            "exposestrat.com",
            "onandasmilee.com",
            "doubleclick.net",
            "googlesyndication.com",
            "googleadservices.com",
            "adnxs.com",
            "amazon-adsystem.com",
            "scorecardresearch.com",
            "quantserve.com",
            "popads.net",
            "popcash.net",
            "propellerads",
            "exoclick",
            "juicyads",
            "trafficjunky",
            "adsterra",
            "hilltopads",
            "clickadu",
            "pushground",
            "monetag",
            "taboola",
            "outbrain",
            "mgid.com",
            "onclick",
            "popunder",
            "adserver",
            "adserv",
            "analytics",
            "google-analytics.com",
            "googletagmanager.com",
            "hotjar.com",
            "clarity.ms",
            "segment.io",
            "mixpanel.com",
            "amplitude.com",
            "sentry.io",
            "newrelic.com",
            "matomo",
            "facebook.com/tr",
            "/ads/",
            "ads."
    };
    /**
     * Checked with hasExtension, so an entry only counts when it ends the URL or is followed by
     * '?', '#' or '&'.
     */
    private static final String[] EXTRACTOR_BLOCKED_EXTENSIONS = {
            ".gif", ".png", ".jpg", ".jpeg", ".webp", ".avif", ".bmp", ".ico", ".svg",
            ".woff", ".woff2", ".ttf", ".otf", ".eot",
            ".mp3", ".m4a", ".aac", ".flac", ".ogg",
            ".ts", ".m4s", ".cmfv", ".cmfa"
    };

    private WebViewAdBlocker() {
    }

    public static void configure(@Nullable WebView webView) {
        if (webView == null) return;
        WebSettings settings = webView.getSettings();
        // Together with onCreateWindow returning false, pages cannot open new windows.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // The safe browsing setting exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(
                    WebView view,
                    boolean dialog,
                    boolean userGesture,
                    Message resultMsg
            ) {
                return false;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(
                    String origin,
                    GeolocationPermissions.Callback callback
            ) {
                // Denies every request and asks not to retain the answer.
                if (callback != null) callback.invoke(origin, false, false);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView view,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams
            ) {
                // Passing null cancels the chooser, and returning true tells WebView this callback
                // handled it, so no file is ever picked.
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                return true;
            }
        });
        // An empty listener makes download links do nothing.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
        });
    }

    /**
     * Hidden scraper configuration: no images and no geolocation.
     */
    public static void configureExtractor(@Nullable WebView webView) {
        // configure does its own null check; the check below guards the extra settings.
        configure(webView);
        if (webView == null) return;
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(false);
        settings.setBlockNetworkImage(true);
        settings.setGeolocationEnabled(false);
    }

    public static void injectPopupGuard(@Nullable WebView webView) {
        if (webView == null) return;
        // Both scripts are idempotent through their window flags, so calling this after every page
        // load is harmless.
        webView.evaluateJavascript(POPUP_GUARD_SCRIPT, null);
        webView.evaluateJavascript(MEDIA_MUTE_SCRIPT, null);
    }

    public static void stopMedia(@Nullable WebView webView) {
        if (webView == null) return;
        // Stops page media, pauses the view, halts the current load and then blanks the page; any
        // RuntimeException along the way is ignored.
        try {
            webView.evaluateJavascript(MEDIA_STOP_SCRIPT, null);
            webView.onPause();
            webView.stopLoading();
            webView.loadUrl("about:blank");
        } catch (RuntimeException ignored) {
            // Best effort.
        }
    }

    public static boolean shouldBlockResource(@Nullable String url) {
        // Empty URLs are allowed here; decoding first lets percent-encoded markers still match,
        // and a GIF is blocked regardless of host.
        if (TextUtils.isEmpty(url)) return false;
        String decoded = Uri.decode(url);
        String lower = decoded.toLowerCase(Locale.ROOT);
        if (hasExtension(lower, ".gif")) return true;
        for (String marker : BLOCKED_MARKERS) {
            if (lower.contains(marker)) return true;
        }
        return false;
    }

    /** Resource gate for hidden source scrapers. */
    public static boolean shouldBlockExtractorResource(@Nullable String url) {
        if (shouldBlockResource(url)) return true;
        // Unlike shouldBlockResource, an empty URL is refused for extractors.
        if (TextUtils.isEmpty(url)) return true;
        String lower = Uri.decode(url).toLowerCase(Locale.ROOT);
        for (String extension : EXTRACTOR_BLOCKED_EXTENSIONS) {
            if (hasExtension(lower, extension)) return true;
        }
        // Example: ".../chunklist_w1.m3u8" passes, while ".../media_chunk5" or any URL containing
        // "beacon" is blocked.
        return lower.contains("/segment")
                || lower.contains("/seg-")
                // A chunklist playlist (".../chunklist_w1.m3u8") is a manifest, not a segment.
                || (lower.contains("chunk") && !hasExtension(lower, ".m3u8"))
                || lower.contains("/frag(")
                || lower.contains("audio-only")
                || lower.contains("audio_only")
                || lower.contains("pixel.gif")
                || lower.contains("tracking-pixel")
                || lower.contains("beacon")
                || lower.contains("telemetry");
    }

    public static boolean shouldBlockNavigation(@Nullable String url) {
        // Empty or marker-matching URLs are refused, and so is any scheme other than http or
        // https, such as "intent:" or "javascript:".
        if (TextUtils.isEmpty(url) || shouldBlockResource(url)) return true;
        String scheme = Uri.parse(url).getScheme();
        return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    public static boolean hasDifferentHost(@Nullable String first, @Nullable String second) {
        // Returns false when either host is missing, so only a visible difference is reported;
        // hosts must match exactly, so a subdomain counts as different.
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) return false;
        String firstHost = Uri.parse(first).getHost();
        String secondHost = Uri.parse(second).getHost();
        return !TextUtils.isEmpty(firstHost)
                && !TextUtils.isEmpty(secondHost)
                && !firstHost.equalsIgnoreCase(secondHost);
    }

    @NonNull
    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8", null);
    }

    /**
     * Example: ".gif" in "a.gif?w=1" is true, but in "a.gif.html" it is false.
     */
    private static boolean hasExtension(@NonNull String value, @NonNull String extension) {
        int index = value.indexOf(extension);
        if (index < 0) return false;
        int end = index + extension.length();
        return end == value.length()
                || value.charAt(end) == '?'
                || value.charAt(end) == '#'
                || value.charAt(end) == '&';
    }
}
