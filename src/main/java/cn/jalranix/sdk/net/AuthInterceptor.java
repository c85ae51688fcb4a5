/*
 * Adds fixed client headers to every request sent through ApiClient's OkHttpClient, then passes
 * the request down the chain.
 */
package cn.jalranix.sdk.net;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

/**
 * Description : 附加请求头
 */
final class AuthInterceptor implements Interceptor {

    /**
     * header() replaces any existing value, while addHeader() appends another one.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Request customization: add request headers
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", "ttgsdka/2.4.0")
                .header("Referer", "ttgsdka/2.4.0")
                .addHeader("CONTENT_TYPE", "application/json")
                .build());
    }
}
