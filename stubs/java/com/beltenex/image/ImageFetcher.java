/*
 * Stand-in for the maker's separate image library (com.beltenex.image.ImageFetcher), not served
 * anywhere. It loads a picture from its URL (HttpURLConnection), local file path or drawable name
 * (as the 101 database names its pictures) off the main thread, scales it down to fit the requested
 * size, keeps it in a small memory cache and sets it on the view on the main thread, then tells the
 * ImageResizeHandler.
 */
package com.beltenex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a picture from a drawable resource name, an http or https URL, or a file path on a
 * two-thread daemon pool. It decodes the picture with power-of-two subsampling, then scales it
 * down to fit within the requested width and height, keeping its aspect ratio. It caches the
 * result in a memory LruCache that all instances share, keyed by source and size. On the main
 * thread it sets the picture on the view (or as the background of a view that is not an ImageView)
 * and then calls the handler. Each fetcher remembers the last key requested for each view, so a
 * load that finishes after a newer request for the same view is dropped. setPauseWork holds queued
 * loads until it is cleared, and setExitTasksEarly drops queued loads and stops finished ones from
 * being shown.
 */
public class ImageFetcher {

    private static final String TAG = "ImageFetcher";
    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Shared by all fetchers: the app makes one fetcher per screen. */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };
    /** The request each view is waiting for; an older request finishing later is not shown. */
    private final Map<View, String> mPending = new WeakHashMap<View, String>();

    private final Object mPauseWorkLock = new Object();
    private boolean mPauseWork = false;
    private volatile boolean mExitTasksEarly = false;

    public ImageFetcher(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Loads data (a URL or a file path) into imageView, scaled to fit within width x height
     * pixels, and then calls handler.onImageResized with the bitmap and the view.
     */
    public void loadImage(final Object data, final View imageView, final ImageResizeHandler handler,
                          final int height, final int width) {
        if (data == null || imageView == null) {
            return;
        }
        final String key = data + "#" + width + "x" + height;
        synchronized (mPending) {
            mPending.put(imageView, key);
        }
        Bitmap cached = sMemoryCache.get(key);
        if (cached != null) {
            show(key, cached, imageView, handler);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPauseWorkLock) {
                    while (mPauseWork && !mExitTasksEarly) {
                        try {
                            mPauseWorkLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (mExitTasksEarly || !isPending(imageView, key)) {
                    return;
                }
                final Bitmap bitmap = decode(String.valueOf(data), width, height);
                if (bitmap == null) {
                    return;
                }
                sMemoryCache.put(key, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mExitTasksEarly) {
                            show(key, bitmap, imageView, handler);
                        }
                    }
                });
            }
        });
    }

    /** While true, queued loads wait (for example during a list fling). */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /** While true, queued loads are dropped and finished ones are not shown. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    private boolean isPending(View view, String key) {
        synchronized (mPending) {
            return key.equals(mPending.get(view));
        }
    }

    private void show(String key, Bitmap bitmap, View view, ImageResizeHandler handler) {
        if (!isPending(view, key)) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
        }
        if (handler != null) {
            handler.onImageResized(bitmap, view);
        }
    }

    private Bitmap decode(String source, int width, int height) {
        byte[] bytes;
        try {
            bytes = read(source);
        } catch (IOException e) {
            Log.e(TAG, "Could not load " + source + ": " + e);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "Not a picture: " + source);
            return null;
        }
        options.inSampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Scale down to fit within width x height, keeping the aspect ratio.
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private byte[] read(String source) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        int drawable = source.indexOf('/') < 0 && source.indexOf(':') < 0
                ? mContext.getResources().getIdentifier(source, "drawable", mContext.getPackageName()) : 0;
        if (drawable != 0) {
            in = mContext.getResources().openRawResource(drawable);
        } else if (source.startsWith("http://") || source.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(source.startsWith("file://") ? source.substring(7) : source);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
