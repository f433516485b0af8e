/*
 * Wraps DataSources to add configured HTTP headers to each request. Every open chooses the
 * subtitle or main factory by matching the URI against subtitle patterns, creates a fresh
 * delegate, re-registers all stored transfer listeners, merges either per-URL subtitle headers or
 * the shared headers into the DataSpec's own headers after filtering, logs a summary and opens the
 * delegate. read, getUri, getResponseHeaders and close forward to the delegate from the latest
 * open, and close drops it. Factory copies the header maps into unmodifiable ones shared by all
 * sources it creates.
 */
package com.telnevia.apptvghbanty.player;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RequestHeaderDataSource implements DataSource {
    /**
     * Control header: when present in the shared headers, those headers are also sent on subtitle
     * requests; it is itself never sent.
     */
    private static final String APPLY_TO_SUBTITLES_HEADER =
            "X-Voltra-Apply-Headers-To-Subtitles";
    private static final String TAG = "VoltraPlayerHttp";

    private final DataSource.Factory delegateFactory;
    private final DataSource.Factory subtitleDelegateFactory;
    private final Map<String, String> headers;
    private final Map<String, Map<String, String>> subtitleHeadersByUrl;
    /**
     * Kept because a new delegate is created on every open and must receive every listener again.
     */
    private final List<TransferListener> transferListeners = new ArrayList<>();
    private DataSource delegate;

    private RequestHeaderDataSource(DataSource.Factory delegateFactory,
                                    DataSource.Factory subtitleDelegateFactory,
                                    Map<String, String> headers,
                                    Map<String, Map<String, String>> subtitleHeadersByUrl) {
        this.delegateFactory = delegateFactory;
        this.subtitleDelegateFactory = subtitleDelegateFactory;
        this.headers = headers;
        this.subtitleHeadersByUrl = subtitleHeadersByUrl;
    }

    @Override
    public void addTransferListener(@NonNull TransferListener transferListener) {
        transferListeners.add(transferListener);
        // Also attaches to a delegate that is already open.
        if (delegate != null) {
            delegate.addTransferListener(transferListener);
        }
    }

    @Override
    public long open(@NonNull DataSpec dataSpec) throws IOException {
        // The DataSpec's own headers are the base; configured headers then replace any with the
        // same name, ignoring case.
        Map<String, String> explicitHeaders = new LinkedHashMap<>(dataSpec.httpRequestHeaders);
        boolean isSubtitleRequest = isSubtitleRequest(dataSpec.uri);
        DataSource.Factory activeFactory = isSubtitleRequest
                ? subtitleDelegateFactory
                : delegateFactory;
        // Each open builds a new delegate from the chosen factory.
        delegate = activeFactory.createDataSource();
        for (TransferListener listener : transferListeners) {
            delegate.addTransferListener(listener);
        }
        // Per-URL subtitle headers are looked up by the exact URI string.
        Map<String, String> subtitleHeaders = isSubtitleRequest
                ? subtitleHeadersByUrl.get(dataSpec.uri.toString())
                : null;
        Map<String, String> requestHeaders = subtitleHeaders == null
                ? headers
                : subtitleHeaders;
        // Own per-URL headers always apply to their subtitle; shared headers reach subtitles only
        // through the control header.
        boolean applyToSubtitles = subtitleHeaders != null
                || containsHeader(requestHeaders, APPLY_TO_SUBTITLES_HEADER);
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            String name = entry.getKey();
            // Range and Accept-Encoding are never added, and shared User-Agent is dropped while a
            // per-URL one is kept. Example: main request with shared {Referer, User-Agent, Range}
            // adds only Referer; subtitle request with no per-URL entry and no control header adds
            // nothing.
            if (APPLY_TO_SUBTITLES_HEADER.equalsIgnoreCase(name)
                    || (isSubtitleRequest && !applyToSubtitles)
                    || "range".equalsIgnoreCase(name)
                    || "accept-encoding".equalsIgnoreCase(name)
                    || (subtitleHeaders == null && "user-agent".equalsIgnoreCase(name))) {
                continue;
            }
            putHeader(explicitHeaders, name, entry.getValue());
        }
        DataSpec spec = dataSpec.buildUpon()
                .setHttpRequestHeaders(explicitHeaders)
                .build();
        // Logs only scheme, host and path, so query strings are left out, and reports cookie
        // presence rather than its value.
        Log.d(TAG, "Opening " + spec.uri.getScheme() + "://" + spec.uri.getHost()
                + spec.uri.getPath()
                + " referer=" + headerValue(requestHeaders, "Referer")
                + " origin=" + headerValue(requestHeaders, "Origin")
                + " userAgent=" + headerValue(requestHeaders, "User-Agent")
                + " accept=" + headerValue(requestHeaders, "Accept")
                + " cookie=" + (containsHeader(requestHeaders, "Cookie") ? "present" : "none")
                + " subtitleHeaders=" + (subtitleHeaders == null ? "fallback" : "own")
                + " explicitHeaders=" + explicitHeaders.keySet());
        return delegate.open(spec);
    }

    /**
     * Substring tests on the lowercased URI: subtitle file extensions, a fixed API path, the words
     * "subtitle" or "caption", and several fixed host fragments.
     */
    private static boolean isSubtitleRequest(@Nullable Uri uri) {
        String value = uri == null
                ? ""
                : uri.toString().toLowerCase(Locale.ROOT);
        return value.contains(".vtt")
                || value.contains(".srt")
                || value.contains(".ass")
                || value.contains(".ssa")
                || value.contains("/api/anime/src/vtt")
                || value.contains("subtitle")
                || value.contains("caption")
                || value.contains("sub.wyzie")
                || value.contains("subs.bright67")
                || value.contains("sub.vdrk")
                || value.contains("sub.1x2");
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
        // Reading is only valid between open and close.
        if (delegate == null) throw new IOException("Data source is not open");
        return delegate.read(buffer, offset, length);
    }

    @Nullable
    @Override
    public Uri getUri() {
        return delegate == null ? null : delegate.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return delegate == null
                ? Collections.emptyMap()
                : delegate.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        // Safe to call twice; the field is cleared before closing so a failing close still leaves
        // this source closed.
        if (delegate == null) return;
        DataSource source = delegate;
        delegate = null;
        source.close();
    }

    // Replaces any existing header whose name matches case-insensitively.
    private static void putHeader(Map<String, String> target, String name, String value) {
        // Removing the old key first means the entry is re-added with the new name's casing and
        // moves to the end of a LinkedHashMap. Example: "referer: a" plus put("Referer", "b")
        // leaves "Referer: b".
        String duplicate = null;
        for (String key : target.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                duplicate = key;
                break;
            }
        }
        if (duplicate != null) target.remove(duplicate);
        target.put(name, value);
    }

    /**
     * Returns the first value whose name matches ignoring case, or "" when none does.
     */
    private static String headerValue(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) return entry.getValue();
        }
        return "";
    }

    /**
     * Case-insensitive name check, used for the control header and for logging.
     */
    private static boolean containsHeader(Map<String, String> headers, String name) {
        for (String key : headers.keySet()) {
            if (key.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    static final class Factory implements DataSource.Factory {
        private final DataSource.Factory delegateFactory;
        private final DataSource.Factory subtitleDelegateFactory;
        private final Map<String, String> headers;
        private final Map<String, Map<String, String>> subtitleHeadersByUrl;

        /**
         * The same factory serves subtitles, and there are no per-URL subtitle headers.
         */
        Factory(DataSource.Factory delegateFactory,
                Map<String, String> headers) {
            this(delegateFactory,
                    delegateFactory,
                    headers,
                    Collections.emptyMap());
        }

        Factory(DataSource.Factory delegateFactory,
                DataSource.Factory subtitleDelegateFactory,
                Map<String, String> headers) {
            this(delegateFactory,
                    subtitleDelegateFactory,
                    headers,
                    Collections.emptyMap());
        }

        Factory(DataSource.Factory delegateFactory,
                DataSource.Factory subtitleDelegateFactory,
                Map<String, String> headers,
                Map<String, Map<String, String>> subtitleHeadersByUrl) {
            this.delegateFactory = delegateFactory;
            this.subtitleDelegateFactory = subtitleDelegateFactory;
            // Copied so later changes to the caller's map do not affect created sources.
            this.headers = Collections.unmodifiableMap(
                    new LinkedHashMap<>(headers));
            Map<String, Map<String, String>> immutableHeaders =
                    new LinkedHashMap<>();
            // Each inner map is copied and wrapped as well, so no level can be changed after
            // construction.
            for (Map.Entry<String, Map<String, String>> entry
                    : subtitleHeadersByUrl.entrySet()) {
                immutableHeaders.put(
                        entry.getKey(),
                        Collections.unmodifiableMap(
                                new LinkedHashMap<>(entry.getValue())
                        )
                );
            }
            this.subtitleHeadersByUrl =
                    Collections.unmodifiableMap(immutableHeaders);
        }

        @NonNull
        @Override
        public DataSource createDataSource() {
            // All sources from this factory share the same immutable header maps.
            return new RequestHeaderDataSource(
                    delegateFactory,
                    subtitleDelegateFactory,
                    headers,
                    subtitleHeadersByUrl
            );
        }
    }
}
