/*
 * Exercises media3 data sources over a LocalServer. BandwidthFixDataSource rewrites oversized
 * BANDWIDTH values in HLS playlists, and RequestHeaderDataSource merges configured headers into
 * requests and routes subtitle URLs to a separate upstream factory. The read helper opens a
 * DataSpec, checks the reported length and URI against what was read, and always closes the
 * source; the last test covers the stored default language of SubtitlePreferences.
 */
package com.telnevia.apptvghbanty.player;

import static com.telnevia.apptvghbanty.player.SubtitlePreferences.*;
import static org.junit.Assert.*;

import android.app.Application;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;

import com.telnevia.apptvghbanty.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerDataSourcesTest {
    private static String read(DataSource source, String url, Map<String, String> headers)
            throws IOException {
        // open returns the length and the body read must match it, so a rewritten playlist has to
        // report its new length rather than the server's.
        long length = source.open(
                new DataSpec.Builder().setUri(url).setHttpRequestHeaders(headers).build());
        try {
            assertEquals(url, source.getUri().toString());
            byte[] body = DataSourceUtil.readToEnd(source);
            assertEquals(length, body.length);
            return new String(body);
        } finally {
            source.close();
        }
    }

    @Test
    public void bandwidthFixClampsOversizedPlaylistBandwidths() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // 3,000,000,000 and the 20-digit value both exceed int range and become 2,147,483,647,
            // Integer.MAX_VALUE; AVERAGE-BANDWIDTH of 1,500,000 is left alone.
            String master = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=3000000000,"
                    + "AVERAGE-BANDWIDTH=1500000\na.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=99999999999999999999\nb.m3u8\n";
            server.reply("/hls/Master.M3U8", 200, master)
                    .reply("/playlist/1", 200, "BANDWIDTH=3000000000")
                    .reply("/v.mp4", 200, "#EXTM3U BANDWIDTH=3000000000");
            DataSource source = new BandwidthFixDataSource.Factory(
                    new DefaultHttpDataSource.Factory()).createDataSource();
            assertEquals(master.replace("3000000000", "2147483647")
                            .replace("99999999999999999999", "2147483647"),
                    read(source, server.url("/hls/Master.M3U8"), Map.of()));
            // Only playlists that start with #EXT are rewritten.
            assertEquals("BANDWIDTH=3000000000",
                    read(source, server.url("/playlist/1"), Map.of()));
            // A body starting with #EXTM3U is still left alone when served from an .mp4 path.
            assertEquals("#EXTM3U BANDWIDTH=3000000000",
                    read(source, server.url("/v.mp4"), Map.of()));
        }
    }

    @Test
    public void requestHeadersFollowPrecedenceAndSubtitleRules() throws Exception {
        try (LocalServer server = new LocalServer()) {
            for (String path : new String[] {"/v.m3u8", "/a.vtt", "/b.srt", "/track"}) {
                server.reply(path, 200, "x");
            }
            // Arguments: the main upstream, a subtitle upstream with its own default header,
            // headers for every request, and per-URL headers keyed by the subtitle's full URL.
            DataSource source = new RequestHeaderDataSource.Factory(
                    new DefaultHttpDataSource.Factory(),
                    new DefaultHttpDataSource.Factory()
                            .setDefaultRequestProperties(Map.of("X-Sub", "1")),
                    Map.of("referer", "https://site.example/", "User-Agent", "Bot",
                            "Range", "bytes=9-", "Cookie", "c=1"),
                    Map.of(server.url("/b.srt"), Map.of("User-Agent", "SubBot")))
                    .createDataSource();
            // The request's own Referer is replaced by the configured one, though the configured
            // key is lower-case; its other headers are kept.
            read(source, server.url("/v.m3u8"),
                    Map.of("Referer", "https://old.example/", "X-Own", "1"));
            read(source, server.url("/a.vtt"), Map.of());
            read(source, server.url("/b.srt"), Map.of());
            // The marker header in this two-argument factory gives subtitle-like URLs such as
            // kind=caption the common headers too; the marker itself is not sent.
            read(new RequestHeaderDataSource.Factory(new DefaultHttpDataSource.Factory(),
                    Map.of("Cookie", "c=1", "X-Voltra-Apply-Headers-To-Subtitles", "1"))
                    .createDataSource(), server.url("/track?kind=caption"), Map.of());

            LocalServer.Request main = server.requests.get(0);
            assertEquals("https://site.example/", main.header("Referer"));
            assertEquals("1", main.header("X-Own"));
            assertEquals("c=1", main.header("Cookie"));
            // The configured User-Agent and Range are not applied, and the subtitle factory's
            // default header never reaches the main request.
            assertNotEquals("Bot", main.header("User-Agent"));
            assertNull(main.header("Range"));
            assertNull(main.header("X-Sub"));
            // Subtitles use their own factory and get only their own headers or the marked set.
            LocalServer.Request vtt = server.requests.get(1);
            assertEquals("1", vtt.header("X-Sub"));
            assertNull(vtt.header("Cookie"));
            LocalServer.Request srt = server.requests.get(2);
            assertEquals("SubBot", srt.header("User-Agent"));
            assertNull(srt.header("Cookie"));
            LocalServer.Request caption = server.requests.get(3);
            assertEquals("c=1", caption.header("Cookie"));
            assertNull(caption.header("X-Voltra-Apply-Headers-To-Subtitles"));
        }
    }

    @Test
    public void subtitleLanguageIsAListedCodeOrOff() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing stored the default is OFF; input is trimmed and lower-cased, and a regional
        // code or an unlisted stored code reads back as OFF.
        assertEquals(OFF, getDefaultLanguage(app));
        setDefaultLanguage(app, " EN ");
        assertEquals("en", getDefaultLanguage(app));
        setDefaultLanguage(app, "en-US");
        assertEquals(OFF, getDefaultLanguage(app));
        app.getSharedPreferences("voltra_subtitle_preferences", 0).edit()
                .putString("default_subtitle_language", "xx").commit();
        assertEquals(OFF, getDefaultLanguage(app));
        // isEnabled accepts a listed code in any case and rejects null and OFF.
        assertTrue(isEnabled("PT"));
        assertFalse(isEnabled(null));
        assertFalse(isEnabled(OFF));
    }
}
