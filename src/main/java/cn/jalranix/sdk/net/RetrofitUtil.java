package cn.jalranix.sdk.net;

import android.util.Log;

import b.ay;
import b.ba;

import c.az;
import c.bb;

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

    /**
     * 10 MiB: 1024 * 1024 * 10 = 10,485,760 bytes.
     */
    private static int CACHE_SIZE = 1024 * 1024 * 10; //10M
    private static b.d_2 cache;
    private static File cacheDir;
    private static ay httpClient;

    private static SSLSocketFactory sslSocketFactory;

    private static void buildHttpClient() {
        // The disk cache needs the SDK context; without it the client is built with no cache.
        if (cache == null && TtgSDK.getContext() != null) {
            cacheDir = new File(TtgSDK.getContext().getCacheDir(), "/ttg/data/cache");
            cache = new b.d_2(cacheDir, CACHE_SIZE);
        }

        // A new cookie store comes with each build, so rebuilding drops cookies.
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
        ba bd = new ba()
                .a(cache)
                .a(15000L, TimeUnit.MILLISECONDS)
                .b(15000L, TimeUnit.MILLISECONDS)
                .c(15000L, TimeUnit.MILLISECONDS)
                .a(false)
                .b(cookieStore);//添加CookieJar

        // Certificates passed to setCertificates take effect only if set before the client is
        // first built.
        if (sslSocketFactory == null) {
            bd.a(sslContext.getSocketFactory());       //初始化SSLSocketFactory
        } else {
            bd.a(sslSocketFactory);
        }

        httpClient = bd.a();
    }

    //设置https证书
    public static void setCertificates(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream cert : certificates) {
                // Aliases are "0", "1", … in argument order, so no two entries share one.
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
            e.printStackTrace();
            LogUtil.getInstance().log(TAG, "Certificates: " + e.getMessage(), e);
        }
    }

    public static void cancelAll() {
        try {
            if (httpClient != null) {
                // Cancels every queued and running call on the shared client.
                httpClient.g().a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RetrofitUtil getInstance() {
        // The check has no lock, so two threads calling at once can both build a client.
        if (httpClient == null) {
            buildHttpClient();
        }
        return ClientHolder.client;
    }

    private final az retrofit;

    public RetrofitUtil() {
        // Each instance binds to whatever httpClient is current when it is created.
        Log.d(TAG, "RetrofitUtil: " + BASE_URL);
        retrofit = new bb()
                .a(BASE_URL)
                .a(httpClient)
                .a(c.a.a.a_2.a())
                .a();
    }

    public <T> T create(Class<T> service) {
        return retrofit.a(service);
    }
}
