/*
 * Holds one RetrofitUtil, created when the class first loads and shared statically across the
 * package.
 */
package cn.jalranix.sdk.net;

class ClientHolder
{
    static final RetrofitUtil client = new RetrofitUtil();
}
