/*
 * Started service that performs one broadcast pull per start command and then stops itself.
 */
package cn.j.guang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.zendador.ui.util.LogUtil;

/**
 * 轮询服务：由 PullScheduler 定时启动，每次请求一次广播接口，结果由 PullScheduler 分发
 */
public class SnsPullService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("SnsPullService", "pull broadcasts");
        PullScheduler.requestBroadcasts(0);
        // stopSelf(startId) stops the service only if no newer start arrived, and START_NOT_STICKY
        // keeps the system from recreating it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
