/*
 * Finds a playable media URL for an embed page by loading the page in an off-screen WebView and
 * watching its network requests. extract first cancels any earlier run and bumps a generation
 * counter. If the embed URL already looks like a manifest or whole file, it is reported at once.
 * Otherwise a hidden WebView is attached, the popup guard and a play-clicking script are injected,
 * and the first non-segment stream request is reported through the Callback. A delayed failure
 * posted on the main-looper handler acts as the timeout. finish, fail and cancel share the
 * generation, callback and webView fields, so only the current run can deliver a result, once,
 * before its WebView is torn down.
 */
package com.telnevia.apptvghbanty.playback;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReferenceWebViewExtractor {
    private static final String TAG = "ReferenceWebExtractor";
    /**
     * Applied in configureSettings so the embed sees a mobile browser user agent instead of the
     * WebView default.
     */
    public static final String USER_AGENT =
            "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/147.0.0.0 Mobile Safari/537.36";
    /**
     * Default limit used by the three-argument extract; the four-argument overload raises any
     * custom value to at least 1000 ms.
     */
    private static final long TIMEOUT_MS = 20_000L;

    /**
     * Click html video players so the embed requests its media manifest.
     */
    private static final String START_PLAYBACK_SCRIPT =
            "(function(){"
                    + "function p(){"
                    + "var s=['video','.vjs-big-play-button','.jw-icon-display',"
                    + "'.plyr__control--overlaid','.play-button','.play-btn',"
                    + "'[class*=\\\"play\\\"]','button[aria-label*=\\\"play\\\" i]',"
                    + "'button[title*=\\\"play\\\" i]'];"
                    + "s.forEach(function(q){document.querySelectorAll(q).forEach(function(e,i){"
                    + "if(i<3){try{e.click();"
                    + "if(e.tagName==='VIDEO'||e.tagName==='AUDIO'){"
                    + "e.muted=true;e.defaultMuted=true;e.volume=0;"
                    + "var r=e.play();if(r)r.catch(function(){});}"
                    + "}catch(x){}}});});}"
                    + "p();setTimeout(p,500);setTimeout(p,1500);setTimeout(p,3000);"
                    + "try{new MutationObserver(p).observe(document.body,{childList:true,subtree:true});}catch(x){}"
                    + "})();";

    /**
     * Matched as substrings anywhere in the lowercased request URL by isAdUrl, so broad entries
     * such as "ads." or "analytics" also hit any host or path containing them; a hit gets an empty
     * response instead of a network fetch.
     */
    private static final String[] AD_MARKERS = {
            "bolsterate.net",
            "exposestrat.com",
            "onandasmilee.com",
            "adcash",
            "doubleclick.net",
            "googlesyndication.com",
            "popads.net",
            "popunder",
            "adserv",
            "tracker",
            "analytics",
            "facebook.com/tr",
            "ads."
    };

    /**
     * At most one of these is invoked per run; a run ended by cancel or a newer extract invokes
     * neither.
     */
    public interface Callback {
        void onExtracted(@NonNull String streamUrl);
        void onFailed(@NonNull Exception e);
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The current run's hidden WebView; destroyWebView nulls it before tearing down, so a repeated
     * teardown finds nothing to do.
     */
    private WebView webView;
    private Callback callback;
    /**
     * Incremented by every extract and cancel; each run captures its value as operation, and late
     * captures or timeouts from an older run fail the equality check and are dropped.
     */
    private int generation;

    public ReferenceWebViewExtractor(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void extract(
            @NonNull String embedUrl,
            @Nullable Map<String, String> headers,
            @NonNull Callback callback
    ) {
        extract(embedUrl, headers, TIMEOUT_MS, callback);
    }

    public void extract(
            @NonNull String embedUrl,
            @Nullable Map<String, String> headers,
            long timeoutMs,
            @NonNull Callback callback
    ) {
        // Discards the previous run's WebView, pending timeout and callback before this run takes
        // over; cancel also increments generation, so the ++ below yields a fresh value.
        cancel();
        this.callback = callback;
        int operation = ++generation;

        // For example "about:blank" or a hostless URL fails at once, and the callback still
        // receives it because operation equals generation.
        if (!isHttpUrl(embedUrl)) {
            fail(operation, new IllegalArgumentException("Invalid WebView URL"));
            return;
        }
        String lowerEmbedUrl = embedUrl.toLowerCase(Locale.US);
        if (isStreamUrl(lowerEmbedUrl) && !isSegmentUrl(lowerEmbedUrl)) {
            finish(operation, embedUrl);
            return;
        }

        WebView view = new WebView(activity);
        webView = view;
        // The WebView is added full size to the activity's root view when that root is a
        // ViewGroup, so it lays out like a real page; the translation below moves it off screen.
        ViewGroup parent = activity.getWindow().getDecorView().getRootView() instanceof ViewGroup
                ? (ViewGroup) activity.getWindow().getDecorView().getRootView()
                : null;
        if (parent != null) {
            parent.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setTranslationX(-9999f);

        configureSettings(view);
        // Set by the first matching request; shouldInterceptRequest runs off the main thread, so
        // compareAndSet lets only one finish be posted even if several manifest requests race.
        AtomicBoolean captured = new AtomicBoolean(false);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView currentView, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                // After capture every request passes through untouched, ad URLs included, because
                // the run is already finishing.
                if (captured.get()) return super.shouldInterceptRequest(currentView, request);
                if (isAdUrl(requestUrl)) return emptyResponse();
                String lower = requestUrl.toLowerCase(Locale.US);
                if (isStreamUrl(lower) && !isSegmentUrl(lower)
                        && captured.compareAndSet(false, true)) {
                    // Delivered on the main thread, where finish checks the generation again in
                    // case the run was cancelled or replaced meanwhile.
                    handler.post(() -> finish(operation, requestUrl));
                }
                return super.shouldInterceptRequest(currentView, request);
            }

            @Override
            public void onReceivedSslError(WebView currentView, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels that load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView currentView, String url) {
                // onPageFinished can fire for each navigation, so injection is skipped once this
                // run is stale or already delivered.
                if (operation != generation || callback == null) return;
                WebViewAdBlocker.injectPopupGuard(currentView);
                currentView.evaluateJavascript(START_PLAYBACK_SCRIPT, null);
            }
        });
        // The caller's headers are copied, so later edits to their map cannot affect this load; a
        // null or empty map uses the plain loadUrl overload.
        Map<String, String> resolvedHeaders = headers == null
                ? Collections.emptyMap()
                : new LinkedHashMap<>(headers);
        if (resolvedHeaders.isEmpty()) view.loadUrl(embedUrl);
        else view.loadUrl(embedUrl, resolvedHeaders);
        // Removed by finish, fail or cancel through removeCallbacksAndMessages; a requested 200
        // ms, for example, becomes 1000 ms.
        handler.postDelayed(
                () -> fail(operation, new IllegalStateException("No media request was found")),
                Math.max(1_000L, timeoutMs)
        );
    }

    /**
     * Ends the current run silently: the callback is dropped without being invoked, all pending
     * posts are removed and the WebView is destroyed; with nothing running it only increments
     * generation.
     */
    public void cancel() {
        generation++;
        callback = null;
        handler.removeCallbacksAndMessages(null);
        destroyWebView();
    }

    /**
     * Autoplay without a user gesture is what lets the play-clicking script's play() calls start
     * media and trigger the manifest request; mixed content lets an https embed fetch an http
     * manifest.
     */
    static void configureSettings(@NonNull WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUserAgentString(USER_AGENT);
    }

    static boolean isAdUrl(@Nullable String url) {
        // A null URL is treated as empty and never matches.
        String lower = url == null ? "" : url.toLowerCase(Locale.US);
        for (String marker : AD_MARKERS) {
            if (lower.contains(marker)) return true;
        }
        return false;
    }

    /** Path-only extension match so hosts containing ".m4v" are ignored. */
    static boolean isStreamUrl(@NonNull String lower) {
        // Callers pass an already lowercased URL. Because && binds tighter than ||, the
        // ".mp4?seg", "chunk" and ".ts" exclusions apply only to the whole-file branch:
        // ".../chunk.m3u8" still matches through ".m3u8", while ".../chunk1.mp4" does not.
        return lower.contains(".m3u8")
                || lower.contains(".mpd")
                || (pathContainsExtension(lower, ".mp4")
                || pathContainsExtension(lower, ".mkv")
                || pathContainsExtension(lower, ".m4v")
                || pathContainsExtension(lower, ".mov")
                || pathContainsExtension(lower, ".webm")
                || pathContainsExtension(lower, ".flv"))
                && !lower.contains(".mp4?seg")
                && !lower.contains("chunk")
                && !lower.contains(".ts");
    }

    /** True when the extension occurs inside the URL path, not authority, query, or fragment. */
    private static boolean pathContainsExtension(
            @Nullable String lower,
            @NonNull String extension
    ) {
        if (lower == null || lower.isEmpty()) return false;

        // Starting the '/' search after "://" skips the scheme's slashes; without a scheme the
        // search begins at index 0.
        int authorityStart = lower.indexOf("://");
        int scan = authorityStart < 0 ? 0 : authorityStart + 3;
        int pathStart = lower.indexOf('/', scan);
        if (pathStart < 0) return false;

        int queryStart = lower.indexOf('?', pathStart);
        int fragmentStart = lower.indexOf('#', pathStart);
        int pathEnd = lower.length();
        if (queryStart >= 0) pathEnd = Math.min(pathEnd, queryStart);
        if (fragmentStart >= 0) pathEnd = Math.min(pathEnd, fragmentStart);

        return lower.substring(pathStart, pathEnd).toLowerCase(Locale.US).contains(extension);
    }

    static boolean isSegmentUrl(@NonNull String lower) {
        // Marks media pieces rather than playlists or whole files, so extract keeps waiting for
        // the manifest when it sees them.
        return lower.contains("/seg-")
                || lower.contains("/segment")
                || lower.contains("chunk")
                || lower.contains("/frag(")
                || lower.contains(".ts?");
    }

    @NonNull
    static WebResourceResponse emptyResponse() {
        // A null data stream gives the page an empty body for the refused request.
        return new WebResourceResponse("text/plain", "utf-8", null);
    }

    /**
     * Taking the callback and nulling the field first makes any further finish or fail for this
     * run return early; the callback runs last, after teardown, so it may start another extract on
     * this instance.
     */
    private void finish(int operation, @NonNull String url) {
        if (operation != generation || callback == null) return;
        Callback current = callback;
        callback = null;
        handler.removeCallbacksAndMessages(null);
        destroyWebView();
        Log.d(TAG, "Extracted stream=" + url);
        current.onExtracted(url);
    }

    /**
     * Same single-delivery sequence as finish, reporting the error instead of a URL.
     */
    private void fail(int operation, @NonNull Exception error) {
        if (operation != generation || callback == null) return;
        Callback current = callback;
        callback = null;
        handler.removeCallbacksAndMessages(null);
        destroyWebView();
        current.onFailed(error);
    }

    /**
     * The client is cleared before stopMedia navigates to about:blank, so that shutdown load
     * triggers no interception or injection by this run.
     */
    private void destroyWebView() {
        WebView view = webView;
        webView = null;
        if (view == null) return;
        view.setWebViewClient(null);
        WebViewAdBlocker.stopMedia(view);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
    }

    private static boolean isHttpUrl(@Nullable String value) {
        if (TextUtils.isEmpty(value)) return false;
        Uri uri = Uri.parse(value);
        return ("http".equalsIgnoreCase(uri.getScheme())
                || "https".equalsIgnoreCase(uri.getScheme()))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
