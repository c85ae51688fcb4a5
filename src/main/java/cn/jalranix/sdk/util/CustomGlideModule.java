/*
 * A Glide module that sets up image loading. It decodes in ARGB_8888, and it sizes both the memory
 * cache and the bitmap pool at three times the default that Glide calculates for the device.
 */
package cn.jalranix.sdk.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class CustomGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, final GlideBuilder builder) {
        // ARGB_8888 keeps alpha and full colour at four bytes per pixel, so each decoded bitmap
        // takes more of the enlarged caches.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
        int memoryCacheSize;
        int bitmapPoolSize;
        final com.bumptech.glide.load.engine.cache.MemorySizeCalculator calculator = new com.bumptech.glide.load.engine.cache.MemorySizeCalculator(context);

        // Use three times the calculated default sizes for both caches
        memoryCacheSize = calculator.getMemoryCacheSize() * 3;
        bitmapPoolSize = calculator.getBitmapPoolSize() * 3;

        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(bitmapPoolSize));
    }

    /**
     * No components are registered, so Glide keeps its default loaders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
