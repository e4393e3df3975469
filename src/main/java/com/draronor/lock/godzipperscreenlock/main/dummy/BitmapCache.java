/*
 * LRU bitmap cache for Volley's ImageLoader that weighs each entry in kilobytes, so maxSize is a
 * budget in kilobytes.
 */
package com.draronor.lock.godzipperscreenlock.main.dummy;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        return bitmapSizeKb(url, bitmap);
    }

    public BitmapCache() {
        this(defaultCacheSize());
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    public static int defaultCacheSize() {
        // Half the heap limit in KB. A 256 MB limit gives 262,144 / 2 = 131,072.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 2;
    }

    protected int bitmapSizeKb(String url, Bitmap bitmap) {
        // Integer division makes a bitmap under 1 KB weigh 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String s) {
        return get(s);
    }

    @Override
    public void putBitmap(String s, Bitmap bitmap) {
        put(s, bitmap);
    }
}
