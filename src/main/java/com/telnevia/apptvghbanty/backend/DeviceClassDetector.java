/*
 * Classifies the running device as television or mobile from the UI mode service, package-manager
 * feature flags and screen configuration, and turns that verdict into a platform string.
 */
package com.telnevia.apptvghbanty.backend;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Runtime TV/mobile detection. A device counts as a TV when it reports a television UI mode
 * or TV features, or when it has a large screen without a touchscreen.
 */
public final class DeviceClassDetector {
  private DeviceClassDetector() {
  }

  public static boolean isTelevision(Context context) {
    PackageManager packageManager = context.getPackageManager();
    UiModeManager uiModeManager =
        (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UI mode service counts as not being in television mode rather than failing.
        boolean tvMode = uiModeManager != null
            && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
       boolean declared = packageManager.hasSystemFeature("android.hardware.type.television");
       boolean leanback = packageManager.hasSystemFeature("android.software.leanback");
       // Any one explicit TV signal is enough; the screen is checked only when all three are
       // absent.
       if (tvMode || declared || leanback) {
         return true;
       }
       Configuration configuration = context.getResources().getConfiguration();
       // The mask keeps only the size bucket bits out of the other screenLayout flags.
       int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
       // A smallest width of at least 600dp, or a large or xlarge bucket, counts as large; e.g. a
       // 720dp panel qualifies even in the normal bucket.
       boolean largeScreen =
           configuration.smallestScreenWidthDp >= 600
               || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
               || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
       boolean touchscreen =
           packageManager.hasSystemFeature("android.hardware.touchscreen");
       // A large screen counts as TV only without a touchscreen feature, so tablets stay mobile.
       return largeScreen && !touchscreen;
  }

  public static String platform(Context context) {
    // Banner matching compares placement platforms against exactly these two strings.
    return isTelevision(context) ? "tv" : "mobile";
  }
}
