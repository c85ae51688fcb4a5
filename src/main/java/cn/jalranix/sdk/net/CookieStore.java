/*
 * Keeps OkHttp cookies in memory in one list per request host. saveFromResponse replaces any
 * stored cookie with the same name and path. loadForRequest returns the matching cookies and
 * prunes expired ones as it goes. Both methods lock the instance, so two calls never change the
 * map at once.
 */
package cn.jalranix.sdk.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 内存中的 Cookie，按主机保存，过期的不再发送
 */
final class CookieStore implements CookieJar {

    /**
     * Keyed by the exact host string, so cookies saved for one host are never offered to a sibling
     * host, even when the cookie's domain would match it.
     */
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        List<Cookie> list = cookies.get(url.host());
        if (list == null) {
            list = new ArrayList<>();
            cookies.put(url.host(), list);
        }
        for (Cookie cookie : newCookies) {
            // 同名同路径的旧 Cookie 被替换
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                // A server deletes a cookie by resending it already expired: the old entry goes
                // here, the expired one is added, and the next load prunes it.
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            list.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> list = cookies.get(url.host());
        if (list != null) {
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                // A cookie that expires exactly now is still sent, because the test is strictly
                // less than.
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
