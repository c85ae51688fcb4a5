/*
 * Keeps the logged-in account's id, status, nickname, avatar URL and login platform as separate
 * string preferences, written together by saveAccount and reset together by clear.
 * getLocalInfoJson reads them back into one JSON object, and isLoggedIn and hasNickname test for
 * non-empty values.
 */
package cn.j.guang.data;

import android.text.TextUtils;

import cn.zendador.ui.util.LogUtil;
import cn.j.guang.entity.userdata.UserLocalInfo;

import com.google.gson.Gson;
import com.library.util.PrefsUtil;

public class UserAccountStore
{

    /**
     * 存储登录相关信息
     *
     * @param id
     * @param status
     * @param nickname
     * @param headurl
     * @param loginplatform
     */
    public static void saveAccount(String id, String status, String nickname, String headurl, String loginplatform) {
        UserAccountStore.setUserId(id);
        UserAccountStore.setStatus(status);
        UserAccountStore.setNickname(nickname);
        UserAccountStore.setHeadUrl(headurl);
        UserAccountStore.setLoginPlatform(loginplatform);
    }

    /**
     * 清除登录态
     */
    public static void clear() {
        // Stores empty strings instead of removing the keys, so the getters return "" just as they
        // do when nothing was ever saved.
        UserAccountStore.setUserId("");
        UserAccountStore.setStatus("");
        UserAccountStore.setNickname("");
        UserAccountStore.setHeadUrl("");
        UserAccountStore.setLoginPlatform("");
    }

    public static String getLocalInfoJson() {

        UserLocalInfo userLocalInfo = new UserLocalInfo();

        String id = getUserId();
        String nickname = getNickname();
        String headurl = getHeadUrl();
        String status = getStatus();
        String loginplatform = getLoginPlatform();

        // An empty id becomes 0; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException out of this method.
        if (TextUtils.isEmpty(id)) {
            userLocalInfo.id = 0;
        } else {
            userLocalInfo.id = Integer.parseInt(id);
        }

        // Status follows the same rule as id: empty gives 0 and non-numeric text throws.
        if (TextUtils.isEmpty(status)) {
            userLocalInfo.status = 0;
        } else {
            userLocalInfo.status = Integer.parseInt(status);
        }

        userLocalInfo.platformStr = loginplatform;
        userLocalInfo.nickName = nickname;
        userLocalInfo.headUrl = headurl;

        String json = new Gson().toJson(userLocalInfo);
        LogUtil.log("--useraccount--- ", json);

        return json;

    }

    public static boolean isLoggedIn() {
        // Only a non-empty stored id counts as logged in; the status value is not checked.
        return getUserId() != null && !getUserId().equals("");
    }

    /**
     * 判断是否设置过昵称
     *
     * @return
     */
    public static boolean hasNickname() {
        return getNickname() != null && !getNickname().equals("");
    }

    public static void setLoginPlatform(String loginplatform) {
        PrefsUtil.put("local_useraccount_loginplace", loginplatform);
    }

    public static String getLoginPlatform() {
        return PrefsUtil.get("local_useraccount_loginplace", "");
    }

    public static void setHeadUrl(String headurl) {
        PrefsUtil.put("local_useraccount_headurl", headurl);
    }

    public static String getHeadUrl() {
        return PrefsUtil.get("local_useraccount_headurl", "");
    }

    public static void setNickname(String nickname) {
        PrefsUtil.put("local_useraccount_nickname", nickname);
    }

    public static String getNickname() {
        return PrefsUtil.get("local_useraccount_nickname", "");
    }

    public static void setStatus(String status) {
        PrefsUtil.put("local_useraccount_status", status);
    }

    public static String getStatus() {
        return PrefsUtil.get("local_useraccount_status", "");
    }

    public static void setUserId(String id) {
        PrefsUtil.put("local_useraccount_id", id);
    }

    public static String getUserId() {
        return PrefsUtil.get("local_useraccount_id", "");
    }

}
