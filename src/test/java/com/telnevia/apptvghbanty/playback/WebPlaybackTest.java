/*
 * Covers the web playback helpers: ReferenceWebViewExtractor loads a page in a WebView attached to
 * the activity window and reports the first stream manifest the page requests;
 * StreamXPlaybackDecoder rebuilds a playback URL from chunks in a player page; WebViewAdBlocker
 * supplies URL filters and WebView setup; WebViewProcessInitializer picks a per-process WebView
 * directory. Extractor timing is driven by idling Robolectric's main looper, and the callback
 * appends either the URL or the failure message to results, so the list order is the order of
 * outcomes.
 */
package com.telnevia.apptvghbanty.playback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPlaybackTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final ReferenceWebViewExtractor extractor = new ReferenceWebViewExtractor(activity);
    private final List<String> results = new ArrayList<>();
    private final ReferenceWebViewExtractor.Callback callback =
            new ReferenceWebViewExtractor.Callback() {
                public void onExtracted(String streamUrl) {
                    results.add(streamUrl);
                }

                public void onFailed(Exception e) {
                    results.add(e.getMessage());
                }
            };

    /** The hidden WebView the extractor attached to the window. */
    private WebView webView() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // The extractor's WebView is taken as the decor view's last child, so call this right
        // after extract adds it.
        return (WebView) root.getChildAt(root.getChildCount() - 1);
    }

    private static boolean request(WebViewClient client, WebView view, String url) {
        // A proxy WebResourceRequest that returns the parsed Uri from every method; a non-null
        // intercept response counts as blocked.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse(url));
        return client.shouldInterceptRequest(view, request) != null;
    }

    @Test
    public void extractorReportsTheFirstManifestThePageRequests() {
        extractor.extract("https://embed.example/e/1", Map.of("Referer", "https://site.example/"),
                callback);
        WebView view = webView();
        ShadowWebView page = shadowOf(view);
        assertEquals("https://embed.example/e/1", page.getLastLoadedUrl());
        assertEquals("https://site.example/", page.getLastAdditionalHttpHeaders().get("Referer"));
        // The page loads with the caller's headers and the extractor's own user agent.
        assertEquals(ReferenceWebViewExtractor.USER_AGENT, view.getSettings().getUserAgentString());
        WebViewClient client = page.getWebViewClient();
        client.onPageFinished(view, "https://embed.example/e/1");
        // Finishing the page injects a script aimed at the player's big play button.
        assertTrue(page.getLastEvaluatedJavascript().contains(".vjs-big-play-button"));

        // Ads get an empty answer; segments and non-stream files pass without being reported.
        assertTrue(request(client, view, "https://x.doubleclick.net/ad.js"));
        // A segment playlist, an mp4 chunk and m4v appearing only in the host name are let through
        // and not reported.
        assertFalse(request(client, view, "https://cdn.example/hls/seg-1.m3u8"));
        assertFalse(request(client, view, "https://cdn.example/chunk/v.mp4"));
        assertFalse(request(client, view, "https://cdn.m4v.example/page"));
        // A query string still counts as a manifest; the mpd after it is not reported because only
        // the first manifest is.
        assertFalse(request(client, view, "https://cdn.example/hls/master.m3u8?t=1"));
        assertFalse(request(client, view, "https://cdn.example/hls/other.mpd"));
        assertFalse(request(client, view, "https://x.doubleclick.net/ad.js"));
        assertTrue(results.isEmpty());
        // The result arrives only once the looper runs, and the WebView is then destroyed and
        // detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(List.of("https://cdn.example/hls/master.m3u8?t=1"), results);
        assertTrue(page.wasDestroyCalled());
        assertNull(view.getParent());
    }

    @Test
    public void extractorTakesDirectStreamsAndFailsOnBadUrlsAndTimeout() {
        // A direct .MP4 link is reported unchanged, query and upper-case extension included.
        extractor.extract("https://cdn.example/v/Movie.MP4?sig=1", null, callback);
        extractor.extract("about:blank", null, callback);
        // A newer extract replaces the earlier page silently; a page with no media times out.
        extractor.extract("https://embed.example/e/1", null, 0L, callback);
        WebView replaced = webView();
        // A segment playlist is not taken as a direct stream, so this extract ends in the no-media
        // failure.
        extractor.extract("https://cdn.example/hls/seg-1.m3u8", null, 0L, callback);
        assertTrue(shadowOf(replaced).wasDestroyCalled());
        // Under a second in, only the direct stream and the bad URL have reported; the replaced
        // extract never reports, and the newer page has not yet failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(2, results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(List.of("https://cdn.example/v/Movie.MP4?sig=1", "Invalid WebView URL",
                "No media request was found"), results);
    }

    /** A StreamX page: an order and Base64 text per character; its digits are code + key. */
    private static String streamXPage(String url) {
        StringBuilder chunks = new StringBuilder();
        // Chunks are emitted from the last index down, so decoding has to reorder them by index;
        // each holds c followed by the character code plus 48, encoded with flag 2,
        // Base64.NO_WRAP.
        for (int i = url.length() - 1; i >= 0; i--) {
            chunks.append(i == url.length() - 1 ? "" : ",").append("[").append(i).append(",\"")
                    .append(Base64.encodeToString(("c" + (url.charAt(i) + 48)).getBytes(), 2))
                    .append("\"]");
        }
        return "<script>var playbackURL = '', _q = [], my_q = [[0, \"MQ==\"]];\n"
                + "_q = [" + chunks + "];</script>";
    }

    /**
     * Returns the exception message so that expected failures can be compared as strings.
     */
    private static String decodeError(String html) {
        try {
            return StreamXPlaybackDecoder.decode(html);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void streamXDecoderRebuildsThePlaybackUrl() throws Exception {
        String url = "https://cdn.example/live/index.m3u8?t=1";
        assertEquals(url, StreamXPlaybackDecoder.decode(streamXPage(url)));
        assertEquals("StreamX returned an empty player page", decodeError(" "));
        assertEquals("StreamX playback payload was not found", decodeError("<p>player</p>"));
        assertEquals("StreamX playback chunks were not found",
                decodeError("playbackURL=\"\",_q=[];"));
        assertEquals("StreamX playback payload is incomplete", decodeError(streamXPage("http://")));
        assertEquals("StreamX playback URL could not be decoded",
                decodeError(streamXPage("https://cdn.example/v.mp4")));
    }

    @Test
    public void adBlockerBlocksAdsTrackersAndExtractorResources() {
        // %2E is matched as a dot, so a%2Egif is blocked despite its query; tracker hosts are
        // blocked, while manifests and empty strings pass.
        assertTrue(WebViewAdBlocker.shouldBlockResource("https://cdn.example/a%2Egif?x=1"));
        assertTrue(WebViewAdBlocker.shouldBlockResource("https://x.doubleclick.net/ad.js"));
        assertFalse(WebViewAdBlocker.shouldBlockResource("https://cdn.example/a.m3u8"));
        assertFalse(WebViewAdBlocker.shouldBlockResource(""));
        // The extractor filter is stricter: empty URLs, fonts with a fragment, segment playlists
        // and mp4 chunks are blocked, while a near-miss extension like .pngx, a plain manifest and
        // a chunklist manifest pass.
        assertTrue(WebViewAdBlocker.shouldBlockExtractorResource(""));
        assertTrue(WebViewAdBlocker.shouldBlockExtractorResource("https://cdn.example/f.woff2#x"));
        assertTrue(WebViewAdBlocker.shouldBlockExtractorResource("https://cdn.example/v/seg-1.m3u8"));
        assertFalse(WebViewAdBlocker.shouldBlockExtractorResource("https://cdn.example/a.pngx"));
        assertFalse(WebViewAdBlocker.shouldBlockExtractorResource("https://cdn.example/a.m3u8"));
        assertFalse(WebViewAdBlocker.shouldBlockExtractorResource("https://cdn.example/hls/chunklist_w1.m3u8"));
        assertTrue(WebViewAdBlocker.shouldBlockExtractorResource("https://cdn.example/hls/chunk_1.mp4"));
        // intent: navigations are refused; the host comparison ignores case and treats a URL with
        // no host as not different.
        assertTrue(WebViewAdBlocker.shouldBlockNavigation("intent://x"));
        assertFalse(WebViewAdBlocker.shouldBlockNavigation("https://embed.example/e/1"));
        assertTrue(WebViewAdBlocker.hasDifferentHost("https://a.example/1", "https://b.example/"));
        assertFalse(WebViewAdBlocker.hasDifferentHost("https://A.example/1", "https://a.example/"));
        assertFalse(WebViewAdBlocker.hasDifferentHost("about:blank", "https://a.example/"));
    }

    @Test
    public void adBlockerSetsUpHiddenWebViews() {
        WebView view = new WebView(activity);
        WebViewAdBlocker.configureExtractor(view);
        WebSettings settings = view.getSettings();
        assertFalse(settings.supportMultipleWindows());
        assertFalse(settings.getJavaScriptCanOpenWindowsAutomatically());
        assertFalse(settings.getLoadsImagesAutomatically());
        assertTrue(settings.getBlockNetworkImage());
        assertFalse(((RoboWebSettings) settings).getGeolocationEnabled());
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        assertFalse(chrome.onCreateWindow(view, false, true, null));
        // Both slots start true; the assert below needs the geolocation callback to receive false
        // and the file chooser null, with onShowFileChooser reporting it handled.
        Object[] answer = {true, true};
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", (o, allow, retain) ->
                answer[0] = allow);
        assertTrue(chrome.onShowFileChooser(view, files -> answer[1] = files, null));
        assertArrayEquals(new Object[] {false, null}, answer);
        assertNotNull(shadowOf(view).getDownloadListener());

        WebViewAdBlocker.injectPopupGuard(view);
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("__voltraMediaMute"));
        WebViewAdBlocker.stopMedia(view);
        assertTrue(shadowOf(view).wasOnPauseCalled());
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    private static String dataDirectorySuffix(String processName) {
        // Resets the static suffix field by reflection so each call starts unset, then sets the
        // process name and reads back the suffix the initializer applied.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sDataDirectorySuffix", null);
        ShadowApplication.setProcessName(processName);
        WebViewProcessInitializer.initialize(RuntimeEnvironment.getApplication());
        return ReflectionHelpers.callStaticMethod(WebViewFactory.class, "getDataDirectorySuffix");
    }

    @Test
    public void secondaryProcessesGetTheirOwnWebViewDirectory() {
        Application app = RuntimeEnvironment.getApplication();
        // Processes of this package keep the part after the colon and an empty part becomes
        // secondary; another package's name has its colon and slash replaced by underscores; the
        // main process gets no suffix.
        assertEquals("player", dataDirectorySuffix(app.getPackageName() + ":player"));
        assertEquals("secondary", dataDirectorySuffix(app.getPackageName() + ":"));
        assertEquals("other_proc_x", dataDirectorySuffix("other:proc/x"));
        assertNull(dataDirectorySuffix(app.getPackageName()));
    }
}
