package com.bralerix.bitmappool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bitmap pool: bitmaps handed back are handed out again, within the pool's size.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest {

    @Test
    public void bitmapsPutBackAreReusedAndTheOldestGoWhenItIsFull() {
        BitmapPool pool = BitmapPool.getInstance();
        pool.initialize(RuntimeEnvironment.getApplication());
        pool.clearMemory();
        Bitmap used = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        pool.put(used);
        Bitmap again = pool.get(10, 10, Bitmap.Config.ARGB_8888);
        assertSame(used, again);
        assertNotSame(again, pool.get(10, 10, Bitmap.Config.ARGB_8888));
        // Another size or config, or a bitmap that cannot be drawn on, is not given out.
        pool.put(used);
        assertNotSame(used, pool.get(10, 11, Bitmap.Config.ARGB_8888));
        assertNotSame(used, pool.get(10, 10, Bitmap.Config.RGB_565));
        Bitmap fixed = Bitmap.createBitmap(new int[100], 10, 10, Bitmap.Config.ARGB_8888);
        pool.put(fixed);
        assertFalse(fixed.isRecycled());
        // Over its size the pool lets the oldest go; emptied, it recycles what it held.
        int side = (int) Math.sqrt(new MemorySizeCalculator(RuntimeEnvironment.getApplication()).getCacheSize() / 4 / 2) + 1;
        Bitmap first = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        pool.put(first);
        pool.put(second);
        assertTrue(first.isRecycled());
        pool.clearMemory();
        assertTrue(second.isRecycled() && used.isRecycled());
    }
}
