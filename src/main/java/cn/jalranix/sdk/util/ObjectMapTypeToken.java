/*
 * A Gson type token for Map<String, Object>, used by ApConfigCallback.
 */
package cn.jalranix.sdk.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ObjectMapTypeToken extends TypeToken<Map<String, Object>> {

    final ApConfigCallback owner;

    ObjectMapTypeToken(ApConfigCallback owner) {this.owner = owner;}
}
