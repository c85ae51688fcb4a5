/*
 * Holds a Retrofit instance aimed at ApiConstants.logUrl. It is backed by a static OkHttpClient
 * that runs every request through AuthInterceptor and decodes JSON with Gson.
 */
package cn.jalranix.sdk.net;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import cn.jalranix.sdk.util.ApiConstants;

/**
 * Description : Retrofit 客户端
 */
public final class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();

    public static final String BASE_URL = ApiConstants.logUrl;

    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new AuthInterceptor())
            .build();


    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * ApiClientHolder builds the single instance when that holder class is first initialized,
     * which the JVM does once and thread-safely.
     */
    public static ApiClient getInstance() {
        return ApiClientHolder.INSTANCE;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

}
