/*
 * Launch step that relaxes the main-thread StrictMode policy, registers push, creates a
 * home-screen shortcut once, syncs WebView cookies and forwards to SplashActivity. The launching
 * intent is passed on when it carries a notify-intent value.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.WebView;

import cn.j.guang.R;
import cn.zendador.ui.util.ShortcutUtil;

import com.library.util.PrefsUtil;

public class StartActivity extends BaseActivity {

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StrictMode appeared in API level 9; permitAll lets main-thread code do disk and network
        // work without policy violations.
        if (Build.VERSION.SDK_INT >= 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.activity_splash);
        registerPushIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preference flag limits shortcut creation to once while app preferences are kept.
        if(!PrefsUtil.getBoolean("Member-is-have-shortcut-v8", false)){
           ShortcutUtil.createShortcut(this);
           PrefsUtil.putBoolean("Member-is-have-shortcut-v8", true);
        }
        WebView webView = (WebView) findViewById(R.id.base_webview_view);
        syncCookieWithPage(false, webView);
        jumpToSplash();
    }

    public void jumpToSplash() {
        Intent intent;
        String notify = getIntent().getStringExtra("notify-intent");
        // Same forwarding rule as SplashActivity: notification extras travel on to the splash
        // screen.
        if (notify == null || "".equals(notify)) {
            intent = new Intent();
        } else {
            intent = getIntent();
        }
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
