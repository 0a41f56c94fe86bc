/*
 * Builder-style loader: get creates a loader, load and defaultImage set its fields, and into does
 * the work. into tags the view with the URL and serves a cached bitmap at once. Otherwise it shows
 * the default image and downloads on a two-thread pool. The result goes into a static cache shared
 * by all loaders, and it is posted to the main thread only if the view still carries that URL as
 * its tag.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into an ImageView off the main thread; the default image shows until
 * it arrives and stays when loading fails. Loaded images are kept by URL. A bundled resource
 * (android.resource:) is set at once.
 */
public class ImageLoader {
    private static final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    private static final ExecutorService pool = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private int defaultImage;

    public static ImageLoader get() {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader defaultImage(int resId) {
        this.defaultImage = resId;
        return this;
    }

    public void into(final ImageView view) {
        final String url = this.url;
        // The tag records which URL the view currently wants, and the posted callback compares
        // against it.
        view.setTag(url);
        // A null URL skips the cache lookup and, below, stops after the default image is shown.
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultImage);
        if (url == null) {
            return;
        }
        if (url.startsWith("android.resource:")) {
            view.setImageURI(Uri.parse(url));
            return;
        }
        pool.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading each give up after 10 s. A timeout lands in the catch and
                // the default image stays.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null for data it cannot decode, which also leaves the
                    // default in place and caches nothing.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                cache.put(url, bitmap);
                final Bitmap result = bitmap;
                // the view may have been reused for another URL meanwhile
                mainHandler.post(() -> {
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(result);
                    }
                });
            }
        });
    }
}
