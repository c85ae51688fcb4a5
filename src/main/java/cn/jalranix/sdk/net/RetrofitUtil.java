/*
 * Provides the shared Retrofit instance for ApiConstants.baseUrl and owns the static OkHttpClient
 * behind it. getInstance builds that client on first use, with a disk cache, a cookie store,
 * 15-second timeouts, and either platform trust or certificates registered earlier through
 * setCertificates. Each RetrofitUtil reads the static client when it is constructed. cancelAll and
 * clearCache act on the same static client and cache.
 */
package cn.jalranix.sdk.net;

import android.util.Log;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.util.ApiConstants;
import cn.jalranix.sdk.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class RetrofitUtil {

    private static final String TAG = RetrofitUtil.class.getSimpleName();

    public static final String BASE_URL = ApiConstants.baseUrl;

    private static int CACHE_SIZE = 1024 * 1024 * 10; //10M
    private static okhttp3.Cache cache;
    private static File cacheDir;
    private static OkHttpClient httpClient;

    private static SSLSocketFactory sslSocketFactory;

    private static void buildHttpClient() {
        // The cache is created once, and only when the SDK context exists; without a context the
        // client is built with no disk cache. The directory resolves to <app cache
        // dir>/ttg/data/cache.
        if (cache == null && TtgSDK.getContext() != null) {
            cacheDir = new File(TtgSDK.getContext().getCacheDir(), "/ttg/data/cache");
            cache = new okhttp3.Cache(cacheDir, CACHE_SIZE);
        }

        CookieStore cookieStore = new CookieStore();

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // platform default trust managers
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Connect, read and write each time out after 15 s, and failed connections are not
        // retried, so these errors go straight to the callbacks.
        OkHttpClient.Builder bd = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .cookieJar(cookieStore);//添加CookieJar

        // setCertificates must run before the first getInstance for its factory to take effect,
        // because the client is built only once.
        if (sslSocketFactory == null) {
            bd.sslSocketFactory(sslContext.getSocketFactory());       //初始化SSLSocketFactory
        } else {
            bd.sslSocketFactory(sslSocketFactory);
        }

        httpClient = bd.build();
    }

    //设置https证书
    public static void setCertificates(InputStream... certificates) {
        // Each stream is parsed as an X.509 certificate, stored under the aliases "0", "1", and so
        // on, and closed once read. The resulting TLS context trusts only these certificates.
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream cert : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(cert));
                try {
                    if (cert != null)
                        cert.close();
                } catch (IOException e) {
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init(keyStore);

            sslContext.init(
                    null,
                    trustManagerFactory.getTrustManagers(),
                    new SecureRandom());

            sslSocketFactory = sslContext.getSocketFactory();

        } catch (Exception e) {
            // Any failure leaves sslSocketFactory unchanged, so the client falls back to the
            // earlier factory or the platform default.
            e.printStackTrace();
            LogUtil.getInstance().log(TAG, "Certificates: " + e.getMessage(), e);
        }
    }

    public static void cancelAll() {
        // Cancels every queued and running call of the shared client, and their callbacks then
        // receive onFailure.
        try {
            if (httpClient != null) {
                httpClient.dispatcher().cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清除接口数据的缓存
    public static void clearCache() {
        try {
            // Does nothing when the cache was never created, for example when no context existed
            // at build time.
            if (cache != null) {
                cache.evictAll();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static RetrofitUtil getInstance() {
        // The client is built before ClientHolder.client is read, because the RetrofitUtil
        // constructor passes the static httpClient to Retrofit.
        if (httpClient == null) {
            buildHttpClient();
        }
        return ClientHolder.client;
    }

    private final Retrofit retrofit;

    public RetrofitUtil() {
        Log.d(TAG, "RetrofitUtil: " + BASE_URL);
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
