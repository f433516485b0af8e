package com.telnevia.apptvghbanty.tv;

import static android.content.ComponentCallbacks2.*;
import static org.junit.Assert.*;

import android.widget.ImageView;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class VoltraTvApplicationTest {
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAAB"
            + "CAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Shows the image in a new view and returns how many times the server has been asked. */
    private static int show(VoltraTvApplication app, LocalServer server) {
        ImageView view = new ImageView(app);
        RemoteImageLoader.getInstance().load(server.url("/a.png"), view);
        Background.waitFor(() -> view.getDrawable() != null);
        return server.requests.size();
    }

    @Test
    public void memoryCallbacksEmptyTheImageCache() throws Exception {
        // Robolectric starts the app the manifest names, as the system does.
        VoltraTvApplication app = (VoltraTvApplication) RuntimeEnvironment.getApplication();
        try (LocalServer server = new LocalServer()) {
            server.reply("/a.png", 200, PNG);
            assertEquals(1, show(app, server));
            app.onTrimMemory(TRIM_MEMORY_RUNNING_MODERATE);
            assertEquals(1, show(app, server));
            app.onTrimMemory(TRIM_MEMORY_COMPLETE);
            assertEquals(2, show(app, server));
            app.onLowMemory();
            assertEquals(3, show(app, server));
        }
    }
}
