/*
 * A Gson type token for Map<String, String>, used by OtherInfoCallback to parse its config map.
 */
package cn.jalranix.sdk.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {

    final OtherInfoCallback owner;

    StringMapTypeToken(OtherInfoCallback owner) {
        this.owner = owner;
    }
}
