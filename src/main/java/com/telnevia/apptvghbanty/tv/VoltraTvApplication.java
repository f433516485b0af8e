/*
 * Sets up process-wide state at startup: WebView process initialisation, and on API 28 or lower
 * the bundled Conscrypt TLS provider. On newer releases the platform TLS stack stays in place.
 * Memory-pressure callbacks are forwarded to the shared image loader so its in-memory cache can
 * shrink or empty.
 */
package com.telnevia.apptvghbanty.tv;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.telnevia.apptvghbanty.playback.WebViewProcessInitializer;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

public final class VoltraTvApplication extends Application {

    private static final String LOG_TAG = "VoltraTvTls";

    @Override
    public void onCreate() {
        super.onCreate();
        WebViewProcessInitializer.initialize(this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) installCurrentTlsProvider();
        else Log.i(LOG_TAG, "Using the platform TLS provider");
    }

    private void installCurrentTlsProvider() {
        try {
            Provider provider = Conscrypt.newProvider();
            // Position 1 gives Conscrypt the highest priority for all later provider lookups in
            // the process.
            Security.insertProviderAt(provider, 1);
            SSLContext sslContext = SSLContext.getInstance("TLS", provider);
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            Log.i(LOG_TAG, "Bundled Conscrypt TLS provider installed");
        } catch (Exception | LinkageError error) {
            Log.e(LOG_TAG, "Unable to install bundled TLS provider", error);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        RemoteImageLoader.getInstance().trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        RemoteImageLoader.getInstance().clearMemoryCache();
        super.onLowMemory();
    }
}
