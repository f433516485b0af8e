/*
 * Drives RemoteConfigManager against a LocalServer whose URL reaches the manager through a system
 * property, set before each test and cleared after it. Each test either seeds a cached config into
 * the manager's preferences file and builds a new manager, which loads that cache when
 * constructed, or queues a server reply and runs refresh until its callback reports. Many checks
 * are repeated on a second manager built from the same preferences, which proves what was
 * persisted and not only what one instance holds.
 */
package com.telnevia.apptvghbanty.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class RemoteConfigManagerTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = app.getSharedPreferences("voltra_remote_config", 0);
  private LocalServer server;

  @Before
  public void start() throws Exception {
    server = new LocalServer();
    System.setProperty("voltra.config_url", server.url("/config"));
  }

  @After
  public void stop() {
    System.clearProperty("voltra.config_url");
    server.close();
  }

  private static String json(String text) {
    // Lets JSON be written with single quotes inside Java strings, so no test value may contain an
    // apostrophe.
    return text.replace('\'', '"');
  }

  private RemoteConfigManager seeded(String config) {
    // commit writes synchronously, so the cache is in place before the constructor reads it; this
    // key holds the bare config object, while server replies wrap it in a config field.
    prefs.edit().putString("app_config_v2", json(config)).commit();
    return new RemoteConfigManager(app);
  }

  private static boolean refresh(RemoteConfigManager manager) {
    // The lambda records the callback's refreshed flag in a one-element array; null means the
    // callback has not run, and waitFor returns once it has.
    Boolean[] result = new Boolean[1];
    manager.refresh((source, refreshed) -> result[0] = refreshed);
    Background.waitFor(() -> result[0] != null);
    return result[0];
  }

  @Test
  public void refreshStoresConfigAndReportsTrue() {
    prefs.edit().putString("published_response", json("{'schema_version':1}")).commit();
    server.reply("/config", 200, json("{'config':{'schema_version':1,'features':{'movies':false}}}"));
    RemoteConfigManager manager = new RemoteConfigManager(app);

    assertTrue(refresh(manager));
    assertFalse(manager.isFeatureEnabled("movies", true));
    assertFalse(new RemoteConfigManager(app).isFeatureEnabled("movies", true));
    assertFalse(prefs.contains("published_response"));
    assertTrue(manager.fetchedAt() > 0);
    assertEquals("application/json", server.requests.get(0).header("Accept"));
  }

  @Test
  public void failedRefreshKeepsOldConfigAndReportsFalse() {
    RemoteConfigManager manager = seeded("{'schema_version':1,'features':{'movies':false}}");
    String fresh = json("{'schema_version':1,'features':{'movies':true}");
    // Rejected replies: a server error, a body padded with 300,000 extra characters, text that is
    // not JSON, and schema_version 2 instead of 1; fresh is left unclosed so each reply can finish
    // it.
    String[][] replies = {
        {"500", fresh + "}"},
        {"200", fresh + ",\"pad\":\"" + "x".repeat(300_000) + "\"}"},
        {"200", "not json"},
        {"200", fresh.replace(":1,", ":2,") + "}"}};
    for (String[] reply : replies) {
      server.reply("/config", Integer.parseInt(reply[0]), reply[1]);
      assertFalse(refresh(manager));
      assertFalse(manager.isFeatureEnabled("movies", true));
      assertFalse(new RemoteConfigManager(app).isFeatureEnabled("movies", true));
    }
  }

  @Test
  public void cacheLoadPrefersCurrentKeyThenLegacyAndWipesBadCache() {
    prefs.edit().putLong("fetched_at", 5)
        .putString("published_response", json("{'config':{'schema_version':1,'features':{'a':false}}}"))
        .commit();
    // With both keys present the current key wins; once it is removed, the legacy copy, wrapped in
    // config like a server reply, is used instead.
    assertTrue(seeded("{'schema_version':1,'features':{'a':true}}").isFeatureEnabled("a", false));
    prefs.edit().remove("app_config_v2").commit();
    assertFalse(new RemoteConfigManager(app).isFeatureEnabled("a", true));

    // An unreadable current key gives defaults and wipes the whole file, legacy key and fetch time
    // included; a schema version 2 cache is treated the same.
    assertTrue(seeded("{broken").isFeatureEnabled("a", true));
    assertTrue(prefs.getAll().isEmpty());
    assertTrue(seeded("{'schema_version':2,'features':{'a':false}}").isFeatureEnabled("a", true));
    assertTrue(prefs.getAll().isEmpty());
  }

  @Test
  public void featuresAndClampedNetworkValues() {
    RemoteConfigManager manager = seeded("{'schema_version':1,'features':{'movies':false,'anime':true},"
        + "'network':{'connect_timeout_ms':500,'read_timeout_ms':999999,'retry_count':'many'}}");
    assertFalse(manager.isFeatureEnabled("movies", true));
    assertTrue(manager.isFeatureEnabled("anime", false));
    assertTrue(manager.isFeatureEnabled("channels", true));
    assertEquals(1_000, manager.connectTimeoutMs(5));
    assertEquals(120_000, manager.readTimeoutMs(5));
    // Not a number: the default, then clamped.
    assertEquals(5, manager.retryCount(9));

    RemoteConfigManager other = seeded("{'schema_version':1,'network':{'retry_count':-3}}");
    // A missing key returns the default untouched, 7 here although below the 1,000 floor that
    // raised 500, whereas the non-numeric retry_count's default was clamped; -3 retries become 0.
    assertEquals(7, other.connectTimeoutMs(7));
    assertEquals(0, other.retryCount(2));
  }

  @Test
  public void serversKeepOrderSkipMissingEntriesAndCleanHeaders() {
    // Expected order: display_order ascending with ties kept in list order (b before d), then
    // entries without an order in list order; the non-object 7 is dropped and the duplicate a is
    // kept.
    RemoteConfigManager manager = seeded("{'schema_version':1,'servers':{'movies':["
        + "{'id':'b','display_order':2,'headers':{' X-Token ':' t ','X-Blank':' '}},{'id':'c'},7,"
        + "{'id':'a','display_order':1,'enabled':false},{'id':'d','display_order':2},{'id':'a','name':'Later'}]}}");
    List<String> ids = new ArrayList<>();
    for (RemoteConfigManager.ServerConfig server : manager.servers("movies")) ids.add(server.id());
    assertEquals(Arrays.asList("a", "b", "d", "c", "a"), ids);

    // Lookup by id returns the first a, the disabled one without a name, not the later one named
    // Later.
    RemoteConfigManager.ServerConfig first = manager.server("movies", "a");
    assertFalse(first.isEnabled());
    assertEquals("none", first.name("none"));
    assertEquals(Collections.singletonMap("X-Token", "t"), manager.server("movies", "b").headerMap());
    assertFalse(manager.server("movies", "zz").isPresent());
    assertTrue(manager.server("sports", "a").isEnabled());
    assertTrue(manager.servers("sports").isEmpty());
  }

  @Test
  public void bannerComesFromTheFirstPlacementThatMatches() {
    // With installed version code 10 on a TV, placement 0 is disabled, 1 is mobile only, 2 needs
    // 11 and 3 allows at most 9, so 4 is the first match for country us.
    String ads = "{'schema_version':1,'ads':{'enabled':true,'placements':["
        + "{'id':'home','enabled':false,'image_url':'https://img/0.png'},"
        + "{'id':'home','enabled':true,'platforms':['mobile'],'image_url':'https://img/1.png'},"
        + "{'id':'home','enabled':true,'minimum_version_code':11,'image_url':'https://img/2.png'},"
        + "{'id':'home','enabled':true,'maximum_version_code':9,'image_url':'https://img/3.png'},"
        + "{'id':'home','enabled':true,'platforms':['TV'],'countries':['us'],'refresh_seconds':5,"
        + "'title':' Watch {app_name} ','image_url':'https://img/4.png','image_url_tv':'https://img/4tv.png'},"
        + "{'id':'home','enabled':true,'minimum_version_code':10,'maximum_version_code':null,"
        + "'countries':[],'image_url_tv':'http://img/5.png'},"
        + "{'id':'home','enabled':true,'image_url':'https://img/6.png'}]}}";
    // Robolectric's UiModeManager ignores the television qualifier; a TV also declares leanback.
    shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
    RemoteConfigManager manager = seeded(ads);
    RemoteConfigManager.BannerPlacement banner = manager.banner("home", false, "us");
    assertEquals("https://img/4tv.png", banner.imageUrl);
    // The TV image is preferred while it is https; the title is trimmed with {app_name} filled in,
    // the eyebrow is the app name, and refresh_seconds of 5 comes back as 30.
    assertEquals("Watch Voltra TV", banner.title);
    assertEquals("Voltra TV", banner.eyebrow);
    assertEquals(30, banner.refreshSeconds);
    // A platform image that is not https falls back to the shared one.
    assertEquals("https://img/4.png", seeded(ads.replace("https://img/4tv", "http://img/4tv"))
        .banner("home", false, "us").imageUrl);
    // Elsewhere the first match has only an http image, so no later placement is tried.
    assertNull(manager.banner("home", false, "DE"));
    // Premium users get no banner by default; with exclude_premium false they get placement 4,
    // which also shows that country codes match regardless of case.
    assertNull(manager.banner("home", true, "US"));
    assertNull(manager.banner("side", false, "US"));

    String premium = ads.replace("'placements'", "'exclude_premium':false,'placements'");
    assertEquals("https://img/4tv.png", seeded(premium).banner("home", true, "US").imageUrl);
    assertNull(seeded(ads.replace("'ads':{'enabled':true", "'ads':{'enabled':false"))
        .banner("home", false, "US"));
  }
}
