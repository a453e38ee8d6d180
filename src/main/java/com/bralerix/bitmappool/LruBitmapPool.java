/*
 * Groups pooled bitmaps by width, height and config under a byte budget. put adds a bitmap to its
 * group and then trims. Trimming always takes from the group that holds the most bitmaps, not the
 * least recently used one. The map holds the bitmap lists, and keyList holds the same keys with a
 * per-group count; both must change together.
 */
package com.bralerix.bitmappool;

import android.graphics.Bitmap;

import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class LruBitmapPool {

    /**
     * Supplies the Key objects used for map lookups.
     */
    private final KeyPool keyPool = new KeyPool();
    /**
     * One list per exact size and config; a group's list is removed once it is empty.
     */
    private final Map<Key, List<Bitmap>> bitmapsByKey = new HashMap<>();
    /**
     * Key order follows first insertion; each key's count mirrors the size of its list in
     * bitmapsByKey.
     */
    private final List<Key> keyList = new ArrayList<>();

    private int maxSize;
    /**
     * Running byte total of pooled bitmaps, clamped at zero on removal.
     */
    private int currentSize;

    public LruBitmapPool(int maxSize) {
        this.maxSize = maxSize;
        this.currentSize = 0;
    }

    /** Takes a bitmap from the key that holds the most bitmaps (the first one on a tie). */
    public Bitmap removeFromLargestGroup() {
        Key largestKey = null;

        // Keeps the current best unless a later key has a strictly higher count; counts 2, 5, 5
        // select the first 5.
        for (Key key : keyList) {
            if (largestKey == null) {
                largestKey = key;
                continue;
            }
            if (largestKey.getCount() >= key.getCount()) {
                key = largestKey;
            }
            largestKey = key;
        }
        return getBitmap(largestKey.width, largestKey.height, largestKey.config);
    }

    /**
     * Takes the oldest bitmap of an exact match (index 0) and lowers that group's count in
     * keyList, or returns null if there is none.
     */
    public Bitmap getBitmap(int w, int h, Bitmap.Config config) {
        Bitmap result = null;
        Key key = keyPool.get(w, h, config);
        List<Bitmap> bitmaps = bitmapsByKey.get(key);

        if (bitmaps != null && bitmaps.size() > 0) {
            result = bitmaps.remove(0);
            currentSize -= getSizeInBytes(result);
            if (currentSize < 0) {
                currentSize = 0;
            }

            // Finds the key by equality, since keyList holds the key object first stored for this
            // group, not the lookup key.
            int index = 0;
            for (Key k : keyList) {
                if (k.equals(key)) {
                    k.setCount(k.getCount() - 1);
                    keyList.set(index, k);
                    break;
                }
                index++;
            }
        }
        // Drops the emptied group from both the map and keyList so it is not picked by
        // removeFromLargestGroup again.
        if (bitmaps != null && bitmaps.size() == 0) {
            bitmapsByKey.remove(key);
            keyList.remove(key);
        }
        return result;
    }

    /**
     * Each pass recycles one bitmap from the largest group until the byte total fits.
     */
    public void trimToSize(int size) {
        while (currentSize > size) {
            Bitmap removed = removeFromLargestGroup();
            removed.recycle();
        }
    }

    /**
     * Adds the bitmap to its group and then trims to maxSize, which may recycle bitmaps from this
     * or another group.
     */
    public void put(Bitmap bitmap) {
        Key key = keyPool.get(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        List<Bitmap> bitmaps = bitmapsByKey.get(key);
        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
        }
        bitmaps.add(bitmap);

        boolean isBitmapExist = false;
        // An existing map entry means the group already has a key in keyList whose count is
        // raised; a new group's count starts at 1.
        if (bitmapsByKey.containsKey(key)) {
            isBitmapExist = true;
        }
        if (isBitmapExist) {
            int index = 0;
            for (Key k : keyList) {
                if (k.equals(key)) {
                    k.setCount(k.getCount() + 1);
                    keyList.set(index, k);
                    break;
                }
                index++;
            }
        } else {
            key.setCount(bitmaps.size());
            keyList.add(key);
        }
        // For an existing group the map keeps its original key object and only the list is
        // replaced.
        bitmapsByKey.put(key, bitmaps);

        currentSize += getSizeInBytes(bitmap);
        // Trimming runs after the size is added, so one put can evict several bitmaps.
        trimToSize(maxSize);
    }

    /**
     * Byte size as computed by Glide's Util for this bitmap.
     */
    public int getSizeInBytes(Bitmap bitmap) {
        int size = Util.getBitmapByteSize(bitmap);
        return size;
    }

    /**
     * Hands out Key objects, taken from its queue when one is there, otherwise newly created.
     */
    private static class KeyPool {
        private final Queue<Key> keys = Util.createQueue(20);

        protected Key create() {
            return new Key(this);
        }

        Key get(int w, int h, Bitmap.Config config) {
            Key result = obtain();
            result.set(w, h, config);
            return result;
        }

        Key obtain() {
            Key key = keys.poll();
            return key == null ? create() : key;
        }
    }

    /**
     * Hash key made of width, height and config; count is not part of equality and holds the group
     * size for keyList.
     */
    static class Key {
        private int width;
        private int height;
        private Bitmap.Config config;
        private int count;
        private final KeyPool pool;

        public Key(KeyPool pool) {
            this.pool = pool;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void set(int w, int h, Bitmap.Config config) {
            this.width = w;
            this.height = h;
            this.config = config;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Key) {
                Key other = (Key)o;
                return width == other.width
                        && height == other.height
                        && config == other.config;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal keys hash alike.
            int result = width;
            result = 31 * result + height;
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }
    }
}
