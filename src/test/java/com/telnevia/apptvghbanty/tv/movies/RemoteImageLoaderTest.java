package com.telnevia.apptvghbanty.tv.movies;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;
import com.telnevia.apptvghbanty.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class RemoteImageLoaderTest {
    /** 48 is the placeholder's width. */
    private static int width(ImageView view) {
        return view.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void loadsShowsThePlaceholderOnFailureAndDropsACancelledLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int placeholder = R.drawable.bg_score_team_placeholder;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(900, 500, BufferedImage.TYPE_INT_RGB), "png", png);
        RemoteImageLoader loader = RemoteImageLoader.getInstance();
        ThreadPoolExecutor pool = ReflectionHelpers.getField(loader, "executor");
        ImageView thumb = new ImageView(context), failed = new ImageView(context), cancelled = new ImageView(context);
        try (LocalServer server = new LocalServer()) {
            server.reply("/a.png", 200, png.toByteArray());
            // Cancelled after its download reached the server.
            loader.loadThumbnail(server.url("/a.png?late"), cancelled, placeholder);
            for (int i = 0; i < 500 && server.requests.isEmpty(); i++) Thread.sleep(10);
            loader.cancel(cancelled);
            loader.loadThumbnail(server.url("/a.png"), thumb, placeholder);
            assertEquals(48, width(thumb));
            loader.loadThumbnail(server.url("/none.png"), failed, placeholder);
            Background.waitFor(() -> server.requests.size() == 3
                    && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            assertEquals(450, width(thumb)); // sampled down
            assertEquals(48, width(failed));
            assertEquals(48, width(cancelled));
        }
    }
}
