/*
 * Wraps Baichuan's AlibcLogin for login, logout and session queries. Login state rests only on the
 * session's open id: isLoggedIn, getOpenId and getSessionJson all read the current session.
 * changeloginState pushes either the session as JSON or null to the views that listen on
 * "tb_authorize".
 */
package cn.jalranix.sdk.util;

import android.app.Activity;

import cn.jalranix.sdk.view.IUpdateViewManager;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.fastjson.JSON;

public class LoginHelper {

    static final String TAG = LoginHelper.class.getSimpleName();

    /**
     * The result arrives through LogoutCallbackImpl, which clears the view state and reports -1.
     */
    public static void logout2(Activity activity,final ResultCallback callback) {
        AlibcLogin.getInstance().logout(activity, new LogoutCallbackImpl(callback));
    }

    public static boolean isLoggedIn() {
        return !CommonUtils.isEmpty(getOpenId());
    }

    /**
     * Broadcasts null when there is no session with an open id; otherwise it broadcasts the
     * serialized session.
     */
    public static void changeloginState() {
        String sessionInfo = getSessionJson();
        if (CommonUtils.isEmpty(sessionInfo)) {
            IUpdateViewManager.getInstance().notifyIUpdateView("tb_authorize", null);
        } else {
            IUpdateViewManager.getInstance().notifyIUpdateView("tb_authorize", sessionInfo);
        }
    }

    /**
     * The login result reaches callback through LoginCallbackImpl.
     */
    public static void login(Activity activity, final ResultCallback callback) {
        AlibcLogin.getInstance().showLogin(activity, new LoginCallbackImpl(callback));
    }

    public static String getOpenId() {
        // Any exception from the session lookup is swallowed and treated as logged out, so the
        // method returns null.
        try {
            Session session = AlibcLogin.getInstance().getSession();
            if (session != null && !CommonUtils.isEmpty(session.openId)) {
                return session.openId;


            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public static String getSessionJson() {
        try {
            Session session = AlibcLogin.getInstance().getSession();
            if (session != null && !CommonUtils.isEmpty(session.openId)) {
                // Only a session with a non-empty open id is serialized, with fastjson. This keeps
                // the method in step with getOpenId on whether someone is logged in.
                return JSON.toJSONString(session);
            }
        } catch (Exception ignore) {
        }
        return null;
    }
}
