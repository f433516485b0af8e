/*
 * Keeps a JSON startup document that drives home-screen flags, player settings, sports score
 * sections and TV update prompts. The constructor loads the last cached copy from
 * SharedPreferences, and refresh() fetches a new copy on a shared background thread. A fetched
 * document replaces the in-memory payload and the cache only if the HTTP status, size limit, JSON
 * parse and schema check all pass; otherwise the previous payload stays. The result reaches the
 * RefreshCallback on the main thread. The accessors only read payload, which each successful fetch
 * replaces as a whole object rather than editing in place.
 */
package com.telnevia.apptvghbanty.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.telnevia.apptvghbanty.shared.AppNameText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StartupDataManager {
    /**
     * Value returned by availableTvUpdate; required is true when the installed version is below
     * the minimum or force_latest is set.
     */
    public static final class UpdateInfo {
        public final String title;
        public final String message;
        public final String changelog;
        public final String url;
        public final long latestVersionCode;
        public final boolean required;

        private UpdateInfo(String title, String message, String changelog,
                String url, long latestVersionCode, boolean required) {
            this.title = title;
            this.message = message;
            this.changelog = changelog;
            this.url = url;
            this.latestVersionCode = latestVersionCode;
            this.required = required;
        }
    }

    /**
     * Runs on the main looper once per refresh call; updated is true only when a new document was
     * fetched, validated and stored.
     */
    public interface RefreshCallback {
        void onComplete(StartupDataManager manager, boolean updated);
    }

    /**
     * Default endpoint, used unless the voltra.startup_url system property is set when fetch runs.
     */
    private static final String DATA_URL = "https://startup-data.example/football/ads.json";
    private static final String PREFS = "voltra_startup_data";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_FETCHED_AT = "fetched_at";
    /**
     * Limit in characters, not bytes: 2 * 1024 * 1024 = 2,097,152; readFully throws once the text
     * would go past it.
     */
    private static final int MAX_RESPONSE_CHARS = 2 * 1024 * 1024;

    /**
     * Static and single-threaded, so refreshes from every instance run one at a time in the order
     * they were submitted.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Starts empty, so every accessor returns its default until a cached or fetched document is
     * loaded.
     */
    private JSONObject payload = new JSONObject();

    /**
     * Reads the cache synchronously, so the SharedPreferences load happens on the calling thread.
     */
    public StartupDataManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        loadCached();
    }

    public void refresh(RefreshCallback callback) {
        NETWORK.execute(() -> fetch(callback));
    }

    private void fetch(RefreshCallback callback) {
        HttpURLConnection connection = null;
        boolean updated = false;
        try {
            connection = (HttpURLConnection) new URL(
                    System.getProperty("voltra.startup_url", DATA_URL)).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(20000);
            connection.setUseCaches(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "VoltraTV-Startup/1 Android");
            int code = connection.getResponseCode();
            // A non-2xx status becomes an exception that the Exception catch swallows, so the
            // callback gets updated=false.
            if (code < 200 || code >= 300) throw new IllegalStateException("HTTP " + code);
            JSONObject next = new JSONObject(readFully(connection.getInputStream()));
            // Rejects parseable JSON that has none of the expected top-level keys, so it can never
            // overwrite a good cache.
            if (!isSupportedDocument(next)) {
                throw new IllegalStateException("Unsupported startup data schema");
            }
            // Memory is swapped before the write; apply() saves asynchronously, so fetchedAt may
            // briefly lag the new payload.
            payload = next;
            prefs.edit()
                    .putString(KEY_PAYLOAD, next.toString())
                    .putLong(KEY_FETCHED_AT, System.currentTimeMillis())
                    .apply();
            updated = true;
        } catch (Exception ignored) {
        } catch (Throwable t) {
            // The callback still hears about the failure before the error propagates.
            MAIN.post(() -> callback.onComplete(this, false));
            throw t;
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Copied into an effectively final local so the lambda can capture it.
        boolean result = updated;
        MAIN.post(() -> callback.onComplete(this, result));
    }

    /**
     * The config object wins when it has the key, even if a top-level key is also present. For
     * example, {"config":{"ShowMainHome":false},"ShowMainHome":true} gives false. With neither key
     * present, the result is true.
     */
    public boolean showMainHome() {
        JSONObject config = payload.optJSONObject("config");
        if (config != null && config.has("ShowMainHome")) {
            return config.optBoolean("ShowMainHome", true);
        }
        return payload.optBoolean("ShowMainHome", true);
    }

    public boolean playInPlayer() {
        JSONObject config = payload.optJSONObject("config");
        if (config != null && config.has("PlayInPlayer")) {
            return config.optBoolean("PlayInPlayer", true);
        }
        return payload.optBoolean("PlayInPlayer", true);
    }

    /**
     * A missing key yields "" through optString and clean, so callers get an empty string rather
     * than null.
     */
    public String playerPackageAmazon() {
        JSONObject config = payload.optJSONObject("config");
        if (config != null && config.has("PlayerPackageAmazon")) {
            return clean(config.optString("PlayerPackageAmazon"));
        }
        return clean(payload.optString("PlayerPackageAmazon"));
    }

    public String playerName() {
        JSONObject config = payload.optJSONObject("config");
        if (config != null && config.has("PlayerName")) {
            return clean(config.optString("PlayerName"));
        }
        return clean(payload.optString("PlayerName"));
    }

    /**
     * Each object is checked for "PlayerIcom" first and then "PlayerIcon", with config before top
     * level. Only an https URL with a host survives; an http URL ends up as "".
     */
    public String playerIconUrl() {
        JSONObject config = payload.optJSONObject("config");
        String url = firstClean(config, "PlayerIcom", "PlayerIcon");
        if (url.isEmpty()) {
            url = firstClean(payload, "PlayerIcom", "PlayerIcon");
        }
        return httpsUrlOrEmpty(url);
    }

    /**
     * Rebuilding the array from its string form gives callers a copy, so changes they make do not
     * reach payload.
     */
    public JSONArray scores() {
        JSONArray scores = payload.optJSONArray("Scores");
        if (scores == null) return new JSONArray();
        try {
            return new JSONArray(scores.toString());
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }

    public static final class SportScore {
        public final String time;
        public final String league;
        public final String stadium;
        public final String team1Logo;
        public final String team1Name;
        public final String team2Logo;
        public final String team2Name;

        private SportScore(String time, String league, String stadium,
                           String team1Logo, String team1Name,
                           String team2Logo, String team2Name) {
            this.time = time;
            this.league = league;
            this.stadium = stadium;
            this.team1Logo = team1Logo;
            this.team1Name = team1Name;
            this.team2Logo = team2Logo;
            this.team2Name = team2Name;
        }
    }

    public static final class SportSection {
        public final String name;
        public final String imageUrl;
        public final int cardStyle;
        public final int sportStyle;
        public final List<SportScore> scores;

        private SportSection(String name, String imageUrl, int cardStyle,
                             int sportStyle, List<SportScore> scores) {
            this.name = name;
            this.imageUrl = imageUrl;
            this.cardStyle = cardStyle;
            this.sportStyle = sportStyle;
            this.scores = Collections.unmodifiableList(scores);
        }
    }

    /**
     * Items and rows that are not JSON objects are skipped. A section with no SportScores array
     * gets an empty list. Negative style values are clamped, so stylecards -2 becomes 0.
     */
    public List<SportSection> sportSections() {
        JSONArray sports = payload.optJSONArray("Scores");
        if (sports == null) return Collections.emptyList();

        List<SportSection> sections = new ArrayList<>();
        for (int i = 0; i < sports.length(); i++) {
            JSONObject item = sports.optJSONObject(i);
            if (item == null) continue;
            List<SportScore> scores = new ArrayList<>();
            JSONArray scoreRows = item.optJSONArray("SportScores");
            if (scoreRows != null) {
                for (int j = 0; j < scoreRows.length(); j++) {
                    JSONObject row = scoreRows.optJSONObject(j);
                    if (row == null) continue;
                    scores.add(new SportScore(
                            clean(row.optString("Time")),
                            clean(row.optString("League")),
                            clean(row.optString("Stadium")),
                            clean(row.optString("Team1Logo")),
                            clean(row.optString("Team1Name")),
                            clean(row.optString("Team2Logo")),
                            clean(row.optString("Team2Name"))));
                }
            }
            sections.add(new SportSection(
                    clean(item.optString("SportName")),
                    clean(item.optString("SportImage")),
                    nonNegative(item.optInt("stylecards", 0)),
                    nonNegative(item.optInt("stylesports", 0)),
                    scores));
        }
        return Collections.unmodifiableList(sections);
    }

    /**
     * A string round trip that returns a separate copy of the whole document.
     */
    public JSONObject snapshot() {
        try {
            return new JSONObject(payload.toString());
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    /**
     * Returns 0 before the first successful fetch, and after loadCached has discarded an
     * unreadable cache.
     */
    public long fetchedAt() {
        return prefs.getLong(KEY_FETCHED_AT, 0L);
    }

    /**
     * Returns null when updates.tv is missing, disabled or has an unusable url. If the latest or
     * minimum code is missing, it defaults to the installed code. For example, installed 40 with
     * minimum_version_code 42 gives required=true and latest=40. Latest is passed through without
     * being compared to installed.
     */
    public UpdateInfo availableTvUpdate() {
        JSONObject updates = payload.optJSONObject("updates");
        JSONObject tv = updates == null ? null : updates.optJSONObject("tv");
        if (tv == null || !tv.optBoolean("enabled", false)) return null;
        long installed = versionCode();
        long latest = tv.optLong("latest_version_code", installed);
        long minimum = tv.optLong("minimum_version_code", installed);
        String url = updateUrlOrEmpty(tv.optString("url", ""));
        if (url.isEmpty()) return null;
        boolean required = installed < minimum || tv.optBoolean("force_latest", false);
        return new UpdateInfo(
                AppNameText.resolve(context, nonEmpty(tv.optString("title"), "Update {app_name}")),
                AppNameText.resolve(context, nonEmpty(tv.optString("message"), "A newer version of {app_name} is available.")),
                AppNameText.resolve(context, tv.optString("changelog", "").trim()),
                url,
                latest,
                required);
    }

    /**
     * Cache that cannot be parsed is removed along with its timestamp, so the next start does not
     * retry it and fetchedAt reads 0.
     */
    private void loadCached() {
        String cached = prefs.getString(KEY_PAYLOAD, null);
        if (cached == null) return;
        try {
            payload = new JSONObject(cached);
        } catch (Exception ignored) {
            prefs.edit().remove(KEY_PAYLOAD).remove(KEY_FETCHED_AT).apply();
            payload = new JSONObject();
        }
    }

    /**
     * Uses the long version code on API 28 (P) and above and the int field below it. Returns 0 if
     * the package lookup fails.
     */
    private long versionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    // Accepts https links, Amazon Appstore web links (upgraded to https) and amzn://apps/android links.
    private static String updateUrlOrEmpty(String value) {
        try {
            Uri uri = Uri.parse(value == null ? "" : value.trim());
            String scheme = uri.getScheme();
            if ("https".equalsIgnoreCase(scheme)
                    && uri.getHost() != null && !uri.getHost().isEmpty()) {
                return uri.toString();
            }
            if ("http".equalsIgnoreCase(scheme) && isAmazonAppstoreWebLink(uri)) {
                return uri.buildUpon().scheme("https").build().toString();
            }
            if ("amzn".equalsIgnoreCase(scheme)
                    && "apps".equalsIgnoreCase(uri.getHost())
                    && "/android".equalsIgnoreCase(uri.getPath())) {
                return uri.toString();
            }
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Whitespace-only text counts as empty; non-empty values are returned trimmed.
     */
    private static String nonEmpty(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private static String clean(String value) { return value == null ? "" : value.trim(); }

    /**
     * Returns the first key whose trimmed value is non-empty, in argument order. A null object
     * gives "".
     */
    private static String firstClean(JSONObject object, String... keys) {
        if (object == null) return "";
        for (String key : keys) {
            String value = clean(object.optString(key));
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    private static String httpsUrlOrEmpty(String value) {
        try {
            Uri uri = Uri.parse(clean(value));
            if ("https".equalsIgnoreCase(uri.getScheme())
                    && uri.getHost() != null && !uri.getHost().isEmpty()) {
                return uri.toString();
            }
        } catch (Exception ignored) {}
        return "";
    }

    private static int nonNegative(int value) { return Math.max(0, value); }

    private static boolean isAmazonAppstoreWebLink(Uri uri) {
        if (!AMAZON_APP_PATH.equalsIgnoreCase(uri.getPath())) return false;
        String host = uri.getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.US);
        if (host.startsWith("www.")) host = host.substring(4);
        return host.equals("amazon.com") || host.matches("amazon\\.[a-z]{2,3}(\\.[a-z]{2})?");
    }

    /**
     * A compile-time constant, so using it in methods above this declaration is fine.
     */
    private static final String AMAZON_APP_PATH = "/gp/mas/dl/android";

    /**
     * A document passes with any one of these four top-level keys, whatever its value; {} is
     * rejected.
     */
    private static boolean isSupportedDocument(JSONObject document) {
        return document.has("Scores") || document.has("ShowMainHome")
                || document.has("config") || document.has("updates");
    }

    /**
     * The length check runs before each append, so a response of exactly 2,097,152 characters is
     * accepted and one more is rejected. Try-with-resources closes the reader on both paths.
     */
    private static String readFully(InputStream input) throws Exception {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(input, StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                if (builder.length() + read > MAX_RESPONSE_CHARS) {
                    throw new IllegalStateException("Startup response is too large");
                }
                builder.append(buffer, 0, read);
            }
        }
        return builder.toString();
    }
}
