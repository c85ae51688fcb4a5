/*
 * Shows an app-update prompt built from a StartConfigEntity.VersionUpadte, with its describe text,
 * a download button that queues the package through DownloadHelper, and a cancel button. An
 * updateType of 2 makes the prompt mandatory: back and outside touches cannot dismiss it, the
 * download button leaves it open, and cancelling exits the app. Otherwise the dialog closes
 * normally, and a checkbox lets the user record a per-version choice in PrefsUtil.
 */
package cn.j.guang.ui.util.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.zendador.download.DownloadHelper;
import cn.j.guang.entity.StartConfigEntity;
import cn.zendador.ui.util.AppUtils;
import cn.zendador.ui.util.ToastUtil;
import cn.zendador.ui.util.UrlUtil;
import com.library.ui.manager.AppManager;
import com.library.util.PrefsUtil;

/**
 * 版本更新弹窗
 */

public class VersionUpdateDialog extends Dialog {
    StartConfigEntity.VersionUpadte versionInfo;

    public VersionUpdateDialog(Context context, StartConfigEntity.VersionUpadte versionInfo) {
        super(context);
        this.versionInfo = versionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater flaIn = LayoutInflater.from(getContext());
        View mView = flaIn.inflate(R.layout.version_update_dialog, null);
        setContentView(mView);

        TextView describe = (TextView) mView.findViewById(R.id.versionupdate_desc);
        TextView ok = (TextView) mView.findViewById(R.id.versionupdate_download);
        TextView cancel = (TextView) mView.findViewById(R.id.versionupdate_cancel);
        CheckBox checkBox = (CheckBox) mView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The key includes the installed version name, so a choice made under one app
                    // version does not carry over to the next; checked stores 1 and unchecked
                    // stores 0.
                    PrefsUtil.put("sp_versionupdate_notice_" + AppUtils.getVersionName(getContext()), 1);
                } else {
                    PrefsUtil.put("sp_versionupdate_notice_" + AppUtils.getVersionName(getContext()), 0);
                }

            }
        });
        describe.setText(versionInfo.describe);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In forced mode the dialog stays up while the download runs, so it keeps blocking
                // the app.
                if (versionInfo.updateType != 2) {
                    VersionUpdateDialog.this.dismiss();
                }
                String url = versionInfo.downUrl;
                // With no download URL nothing is queued, and a non-forced dialog has already
                // closed by this point.
                if (!TextUtils.isEmpty(url)) {
                    String fileName = UrlUtil.lastPathSegment(url);
                    DownloadHelper downHelper = DownloadHelper.getInstance(getContext());
                    long id = downHelper.setShowRunningNotification(true)
                            .setVisibleInDownloads(true)
                            .setTitle(fileName)
                            .setDownloadLocation("", fileName)
                            .enqueueUpgradeDownload(url);
                    ToastUtil.showToast(DailyNew.appContext, fileName + " 开始下载");
                    // Only a positive download id is saved, while the in-progress flag below is
                    // set whenever a download was queued.
                    if (id > 0) {
                        PrefsUtil.put("sp_versionupdate_notice_id", id);
                    }
                    PrefsUtil.put("sp_versionupdate_notice_isupdating", true);//更新中
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUpdateDialog.this.dismiss();
                if (versionInfo.updateType == 2) {//强制更新
                    // The running flag is cleared before exitApp tears the app down.
                    PrefsUtil.put("app_running", false);//取消下载的话知己就把程序杀掉
                    AppManager.getInstance().exitApp();
                }
            }
        });
        //判断是否是强制更新
        if (versionInfo.updateType == 2) {//强制更新
            setCancelable(false);//dialog设置点击返回键不能取消，dialog初始化后，默认值为true
            setCanceledOnTouchOutside(false);//dialog 设置点击屏幕不能取消
            checkBox.setVisibility(View.GONE);//强制更新隐藏勾选框
        } else {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            checkBox.setVisibility(View.VISIBLE);//非强制更新显示勾选框
        }
    }
}
