package cn.jalranix.sdk.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Fetches HttpsURLConnection's default verifier on every call, so a later change to that default
 * takes effect.
 */
final class PlatformHostnameVerifier implements HostnameVerifier
{
    // Uses the platform's default hostname check instead of accepting every host.
    @Override
    public boolean verify(String s, SSLSession sslSession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
