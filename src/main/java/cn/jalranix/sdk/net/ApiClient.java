package cn.jalranix.sdk.net;

import b.ay;
import b.ba;

import c.az;
import c.bb;

import cn.jalranix.sdk.util.ApiConstants;

/**
 * Description : Retrofit 客户端
 */
public final class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Uses the log URL, not the base URL that RetrofitUtil uses.
     */
    public static final String BASE_URL = ApiConstants.logUrl;

    /**
     * Built once when the class loads and shared by every instance.
     */
    private static ay httpClient = new ba()
            .a(new AuthInterceptor())
            .a();


    private final az retrofit = new bb()
            .a(BASE_URL)
            .a(httpClient)
            .a(c.a.a.a_2.a())
            .a();

    public static ApiClient getInstance() {
        return ApiClientHolder.INSTANCE;
    }

    public <T> T create(Class<T> service) {
        return retrofit.a(service);
    }

}
