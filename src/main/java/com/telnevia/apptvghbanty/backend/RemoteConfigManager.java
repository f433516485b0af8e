/*
 * Holds a JSON configuration that is loaded from shared preferences at construction, replaced by a
 * background HTTP fetch, and then queried through typed accessors. refresh queues fetch on one
 * static worker thread. A successful fetch swaps the volatile config reference, persists the new
 * config and reports through the main-thread handler. Each accessor reads whichever config object
 * is current and falls back to caller defaults or empty results when a section is absent. Banner
 * lookup combines the config with the device platform, the installed version code and the caller's
 * country, and ServerConfig and BannerPlacement wrap the returned entries.
 */
package com.telnevia.apptvghbanty.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runtime configuration for server choices, feature flags, network tuning and banner
 * placements, fetched remotely and cached in shared preferences.
 */
public final class RemoteConfigManager {

  /**
   * Default endpoint, which fetch replaces when the system property voltra.config_url is set.
   */
  private static final String CONFIG_URL =
      "https://api.config.example/amazondata.json";

  /**
   * Caps the decoded response at 262,144 characters, and readFully aborts before appending a chunk
   * that would exceed it.
   */
  private static final int MAX_RESPONSE_CHARS = 256 * 1024;
  private static final String PREFS = "voltra_remote_config";
  private static final String LEGACY_KEY_RESPONSE = "published_response";
  /**
   * Current cache key holding the extracted config. The legacy key is read only as a fallback and
   * is removed on the next successful fetch.
   */
  private static final String KEY_CONFIG = "app_config_v2";
  private static final String KEY_FETCHED_AT = "fetched_at";
  /**
   * One static thread is shared by every instance, so refreshes run one at a time in submission
   * order.
   */
  private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private final Context context;
  private final SharedPreferences preferences;
  /**
   * Volatile so main-thread readers see the object published by the worker. It is replaced as a
   * whole rather than edited, and it starts empty so accessors return defaults.
   */
  private volatile JSONObject config = new JSONObject();

  public interface RefreshCallback {
    void onComplete(RemoteConfigManager manager, boolean refreshed);
  }

  /**
   * The cache is read synchronously here, so queries answer from the last saved config before any
   * refresh completes.
   */
  public RemoteConfigManager(Context context) {
    this.context = context.getApplicationContext();
    this.preferences = this.context.getSharedPreferences(
        PREFS,
        Context.MODE_PRIVATE);
    loadCached();
  }

  /**
   * Returns immediately. The callback later runs on the main thread with true only when a new
   * config was accepted and saved.
   */
  public void refresh(RefreshCallback callback) {
    NETWORK.execute(() -> fetch(callback));
  }

  private void fetch(RefreshCallback callback) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(
          System.getProperty("voltra.config_url", CONFIG_URL)).openConnection();
      connection.setRequestMethod("GET");
      connection.setConnectTimeout(12_000);
      connection.setReadTimeout(20_000);
      connection.setUseCaches(true);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("User-Agent", "VoltraTV/10 Android");
      int code = connection.getResponseCode();
      // Any non-2xx status, e.g. 404 or 500, becomes an exception, so the catch reports false and
      // the previous config stays in use.
      if (code < 200 || code >= 300) {
        throw new IllegalStateException("HTTP " + code);
      }
      // Accepts either a bare config or a response that wraps it under a "config" key.
      JSONObject candidate =
          extractConfig(new JSONObject(readFully(connection.getInputStream())));
      // Only schema_version 1 is accepted; a missing field reads as 0 and is rejected.
      if (candidate.optInt("schema_version", 0) != 1) {
        throw new IllegalStateException("Unsupported config schema");
      }
      // The in-memory swap comes before persistence, so queries see the new config even though
      // apply writes to disk asynchronously.
      config = candidate;
      preferences.edit()
          .putString(KEY_CONFIG, candidate.toString())
          .remove(LEGACY_KEY_RESPONSE)
          .putLong(KEY_FETCHED_AT, System.currentTimeMillis())
          .apply();
      MAIN.post(() -> callback.onComplete(this, true));
    } catch (Exception exception) {
      // Network, parse, size-limit and schema failures all leave both the in-memory and the cached
      // config untouched.
      MAIN.post(() -> callback.onComplete(this, false));
    } finally {
      // Runs on both paths, including when getResponseCode throws.
      if (connection != null) connection.disconnect();
    }
  }

  private static String readFully(InputStream input) throws Exception {
    StringBuilder builder = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(input, StandardCharsets.UTF_8))) {
      char[] buffer = new char[4096];
      int read;
      while ((read = reader.read(buffer)) != -1) {
        // The check runs before appending, so a chunk that would cross the limit fails the whole
        // read instead of being truncated.
        if (builder.length() + read > MAX_RESPONSE_CHARS) {
          throw new IllegalStateException("Config response is too large");
        }
        builder.append(buffer, 0, read);
      }
    }
    return builder.toString();
  }

  /**
   * Zero means no fetch has been saved, or the cache was cleared as corrupt or unsupported.
   */
  public long fetchedAt() {
    return preferences.getLong(KEY_FETCHED_AT, 0);
  }

  public boolean isFeatureEnabled(String key, boolean defaultValue) {
    JSONObject features = config.optJSONObject("features");
    // A key that exists but holds a value optBoolean cannot read still yields defaultValue.
    return features != null && features.has(key)
        ? features.optBoolean(key, defaultValue)
        : defaultValue;
  }

  /**
   * Configured values are clamped, e.g. 500 becomes 1,000 and 90,000 becomes 60,000. An absent
   * section or key returns the caller default without clamping.
   */
  public int connectTimeoutMs(int defaultValue) {
    return boundedInt(config.optJSONObject("network"), "connect_timeout_ms",
        defaultValue, 1_000, 60_000);
  }

  public int readTimeoutMs(int defaultValue) {
    return boundedInt(config.optJSONObject("network"), "read_timeout_ms",
        defaultValue, 1_000, 120_000);
  }

  /**
   * Clamped to 0 through 5, so a configured 9 gives 5 retries.
   */
  public int retryCount(int defaultValue) {
    return boundedInt(config.optJSONObject("network"), "retry_count",
        defaultValue, 0, 5);
  }

  /**
   * Returns the first entry in the category whose id matches exactly. With no match it returns an
   * empty ServerConfig whose isPresent is false, never null.
   */
  public ServerConfig server(String category, String id) {
    JSONObject servers = config.optJSONObject("servers");
    JSONArray values = servers == null ? null : servers.optJSONArray(category);
    if (values != null) {
      for (int index = 0; index < values.length(); index++) {
        JSONObject candidate = values.optJSONObject(index);
        if (candidate != null && id.equals(candidate.optString("id"))) {
          return new ServerConfig(candidate);
        }
      }
    }
    return new ServerConfig(null);
  }

  /**
   * Non-object items are skipped. Entries without display_order sort last via Integer.MAX_VALUE,
   * and the stable sort keeps ties in their config order.
   */
  public List<ServerConfig> servers(String category) {
    JSONObject servers = config.optJSONObject("servers");
    JSONArray values = servers == null ? null : servers.optJSONArray(category);
    if (values == null) return Collections.emptyList();
    List<ServerConfig> result = new ArrayList<>();
    for (int index = 0; index < values.length(); index++) {
      JSONObject candidate = values.optJSONObject(index);
      if (candidate != null) result.add(new ServerConfig(candidate));
    }
    result.sort(Comparator.comparingInt(
        server -> server.displayOrder(Integer.MAX_VALUE)));
    return Collections.unmodifiableList(result);
  }

  /**
   * Returns null unless ads are enabled, and premium users get null unless exclude_premium is
   * explicitly false. A matching placement that fails a filter lets the search continue, but the
   * first one passing every filter ends it, with null if it has no https image.
   */
  public BannerPlacement banner(
      String placementId,
      boolean premium,
      String country) {
    JSONObject ads = config.optJSONObject("ads");
    if (ads == null || !ads.optBoolean("enabled", false)) return null;
    if (premium && ads.optBoolean("exclude_premium", true)) return null;
    JSONArray placements = ads.optJSONArray("placements");
    if (placements == null) return null;
    for (int index = 0; index < placements.length(); index++) {
      JSONObject placement = placements.optJSONObject(index);
      if (placement == null || !placementId.equals(placement.optString("id"))) {
        continue;
      }
      if (!placement.optBoolean("enabled", false)
          || !contains(placement.optJSONArray("platforms"), platform())) {
        continue;
      }
      long version = versionCode();
      // minimum_version_code defaults to 1, so an unreadable version code of 0 excludes the
      // placement. The maximum applies only when present and non-null; e.g. min 10 and max 20
      // admit versions 10 through 20.
      if (version < placement.optLong("minimum_version_code", 1L)
          || (!placement.isNull("maximum_version_code")
          && version > placement.optLong("maximum_version_code", Long.MAX_VALUE))) {
        continue;
      }
      JSONArray countries = placement.optJSONArray("countries");
      // A missing or empty countries list admits every country. A null country becomes an empty
      // string.
      if (countries != null && countries.length() > 0
          && !contains(countries, country == null ? "" : country.toUpperCase(Locale.US))) {
        continue;
      }
      String title = brandText(placement.optString("title", "").trim());
      String message = brandText(placement.optString("message", "").trim());
      String ctaLabel = brandText(placement.optString("cta_label", "").trim());
      String actionUrl = httpsOrEmpty(placement.optString("action_url"));
      // The platform-specific image wins when it is an https URL, otherwise the generic image_url
      // is used, and non-https values count as missing.
      String imageUrl = nonEmpty(httpsOrEmpty(placement.optString(
          "tv".equals(platform()) ? "image_url_tv" : "image_url_mobile")),
          httpsOrEmpty(placement.optString("image_url", "")));
      if (imageUrl.isEmpty()) return null;
      return new BannerPlacement(
          placementId,
          placement.optString("ad_unit_id", "").trim(),
          Math.max(30, placement.optInt("refresh_seconds", 60)),
          brandText(nonEmpty(placement.optString("eyebrow"), "{app_name}")),
          title,
          message,
          ctaLabel,
          actionUrl,
          imageUrl);
    }
    return null;
  }

  private String brandText(String value) {
    return AppNameText.resolve(context, value);
  }

  /**
   * Prefers the current key over the legacy one and runs either through extractConfig like a fresh
   * download. The reset comes first, so a failed parse leaves the defaults in place.
   */
  private void loadCached() {
    config = new JSONObject();
    String cached = preferences.getString(KEY_CONFIG, null);
    if (cached == null) cached = preferences.getString(LEGACY_KEY_RESPONSE, null);
    if (cached == null) return;
    try {
      JSONObject candidate = extractConfig(new JSONObject(cached));
      if (candidate.optInt("schema_version", 0) != 1) {
        // Unsupported cache entries are wiped along with the timestamp, so fetchedAt returns 0
        // afterwards.
        clearCachedConfig();
        return;
      }
      config = candidate;
    } catch (Exception ignored) {
      // A corrupt local cache cannot be trusted; start clean.
      clearCachedConfig();
    }
  }

  private void clearCachedConfig() {
    preferences.edit()
        .remove(KEY_CONFIG)
        .remove(LEGACY_KEY_RESPONSE)
        .remove(KEY_FETCHED_AT)
        .apply();
  }

  /**
   * A "config" member that is not a JSON object is ignored, and the whole response is used.
   */
  private static JSONObject extractConfig(JSONObject response) {
    JSONObject nested = response.optJSONObject("config");
    return nested == null ? response : nested;
  }

  private String platform() {
    return DeviceClassDetector.platform(context);
  }

  @SuppressWarnings("deprecation")
  private long versionCode() {
    try {
      PackageInfo info =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? info.getLongVersionCode()
          : info.versionCode;
    } catch (PackageManager.NameNotFoundException ignored) {
      return 0;
    }
  }

  private static int boundedInt(
      JSONObject values,
      String key,
      int defaultValue,
      int minimum,
      int maximum) {
    // A key that is present but non-numeric yields the default and is still clamped, unlike a
    // missing key.
    if (values == null || !values.has(key)) return defaultValue;
    return Math.max(minimum, Math.min(maximum, values.optInt(key, defaultValue)));
  }

  private static boolean contains(JSONArray values, String expected) {
    // A null array counts as containing everything, and comparison ignores case, so "TV" matches
    // "tv".
    if (values == null) return true;
    for (int index = 0; index < values.length(); index++) {
      if (expected.equalsIgnoreCase(values.optString(index))) return true;
    }
    return false;
  }

  private static String nonEmpty(String value, String fallback) {
    // Returns the trimmed value, or the fallback when value is null or blank.
    return value == null || value.trim().isEmpty() ? fallback : value.trim();
  }

  private static String httpsOrEmpty(String value) {
    String trimmed = value == null ? "" : value.trim();
    return trimmed.startsWith("https://") ? trimmed : "";
  }

  /**
   * Result of banner: imageUrl is always a non-empty https URL, and actionUrl is either https or
   * empty.
   */
  public static final class BannerPlacement {
    public final String id;
    public final String adUnitId;
    public final int refreshSeconds;
    public final String eyebrow;
    public final String title;
    public final String message;
    public final String ctaLabel;
    public final String actionUrl;
    public final String imageUrl;

    private BannerPlacement(
        String id, String adUnitId, int refreshSeconds,
        String eyebrow, String title, String message,
        String ctaLabel, String actionUrl, String imageUrl) {
      this.id = id;
      this.adUnitId = adUnitId;
      this.refreshSeconds = refreshSeconds;
      this.eyebrow = eyebrow;
      this.title = title;
      this.message = message;
      this.ctaLabel = ctaLabel;
      this.actionUrl = actionUrl;
      this.imageUrl = imageUrl;
    }
  }

  /**
   * View over one server entry. An absent entry wraps an empty object, so every accessor returns
   * its default instead of failing.
   */
  public static final class ServerConfig {
    private final JSONObject value;
    private final boolean present;

    private ServerConfig(JSONObject value) {
      this.present = value != null;
      this.value = value == null ? new JSONObject() : value;
    }

    public boolean isPresent() {
      return present;
    }

    public String id() {
      return value.optString("id", "").trim();
    }

    public String name(String defaultValue) {
      return string("name", defaultValue);
    }

    public boolean isEnabled() {
      // Servers are enabled unless the entry sets enabled to false, and an absent entry also
      // reports enabled.
      return value.optBoolean("enabled", true);
    }

    public boolean bool(String key, boolean defaultValue) {
      return value.has(key) ? value.optBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Blank values fall back to the default, unlike bool and integer, which fall back only when
     * the key is missing or unreadable.
     */
    public String string(String key, String defaultValue) {
      String result = value.optString(key, "").trim();
      return result.isEmpty() ? defaultValue : result;
    }

    public int integer(String key, int defaultValue) {
      return value.has(key) ? value.optInt(key, defaultValue) : defaultValue;
    }

    public int displayOrder(int defaultValue) {
      return integer("display_order", defaultValue);
    }

    public JSONObject headers() {
      JSONObject headers = value.optJSONObject("headers");
      return headers == null ? new JSONObject() : headers;
    }

    /**
     * Builds an insertion-ordered map of trimmed names to trimmed values, dropping any pair whose
     * name or value is blank, with non-string values turned to text by optString.
     */
    public Map<String, String> headerMap() {
      JSONObject source = headers();
      Map<String, String> headers = new LinkedHashMap<>();
      Iterator<String> names = source.keys();
      while (names.hasNext()) {
        String name = names.next();
        String headerValue = source.optString(name, "").trim();
        if (!name.trim().isEmpty() && !headerValue.isEmpty()) {
          headers.put(name.trim(), headerValue);
        }
      }
      return headers;
    }
  }
}
