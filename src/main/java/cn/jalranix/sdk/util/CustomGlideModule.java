package cn.jalranix.sdk.util;

import android.content.Context;

import com.a.a.g_2;
import com.a.a.h_2;

public class CustomGlideModule implements com.a.a.f.a_2 {

    @Override
    public void applyOptions(Context context, final h_2 builder) {
        builder.a(com.a.a.d.a_2.PREFER_ARGB_8888);
        int memoryCacheSize;
        int bitmapPoolSize;
        final com.a.a.d.b.b.j screenDimensions = new com.a.a.d.b.b.j(context);

        // Use three times the calculated default sizes for both caches
        memoryCacheSize = screenDimensions.a() * 3;
        bitmapPoolSize = screenDimensions.b() * 3;

        builder.a(new com.a.a.d.b.b.g(context, memoryCacheSize));
        builder.a(new com.a.a.d.b.b.f(context, bitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, g_2 glide) {
    }
}
