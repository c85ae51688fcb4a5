/*
 * Shows a startup image for a fixed wait, then moves on to MainTabActivity. loadStartupImage uses
 * a saved image on external storage whose extension matches the stored URL, or the bundled splash
 * image. onStart launches a thread that sleeps, counts launches in preferences, sets app_running
 * and posts MSG_START. The handler then calls jumpToMain on the main thread. An interrupted wait
 * posts MSG_ERROR instead, and the resulting dialog finishes the activity.
 */
package cn.j.guang.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.j.guang.R;
import cn.zendador.ui.util.LogUtil;

import com.library.util.PrefsUtil;

import java.io.File;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private ImageView splashImage;
    private String imageUrl;
    private String imagePath;

    /**
     * Message codes passed from the waiting thread to the handler.
     */
    private final int MSG_START = 100;
    private final int MSG_ERROR = 101;

    private Drawable placeholderDrawable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashImage = (ImageView) findViewById(R.id.Splash);
        loadStartupImage();
        LogUtil.log("dev", Build.VERSION.RELEASE + "--" + Build.BOARD + "---" + Build.MODEL + "----"
                + Build.MANUFACTURER + "---" + Build.BRAND + "---" + Build.DEVICE + "---" + Build.HARDWARE + "---"
                + Build.PRODUCT + "---" + System.getProperty("ro.miui.ui.version.name"));
    }

    public void loadStartupImage() {
        imageUrl = PrefsUtil.getString("startupImagepicUrl", "");
        if (imageUrl.equals("")) {
            splashImage.setImageResource(R.drawable.splash);
        } else {
            // Extension is the text after the last dot: a URL ending in "/a.jpg" gives "jpg" and
            // the path ".../startimage/splash.jpg".
            String imageType = imageUrl.substring(imageUrl.lastIndexOf(".") + 1, imageUrl.length());
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dailynew/startimage/splash." + imageType;
            // Falls back to the bundled image when no saved file exists yet.
            if (new File(imagePath).exists()) {
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                splashImage.setImageBitmap(bm);
            } else {
                splashImage.setImageResource(R.drawable.splash);
            }
        }
    }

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
    protected void onStart() {
        new Thread() {
            public void run() {
                try {
                    int times = PrefsUtil.getInt("app_start_times", 0);
                    // The first three launches wait 3 s and bump the stored count (0, 1, 2 become
                    // 1, 2, 3); from 3 on the wait is 1.5 s and the count stops changing.
                    if(times < 3) {
                        Thread.sleep(3000);
                        PrefsUtil.putInt("app_start_times", ++times);
                    } else {
                        Thread.sleep(1500);
                    }
                    PrefsUtil.putBoolean("app_running", true);
                    handler.sendMessage(Message.obtain(null, MSG_START));
                } catch (InterruptedException e) {
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = "initialization failure";
                    handler.sendMessage(msg);
                }

            }
        }.start();
        super.onStart();
    }

    /**
     * Built with the activity on the main thread, so its messages run there, where dialogs and
     * starting activities are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START:
                onInitDone();
                break;
            case MSG_ERROR:
                String error = msg.obj.toString();
                showErrorDialog(error);
                break;
            }
        }
    };

    private void onInitDone() {
        jumpToMain();
    }

    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);
        alert.setTitle("Message");
        alert.setMessage(errorMessage);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        alert.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed so the splash cannot be left during the wait; repeated
        // key events still reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void jumpToMain() {
        Intent intent;
        // With a non-empty notify-intent extra the launching intent itself is reused, so its
        // extras reach MainTabActivity; otherwise a blank intent is used.
        String notify = getIntent().getStringExtra("notify-intent");
        if (notify == null || "".equals(notify)) {
            intent = new Intent();
        } else {
            intent = getIntent();
        }
        intent.setClass(this, MainTabActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

}
