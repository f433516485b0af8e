package com.telnevia.apptvghbanty.tv.movies;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads remote images into ImageViews for the whole process. Downloads and decoding run on three
 * background threads; results are posted to the main looper and kept in a memory cache sized to
 * an eighth of the heap. All public methods are meant to be called on the main thread.
 */
public final class RemoteImageLoader {
    private static final String LOG_TAG = "VoltraTvImages";
    private static final int THUMBNAIL_MAX_PX = 400;
    private static final int CONNECT_TIMEOUT_MS = 10_000, READ_TIMEOUT_MS = 15_000;
    private static volatile RemoteImageLoader instance;

    /** A view's latest request; a result is set only while it is still the view's entry. */
    private static final class Request {
        Future<?> future;
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, LOG_TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, Request> requests = new WeakHashMap<>();
    private final LruCache<String, Bitmap> memoryCache;

    private RemoteImageLoader() {
        int maxKilobytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static RemoteImageLoader getInstance() {
        if (instance == null) {
            synchronized (RemoteImageLoader.class) {
                if (instance == null) instance = new RemoteImageLoader();
            }
        }
        return instance;
    }

    public void load(String url, ImageView view) {
        request(url, view, 0, false);
    }

    public void loadThumbnail(String url, ImageView view) {
        request(url, view, 0, true);
    }

    public void loadThumbnail(String url, ImageView view, int placeholderRes) {
        request(url, view, placeholderRes, true);
    }

    /** Stops the view's pending load; the image it shows now stays. */
    public void cancel(ImageView view) {
        Request request = requests.remove(view);
        if (request != null) request.future.cancel(true);
    }

    public void cancelAllRequests() {
        for (Request request : requests.values()) request.future.cancel(true);
        requests.clear();
    }

    /**
     * Critical and background-kill levels empty the cache; running low, UI hidden and background
     * halve it. Lighter levels keep everything.
     */
    public void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            memoryCache.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            memoryCache.trimToSize(memoryCache.size() / 2);
        }
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    private void request(String url, ImageView view, int placeholderRes, boolean thumbnail) {
        cancel(view);
        // Thumbnails are downsampled, so they are cached apart from full-size images.
        String key = (thumbnail ? "thumb:" : "full:") + url;
        Bitmap cached = url == null || url.trim().isEmpty() ? null : memoryCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        showPlaceholder(view, placeholderRes);
        if (url == null || url.trim().isEmpty()) return;

        Request request = new Request();
        requests.put(view, request);
        request.future = executor.submit(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(download(url), thumbnail);
                if (bitmap != null) memoryCache.put(key, bitmap);
            } catch (IOException exception) {
                Log.w(LOG_TAG, "Failed to load " + url, exception);
            }
            Bitmap result = bitmap;
            mainHandler.post(() -> {
                // A cancelled or replaced request leaves the view to its newer content.
                if (requests.get(view) != request) return;
                requests.remove(view);
                if (result != null) view.setImageBitmap(result);
                else showPlaceholder(view, placeholderRes);
            });
        });
    }

    private static void showPlaceholder(ImageView view, int placeholderRes) {
        if (placeholderRes != 0) view.setImageResource(placeholderRes);
        else view.setImageDrawable(null);
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        try (InputStream input = connection.getInputStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            for (int read; (read = input.read(buffer)) != -1; ) output.write(buffer, 0, read);
            return output.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns null for data that is not an image. Thumbnails are sampled down by powers of two
     * until their longer side is below twice THUMBNAIL_MAX_PX.
     */
    private static Bitmap decode(byte[] bytes, boolean thumbnail) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (thumbnail) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int longerSide = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (longerSide / (sampleSize * 2) >= THUMBNAIL_MAX_PX) sampleSize *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
