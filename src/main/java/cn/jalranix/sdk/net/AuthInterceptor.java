package cn.jalranix.sdk.net;

import b.as;
import b.at;
import b.bm;

import java.io.IOException;

/**
 * Description : 附加请求头
 */
final class AuthInterceptor implements as {

    @Override
    public bm intercept(at chain) throws IOException {
        // Request customization: add request headers
        return chain.a(chain.a().e()
                .a("User-Agent", "ttgsdka/2.4.0")
                .a("Referer", "ttgsdka/2.4.0")
                .b("CONTENT_TYPE", "application/json")
                .a());
    }
}
