/*
 * Holds the endpoints and timeout that the network clients read. The values are fixed from the
 * TtgSDK flags when the interface is first initialized.
 */
package cn.jalranix.sdk.util;

import cn.jalranix.sdk.android.TtgSDK;

public interface ApiConstants {

    /**
     * The "WNL" source selects a different production host.
     */
    String baseUrl = TtgSDK.serverRoot(TtgSDK.sSource.equals("WNL")
            ? "https://api.primary-service.example:30001/v2/"
            : "https://api.service.example/v2/");
    /**
     * In debug builds, isTest picks the test or dev host; release builds use baseUrl.
     */
    String apiUrl = TtgSDK.serverRoot(TtgSDK.isDebug ? TtgSDK.isTest
            ? "https://test.api.service.example:20444/v2/"
            : "https://dev.api.service.example:20445/v2/" : baseUrl);
    String logUrl = TtgSDK.serverRoot(TtgSDK.isDebug ? TtgSDK.isTest
            ? "http://test.log.service.example:20080/"
            : "http://dev.log.service.example:20080/" : "http://log.primary-service.example/");
    int timeoutSeconds = TtgSDK.isDebug ? 30 : 120;
}
