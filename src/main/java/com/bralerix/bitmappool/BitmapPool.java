/*
 * Keeps one process-wide pool of reusable bitmaps, backed by LruBitmapPool. It is sized from
 * MemorySizeCalculator and built by initialize, which must run before get, put or clearMemory. get
 * tries the pool first, clears any reused bitmap to transparent, and otherwise allocates a new
 * one. put hands back only bitmaps that can be reused, and it counts hits, misses and puts along
 * the way.
 */
package com.bralerix.bitmappool;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BitmapPool {

    /**
     * Double-checked singleton; volatile lets other threads see a fully built instance after the
     * unlocked null check.
     */
    private static volatile BitmapPool instance;
    private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Stays null until initialize runs; until then every pool call fails.
     */
    private LruBitmapPool pool;
    /**
     * Every Bitmap.Config, plus null on API 19+, so put also accepts bitmaps whose getConfig()
     * reports null there.
     */
    private final Set<Bitmap.Config> allowedConfigs = createAllowedConfigs();
    /**
     * Byte budget from MemorySizeCalculator; put also uses it to reject any single bitmap larger
     * than the whole pool.
     */
    private int maxSize;
    /**
     * Canvas, paint and xfermode are built lazily by initCanvas and reused for every clear done in
     * get.
     */
    private Canvas canvas;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    /**
     * Guards get, put and clearMemory; getFromPool also locks on this instance.
     */
    private Object lock = new Object();

    /** Hit count, miss count, put count */
    private int hitCount;
    private int missCount;
    private int putCount;

    private BitmapPool() {
    }

    public static BitmapPool getInstance() {
        if (instance == null) {
            synchronized (BitmapPool.class) {
                if (instance == null) {
                    instance = new BitmapPool();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to ARGB_8888 when config is null, so a null request only matches pooled ARGB_8888
     * bitmaps.
     */
    private synchronized Bitmap getFromPool(int w, int h, Bitmap.Config config) {
        Bitmap result = pool.getBitmap(w, h, config == null ? DEFAULT_CONFIG : config);
        if (result != null) {
            try {
                // If preparing a pooled bitmap throws, it is recycled and counted as a miss
                // instead of being returned.
                prepareBitmap(result);
                hitCount++;
            } catch (Exception e) {
                e.printStackTrace();
                result.recycle();
                result = null;
                missCount++;
            }
        } else {
            missCount++;
        }
        return result;
    }

    private static void prepareBitmap(Bitmap bitmap) {
        setPremultiplied(bitmap);
    }

    private static Bitmap createBitmap(int w, int h, Bitmap.Config config) {
        return Bitmap.createBitmap(w, h, config == null ? DEFAULT_CONFIG : config);
    }

    /**
     * Sets up the drawing objects only once; the CLEAR mode makes drawPaint erase every pixel to
     * transparent.
     */
    private void initCanvas() {
        if (canvas == null) {
            canvas = new Canvas();
            paint = new Paint();
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setPremultiplied(Bitmap bitmap) {
        // setPremultiplied exists only from API 19, so older devices leave the bitmap as it is.
        if (Build.VERSION.SDK_INT >= 19) {
            bitmap.setPremultiplied(true);
        }
    }

    private static Set<Bitmap.Config> createAllowedConfigs() {
        Set<Bitmap.Config> configs = new HashSet<>(Arrays.asList(Bitmap.Config.values()));
        if (Build.VERSION.SDK_INT >= 19) {
            configs.add(null);
        }
        return Collections.unmodifiableSet(configs);
    }

    /**
     * A pooled bitmap is only used if it is not recycled and still mutable; otherwise a fresh
     * bitmap of the same size and config is made.
     */
    public Bitmap get(int w, int h, Bitmap.Config config) {
        synchronized (lock) {
            Bitmap result = getFromPool(w, h, config);
            if (result == null || result.isRecycled() || !result.isMutable()) {
                result = createBitmap(w, h, config);
            } else {
                // Clears the old pixels so the caller gets a blank bitmap, then detaches it so the
                // shared canvas does not keep a reference to it.
                initCanvas();
                canvas.setBitmap(result);
                canvas.drawPaint(paint);
                canvas.setBitmap(null);
            }
            return result;
        }
    }

    /**
     * Runs only once: later calls keep the first pool and size. The application context is used so
     * no shorter-lived context is held.
     */
    public void initialize(Context context) {
        if (pool == null) {
            this.maxSize = new MemorySizeCalculator(context.getApplicationContext()).getCacheSize();
            pool = new LruBitmapPool(maxSize);
        }
    }

    public void put(Bitmap bitmap) {
        synchronized (lock) {
            // Null, recycled, immutable, too large or unlisted-config bitmaps are silently
            // dropped; a failing pool.put is logged and not counted.
            if (bitmap != null && !bitmap.isRecycled() && bitmap.isMutable()
                    && pool.getSizeInBytes(bitmap) <= maxSize
                    && allowedConfigs.contains(bitmap.getConfig())) {
                try {
                    pool.put(bitmap);
                    putCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Trimming to zero recycles every pooled bitmap.
     */
    public void clearMemory() {
        synchronized (lock) {
            pool.trimToSize(0);
        }
    }
}
