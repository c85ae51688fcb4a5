/*
 * Gson type token capturing List<AppCats>, so a JSON category list can be parsed with its element
 * type.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.AppCats;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class AppCatsListTypeToken extends TypeToken<List<AppCats>> {
    final TtgMainFragment fragment;

    AppCatsListTypeToken(TtgMainFragment fragment) {
        this.fragment = fragment;
    }
}
