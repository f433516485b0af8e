/*
 * Wraps another DataSource so that responses whose URI looks like an HLS playlist are read whole
 * into memory at open, have oversized BANDWIDTH attributes rewritten, and are then served from
 * that buffer. Other URIs pass straight through to the delegate. The intercepted flag, set by open
 * and cleared by close, tells read, getUri, getResponseHeaders and close whether to use the buffer
 * and the captured URI and headers or to forward to the delegate. The nested Factory wraps every
 * source made by another factory.
 */
package com.telnevia.apptvghbanty.player;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BandwidthFixDataSource implements DataSource {
    /**
     * Group 1 keeps the attribute name so it can be written back; group 2 holds only ASCII digits,
     * so parseLong can fail only when the number is too large for a long.
     */
    private static final Pattern BANDWIDTH = Pattern.compile("(BANDWIDTH=)(\\d+)");
    private static final String MAX_BANDWIDTH = String.valueOf(Integer.MAX_VALUE);

    private final DataSource delegate;
    private byte[] bufferedData;
    private int readPosition;
    /**
     * True only between an open that buffered a playlist and the next close; while true the
     * delegate is already closed.
     */
    private boolean intercepted;
    private Uri responseUri;
    private Map<String, List<String>> responseHeaders;

    private BandwidthFixDataSource(DataSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addTransferListener(@NonNull TransferListener transferListener) {
        delegate.addTransferListener(transferListener);
    }

    @Override
    public long open(@NonNull DataSpec dataSpec) throws IOException {
        // The delegate is opened before the URI check, so in the pass-through branch it stays open
        // and its own length is returned.
        long length = delegate.open(dataSpec);
        String source = dataSpec.uri.toString().toLowerCase();
        // Plain substring tests on the whole lowercased URI, query included, so a URL such as
        // ".../master.m3u8?token=x" is intercepted.
        if (!source.contains(".m3u8")
                && !source.contains("m3u8-proxy")
                && !source.contains("hls-proxy")
                && !source.contains("/playlist/")) {
            intercepted = false;
            return length;
        }

        // Playlists are read fully into memory so their BANDWIDTH attributes can be rewritten.
        responseUri = delegate.getUri();
        responseHeaders = delegate.getResponseHeaders();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads until end of input with no size limit; the whole body is held in memory.
        while ((read = delegate.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
            output.write(buffer, 0, read);
        }
        // The delegate is closed here, which is why close() skips it when intercepted.
        delegate.close();

        byte[] data = output.toByteArray();
        // Only bodies of at least 7 bytes whose first four bytes are "#EXT" are decoded and
        // rewritten; anything else is buffered unchanged.
        if (data.length >= 7
                && data[0] == '#'
                && data[1] == 'E'
                && data[2] == 'X'
                && data[3] == 'T') {
            String manifest = new String(data, StandardCharsets.UTF_8);
            data = clampBandwidth(manifest).getBytes(StandardCharsets.UTF_8);
        }

        bufferedData = data;
        readPosition = 0;
        intercepted = true;
        // Rewriting can change the byte count, so the buffered length is returned rather than the
        // delegate's.
        return data.length;
    }

    @Override
    public int read(@NonNull byte[] target, int offset, int readLength) throws IOException {
        if (!intercepted) return delegate.read(target, offset, readLength);
        // Also covers reads after close, when the buffer has been dropped.
        if (bufferedData == null || readPosition >= bufferedData.length) {
            return C.RESULT_END_OF_INPUT;
        }
        // Example: a 20000-byte buffer at position 16384 with readLength 8192 copies 3616 bytes;
        // the next call returns end of input.
        int toCopy = Math.min(readLength, bufferedData.length - readPosition);
        System.arraycopy(bufferedData, readPosition, target, offset, toCopy);
        readPosition += toCopy;
        return toCopy;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return intercepted ? responseUri : delegate.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        if (!intercepted) return delegate.getResponseHeaders();
        // Falls back to an empty map when the delegate reported no headers.
        return responseHeaders == null ? Collections.emptyMap() : responseHeaders;
    }

    @Override
    public void close() throws IOException {
        // An intercepted delegate was closed during open, so only pass-through sources are closed
        // here.
        if (!intercepted) delegate.close();
        bufferedData = null;
        readPosition = 0;
        intercepted = false;
        responseUri = null;
        responseHeaders = null;
    }

    // Replaces BANDWIDTH values that do not fit in an int with Integer.MAX_VALUE.
    private static String clampBandwidth(String manifest) {
        Matcher matcher = BANDWIDTH.matcher(manifest);
        StringBuffer clamped = new StringBuffer();
        // Example: "BANDWIDTH=3000000000" becomes "BANDWIDTH=2147483647", while "BANDWIDTH=800000"
        // is put back as matched.
        while (matcher.find()) {
            String replacement = matcher.group();
            try {
                long value = Long.parseLong(matcher.group(2));
                if (value > Integer.MAX_VALUE) {
                    replacement = matcher.group(1) + MAX_BANDWIDTH;
                }
            } catch (NumberFormatException invalid) {
                // Digits beyond long range are clamped to the same maximum.
                replacement = matcher.group(1) + MAX_BANDWIDTH;
            }
            // quoteReplacement keeps any '$' or '\' in the text from being read as a group
            // reference.
            matcher.appendReplacement(clamped, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last match, so everything outside BANDWIDTH values stays
        // intact.
        matcher.appendTail(clamped);
        return clamped.toString();
    }

    static final class Factory implements DataSource.Factory {
        private final DataSource.Factory delegate;

        Factory(DataSource.Factory delegate) {
            this.delegate = delegate;
        }

        @Override
        public DataSource createDataSource() {
            return new BandwidthFixDataSource(delegate.createDataSource());
        }
    }
}
