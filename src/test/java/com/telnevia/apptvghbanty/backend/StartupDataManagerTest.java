/*
 * Tests StartupDataManager with a LocalServer reached through a system property: each test seeds
 * the cached payload and builds a manager, or serves a reply and runs refresh until its callback
 * answers. Checks cover which replies are kept, precedence between top-level fields and the nested
 * config object, parsing of Scores into sport sections, and when a TV update is offered or
 * required.
 */
package com.telnevia.apptvghbanty.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupDataManagerTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = app.getSharedPreferences("voltra_startup_data", 0);
  private LocalServer server;

  @Before
  public void start() throws Exception {
    server = new LocalServer();
    System.setProperty("voltra.startup_url", server.url("/startup"));
  }

  @After
  public void stop() {
    System.clearProperty("voltra.startup_url");
    server.close();
  }

  private StartupDataManager seeded(String payload) {
    prefs.edit().putString("payload", payload.replace('\'', '"')).commit();
    return new StartupDataManager(app);
  }

  private static boolean refresh(StartupDataManager manager) {
    Boolean[] result = new Boolean[1];
    manager.refresh((source, updated) -> result[0] = updated);
    Background.waitFor(() -> result[0] != null);
    return result[0];
  }

  private StartupDataManager.UpdateInfo update(String tv) {
    // Wraps the given fields in an enabled tv update block.
    return seeded("{'updates':{'tv':{'enabled':true," + tv + "}}}").availableTvUpdate();
  }

  @Test
  public void refreshStoresDocumentAndUnreadableCacheIsDropped() {
    server.reply("/startup", 200, "{\"ShowMainHome\":false}");
    StartupDataManager manager = new StartupDataManager(app);
    assertTrue(refresh(manager));
    assertFalse(manager.showMainHome());
    assertFalse(new StartupDataManager(app).showMainHome());
    assertTrue(manager.fetchedAt() > 0);

    // An unreadable cached payload gives the default true and empties the preferences file.
    assertTrue(seeded("{broken").showMainHome());
    assertTrue(prefs.getAll().isEmpty());
  }

  @Test
  public void rejectedRepliesKeepPayloadAndReportFalse() {
    StartupDataManager manager = seeded("{'ShowMainHome':false}");
    String fresh = "{\"ShowMainHome\":true";
    // Rejected: an object without ShowMainHome, a 404, a top-level array, and a body of over two
    // million characters.
    String[][] replies = {
        {"200", "{\"Other\":true}"},
        {"404", fresh + "}"},
        {"200", "[]"},
        {"200", fresh + ",\"pad\":\"" + "x".repeat(2_100_000) + "\"}"}};
    for (String[] reply : replies) {
      server.reply("/startup", Integer.parseInt(reply[0]), reply[1]);
      assertFalse(refresh(manager));
      assertFalse(manager.showMainHome());
      assertFalse(new StartupDataManager(app).showMainHome());
    }
  }

  @Test
  public void homeAndPlayerSettingsFollowKeyPrecedence() {
    // Keys under config win even when empty, so playerName is empty and ShowMainHome false; the
    // top-level-only PlayInPlayer is still read and the package name is trimmed.
    StartupDataManager manager = seeded("{'ShowMainHome':true,'PlayInPlayer':false,'PlayerName':'Top',"
        + "'PlayerPackageAmazon':' top.pkg ','PlayerIcom':'https://img/icom.png','PlayerIcon':'https://img/icon.png',"
        + "'config':{'ShowMainHome':false,'PlayerName':'','PlayerIcom':' ','PlayerIcon':''}}");
    assertFalse(manager.showMainHome());
    assertFalse(manager.playInPlayer());
    assertEquals("", manager.playerName());
    assertEquals("top.pkg", manager.playerPackageAmazon());
    // The icon skips blank config values and takes the top-level PlayerIcom ahead of PlayerIcon.
    assertEquals("https://img/icom.png", manager.playerIconUrl());

    StartupDataManager other =
        seeded("{'PlayerIcom':'https://img/top.png','config':{'PlayerIcon':'http://img/icon.png'}}");
    assertTrue(other.showMainHome());
    assertTrue(other.playInPlayer());
    // Here a non-blank config PlayerIcon outranks the top-level PlayerIcom, and being http it
    // yields an empty string instead of a fallback; absent flags default to true.
    assertEquals("", other.playerIconUrl());
  }

  @Test
  public void scoresAndSportSectionsSkipNonObjects() {
    StartupDataManager manager = seeded("{'Scores':[{'SportName':' Football ','stylecards':3,'stylesports':-2,"
        + "'SportScores':[{'Time':'20:00','Team1Name':' Home ','Team2Name':'Away'},7]},'x',{}]}");
    // Adding to the array scores() returns does not change later calls, which still see three
    // entries.
    manager.scores().put(1);
    assertEquals(3, manager.scores().length());

    List<StartupDataManager.SportSection> sections = manager.sportSections();
    // 'x' and the 7 inside SportScores are skipped, but the empty object still becomes a section
    // with an empty name.
    assertEquals(2, sections.size());
    StartupDataManager.SportSection football = sections.get(0);
    assertEquals("Football", football.name);
    assertEquals(3, football.cardStyle);
    // A negative stylesports becomes 0, and a missing league reads as an empty string.
    assertEquals(0, football.sportStyle);
    assertEquals(1, football.scores.size());
    assertEquals("Home", football.scores.get(0).team1Name);
    assertEquals("", football.scores.get(0).league);
    assertEquals("", sections.get(1).name);
    // Scores given as an object yields no sections.
    assertTrue(seeded("{'Scores':{}}").sportSections().isEmpty());
  }

  @Test
  public void tvUpdateNeedsEnabledFlagAndAcceptedLinkAndIsRequiredBelowMinimum() {
    assertNull(seeded("{'updates':{'tv':{'enabled':false,'url':'https://store.example/app'}}}")
        .availableTvUpdate());
    // Empty and plain http links are refused, even with a store path on another host; an http link
    // on the store's web host is upgraded to https, and the store app scheme passes unchanged.
    assertNull(update("'url':''"));
    assertNull(update("'url':'http://store.example/app'"));
    assertNull(update("'url':'http://store.example/gp/mas/dl/android'"));
    assertEquals("https://www.amazon.co.uk/gp/mas/dl/android?p=x",
        update("'url':'http://www.amazon.co.uk/gp/mas/dl/android?p=x'").url);
    assertEquals("amzn://apps/android?p=x", update("'url':'amzn://apps/android?p=x'").url);

    // The installed versionCode is 10.
    StartupDataManager.UpdateInfo optional = update("'url':'https://store.example/app',"
        + "'latest_version_code':12,'minimum_version_code':10");
    // Installed 10 is not below minimum 10, so the update is optional.
    assertFalse(optional.required);
    assertEquals(12, optional.latestVersionCode);
    assertEquals("Update Voltra TV", optional.title);
    assertFalse(update("'url':'https://store.example/app'").required);
    // A minimum above 10, or force_latest, makes it required.
    assertTrue(update("'url':'https://store.example/app','minimum_version_code':11").required);
    assertTrue(update("'url':'https://store.example/app','force_latest':true").required);
  }
}
