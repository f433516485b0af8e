/*
 * Tests UpdateLinkLauncher.open, which starts a view intent for an update link and reports whether
 * it started. handles registers a fake activity for a scheme and turns on activity checking, so a
 * link that no activity resolves makes open return false; opened takes the data of the next
 * started intent. For this app's own package, the store app scheme is tried before the store's web
 * page.
 */
package com.telnevia.apptvghbanty.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateLinkLauncherTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Naming this app's package is what gives a store link the app-scheme and web fallbacks.
   */
  private final String ownApp = "p=" + app.getPackageName();

  /** Installs an app that opens links of the scheme; starting unresolvable links then fails. */
  private void handles(String scheme) throws Exception {
    shadowOf(app).checkActivities(true);
    ComponentName component = new ComponentName("handler." + scheme, "Handler");
    ShadowPackageManager packages = shadowOf(app.getPackageManager());
    packages.addActivityIfNotPresent(component);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    filter.addDataScheme(scheme);
    packages.addIntentFilterForActivity(component, filter);
  }

  private String opened() {
    Intent intent = shadowOf(app).getNextStartedActivity();
    return intent == null ? null : intent.getDataString();
  }

  @Test
  public void plainLinkOpensAsGiven() {
    // Spaces are trimmed; a blank link or a null context returns false.
    assertTrue(UpdateLinkLauncher.open(app, " https://example.com/app "));
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://example.com/app", intent.getDataString());
    assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertFalse(UpdateLinkLauncher.open(app, " "));
    assertFalse(UpdateLinkLauncher.open(null, "https://example.com/app"));
  }

  @Test
  public void linkForThisPackageTriesStoreAppThenWeb() throws Exception {
    handles("https");
    String web = "https://www.amazon.co.uk/gp/mas/dl/android?" + ownApp;
    assertTrue(UpdateLinkLauncher.open(app, web));
    // There is no handler for the store scheme yet, so the web link opens unchanged and the
    // store-scheme link falls back to its web form.
    assertEquals(web, opened());
    assertTrue(UpdateLinkLauncher.open(app, "amzn://apps/android?" + ownApp));
    assertEquals("https://www.amazon.com/gp/mas/dl/android?" + ownApp, opened());

    handles("amzn");
    assertTrue(UpdateLinkLauncher.open(app, web));
    // Once the scheme is handled, even the web link is rewritten to it with intent=app_update
    // appended, and only one intent starts.
    assertEquals("amzn://apps/android?" + ownApp + "&intent=app_update", opened());
    assertNull(opened());
  }

  @Test
  public void unresolvedLinksReportFailure() throws Exception {
    handles("market");
    // Only market is handled, so both links fail.
    assertFalse(UpdateLinkLauncher.open(app, "https://example.com/app"));
    assertFalse(UpdateLinkLauncher.open(app, "amzn://apps/android?" + ownApp));
    handles("https");
    // Another app's store link gets no web fallback.
    assertFalse(UpdateLinkLauncher.open(app, "amzn://apps/android?p=other.app"));
    // Failed attempts leave no started intent.
    assertNull(opened());
  }
}
