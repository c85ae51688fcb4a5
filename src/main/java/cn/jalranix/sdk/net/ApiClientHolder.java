/*
 * Holds the lazily created ApiClient singleton that ApiClient.getInstance returns.
 */
package cn.jalranix.sdk.net;

class ApiClientHolder {
    static final ApiClient INSTANCE = new ApiClient();
}
