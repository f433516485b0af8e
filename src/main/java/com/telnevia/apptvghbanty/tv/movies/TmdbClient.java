/*
 * Sends GET requests to a JSON web API and returns each response body as a JSONObject. The
 * constructor reads the "movies"/"tmdb" remote server config once to decide whether requests are
 * allowed, which base URL to use and which extra headers to send. get adds the api_key parameter,
 * builds the URL and calls execute over the platform TLS stack; on a handshake failure it retries
 * the same URL once over a Conscrypt-backed socket factory. That factory is built lazily, shared
 * by every instance and reused for every later retry. Response bodies are capped at
 * MAX_RESPONSE_CHARS characters.
 */
package com.telnevia.apptvghbanty.tv.movies;

import android.content.Context;
import android.util.Log;

import com.telnevia.apptvghbanty.backend.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.conscrypt.Conscrypt;
import org.json.JSONObject;

public final class TmdbClient {
    private static final String LOG_TAG = "VoltraTvTmdbTls";
    private static final String DEFAULT_API_BASE_URL = "https://api.themoviedb.org/3";

    public static final String POSTER_BASE_URL = "https://image.tmdb.org/t/p/w500";
    public static final String BACKDROP_BASE_URL = "https://image.tmdb.org/t/p/w1280";
    public static final String STILL_BASE_URL = "https://image.tmdb.org/t/p/w300";
    public static final String PROFILE_BASE_URL = "https://image.tmdb.org/t/p/h632";

    /**
     * 2 * 1024 * 1024 = 2,097,152. The same number bounds the declared Content-Length in bytes and
     * the decoded body in chars.
     */
    private static final int MAX_RESPONSE_CHARS = 2 * 1024 * 1024;
    /**
     * Volatile so a factory published under the class lock is seen complete by threads that read
     * it without the lock.
     */
    private static volatile SSLSocketFactory compatibilityTlsSocketFactory;

    private final String apiBaseUrl;
    private final boolean enabled;
    private final Map<String, String> configuredHeaders;

    TmdbClient() {
        this(null);
    }

    TmdbClient(Context context) {
        RemoteConfigManager.ServerConfig server = context == null
                ? null
                : new RemoteConfigManager(context).server("movies", "tmdb");
        // Requests stay allowed with no context or no config entry; only a config that is present
        // and not enabled turns them off.
        enabled = server == null || !server.isPresent() || server.isEnabled();
        apiBaseUrl = trimTrailingSlash(server == null
                ? DEFAULT_API_BASE_URL
                : server.string("api_url", DEFAULT_API_BASE_URL));
        // A mutable copy, so the Referer and Origin additions below never write into the config's
        // own map.
        configuredHeaders = server == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(server.headerMap());
        if (server != null) {
            putIfNotEmpty(configuredHeaders, "Referer", server.string("referer", ""));
            putIfNotEmpty(configuredHeaders, "Origin", server.string("origin", ""));
        }
    }

    JSONObject get(String path, Map<String, String> parameters) throws Exception {
        // Thrown before any URL is built, so a disabled client makes no network call.
        if (!enabled) throw new IOException("TMDB catalog is disabled by remote config");
        // Copied so the caller's map is never changed; an api_key entry from the caller is
        // replaced by this one.
        Map<String, String> query = new LinkedHashMap<>(parameters);
        query.put("api_key", "YOUR_TMDB_API_KEY");
        String url = buildUrl(path, query);
        try {
            return execute(url, false);
        } catch (SSLHandshakeException platformTlsFailure) {
            Log.w(LOG_TAG, "Platform TLS failed; retrying with bundled Conscrypt");
            try {
                // The retry fetches the URL again from scratch. An IOException, including another
                // handshake failure, thrown here propagates in place of the first failure.
                return execute(url, true);
            } catch (GeneralSecurityException compatibilityFailure) {
                platformTlsFailure.addSuppressed(compatibilityFailure);
            }
            // Reached only when the Conscrypt factory itself could not be created; the caller sees
            // the platform failure with that cause attached as suppressed.
            throw platformTlsFailure;
        }
    }

    private JSONObject execute(String url, boolean compatibilityTls) throws Exception {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A plain http base URL has no socket factory to swap, so the retry then behaves like
            // the first attempt.
            if (compatibilityTls && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(compatibilityTlsSocketFactory());
            }
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            // Applied after Accept, so a configured Accept header replaces the default one.
            for (Map.Entry<String, String> header : configuredHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(15000);

            int status = connection.getResponseCode();
            // Any status from 200 to 299 reads the success stream; anything else reads the error
            // stream, which may be null.
            InputStream stream = status >= HttpURLConnection.HTTP_OK && status < 300
                    ? connection.getInputStream()
                    : connection.getErrorStream();
            // getContentLength returns -1 when the length is unknown, which passes here and is
            // caught by the limit in readResponse.
            if (connection.getContentLength() > MAX_RESPONSE_CHARS) {
                throw new IOException("TMDB response is too large");
            }
            // The body is read even for an error status, before the status check below.
            String body = readResponse(stream);
            if (status < HttpURLConnection.HTTP_OK || status >= 300) {
                throw new IOException("TMDB request failed with HTTP " + status);
            }
            return new JSONObject(body);
        } finally {
            // Runs on success and on every exception, including the size and status errors above.
            if (connection != null) connection.disconnect();
        }
    }

    private static SSLSocketFactory compatibilityTlsSocketFactory() throws GeneralSecurityException {
        // Fast path without locking once a factory exists; the null check is repeated under the
        // lock so concurrent first calls build only one.
        SSLSocketFactory existing = compatibilityTlsSocketFactory;
        if (existing != null) return existing;
        synchronized (TmdbClient.class) {
            if (compatibilityTlsSocketFactory == null) {
                SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
                // Null key and trust managers and null randomness make the context use the
                // defaults of the Conscrypt provider.
                context.init(null, null, null);
                compatibilityTlsSocketFactory = context.getSocketFactory();
            }
            return compatibilityTlsSocketFactory;
        }
    }

    private String buildUrl(String path, Map<String, String> parameters) {
        // path is appended as given, so it must start with "/", e.g. "/movie/550".
        StringBuilder builder = new StringBuilder(apiBaseUrl).append(path).append('?');
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // The first pair follows '?' directly and later ones get '&', e.g.
            // "…/movie/550?language=en-US&api_key=…".
            if (builder.charAt(builder.length() - 1) != '?') builder.append('&');
            builder.append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
        }
        return builder.toString();
    }

    private static String trimTrailingSlash(String value) {
        String result = value == null ? "" : value.trim();
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result.isEmpty() ? DEFAULT_API_BASE_URL : result;
    }

    private static void putIfNotEmpty(Map<String, String> target, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            target.put(key, value.trim());
        }
    }

    private String encode(String value) {
        try {
            // UTF-8 is required on every Java platform, so the catch below only wraps the checked
            // exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private String readResponse(InputStream stream) throws IOException {
        // A null stream, such as a missing error stream, yields an empty body.
        if (stream == null) return "";
        StringBuilder builder = new StringBuilder(16 * 1024);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                // Checked before appending, so the builder never holds more than
                // MAX_RESPONSE_CHARS characters.
                if (builder.length() + read > MAX_RESPONSE_CHARS) {
                    throw new IOException("TMDB response is too large");
                }
                builder.append(buffer, 0, read);
            }
        }
        return builder.toString();
    }
}
