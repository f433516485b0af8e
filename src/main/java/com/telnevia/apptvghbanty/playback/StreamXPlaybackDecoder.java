/*
 * Recovers a playback manifest URL from a player page's inline script. decode finds the array
 * variable declared right after an empty playbackURL assignment, then finds that variable's
 * nested-array literal later in the page and parses it as JSON. Each [order, base64] pair decodes
 * to text whose digits form one number. Sorted by order, the numbers are shifted by one offset
 * chosen so the first becomes the scheme's first letter. The result is accepted only if every
 * character is printable ASCII, it starts with the scheme and contains ".m3u8". Other failures
 * surface as IllegalStateException or as parse errors.
 */
package com.telnevia.apptvghbanty.playback;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public final class StreamXPlaybackDecoder {
    /**
     * Captures the identifier in a statement like playbackURL = "", name = []; the identifier must
     * start with a letter, underscore or dollar sign.
     */
    private static final Pattern ARRAY_NAME_PATTERN = Pattern.compile(
            "playbackURL\\s*=\\s*[\\\"']{2}\\s*,\\s*([A-Za-z_$][\\w$]*)\\s*=\\s*\\[\\]"
    );
    private static final Pattern NON_DIGITS = Pattern.compile("\\D");
    private static final String[] URL_PREFIXES = {"https://", "http://"};

    private StreamXPlaybackDecoder() {
    }

    @NonNull
    public static String decode(@Nullable String html) throws Exception {
        if (html == null || html.trim().isEmpty()) {
            throw new IllegalStateException("StreamX returned an empty player page");
        }
        Matcher nameMatcher = ARRAY_NAME_PATTERN.matcher(html);
        if (!nameMatcher.find()) {
            throw new IllegalStateException("StreamX playback payload was not found");
        }

        String arrayName = nameMatcher.group(1);
        // Built per call from the found name, quoted so a '$' is literal; the lookbehind stops a
        // longer name ending in the same text from matching, and the lazy match with DOTALL takes
        // the shortest [[...]] followed by ';', even across lines.
        Pattern chunksPattern = Pattern.compile(
                "(?<![\\w$])" + Pattern.quote(arrayName)
                        + "\\s*=\\s*(\\[\\s*\\[.*?\\]\\s*\\])\\s*;",
                Pattern.DOTALL
        );
        Matcher chunksMatcher = chunksPattern.matcher(html);
        // Searching from the end of the declaration skips the empty initializer matched above.
        if (!chunksMatcher.find(nameMatcher.end())) {
            throw new IllegalStateException("StreamX playback chunks were not found");
        }

        JSONArray chunks = new JSONArray(chunksMatcher.group(1));
        List<Chunk> decoded = new ArrayList<>();
        for (int index = 0; index < chunks.length(); index++) {
            JSONArray pair = chunks.optJSONArray(index);
            // Malformed entries are skipped rather than failing the decode: non-array items, pairs
            // shorter than two, blank strings and decoded text without digits.
            if (pair == null || pair.length() < 2) continue;
            String encoded = pair.optString(1, "").trim();
            if (encoded.isEmpty()) continue;
            // Invalid base64 throws IllegalArgumentException, and digits beyond the long range
            // make parseLong throw; both propagate to the caller.
            String packed = new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
            String digits = NON_DIGITS.matcher(packed).replaceAll("");
            if (digits.isEmpty()) continue;
            decoded.add(new Chunk(pair.optInt(0, index), Long.parseLong(digits)));
        }
        if (decoded.size() < URL_PREFIXES[0].length()) {
            throw new IllegalStateException("StreamX playback payload is incomplete");
        }

        // List.sort is stable, so chunks with equal order keep their array order.
        decoded.sort(Comparator.comparingInt(chunk -> chunk.order));
        // Each chunk is a character code shifted by one shared offset; derive it from the expected scheme.
        for (String prefix : URL_PREFIXES) {
            long key = decoded.get(0).value - prefix.charAt(0);
            StringBuilder url = new StringBuilder(decoded.size());
            boolean printable = true;
            for (Chunk chunk : decoded) {
                long value = chunk.value - key;
                // Any value outside printable ASCII 32 to 126 abandons this prefix's attempt.
                if (value < 32 || value > 126) {
                    printable = false;
                    break;
                }
                url.append((char) value);
            }
            String candidate = url.toString();
            if (printable && candidate.startsWith(prefix) && candidate.contains(".m3u8")) {
                return candidate;
            }
        }
        throw new IllegalStateException("StreamX playback URL could not be decoded");
    }

    private static final class Chunk {
        final int order;
        final long value;

        Chunk(int order, long value) {
            this.order = order;
            this.value = value;
        }
    }
}
