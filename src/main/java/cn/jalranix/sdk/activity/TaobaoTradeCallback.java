/*
 * Receives the outcome of AlibcTrade.show for TaobaoH5Activity and only logs it under the
 * activity's tag: success without details, failure with its code and message.
 */
package cn.jalranix.sdk.activity;

import android.util.Log;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.TradeResult;

class TaobaoTradeCallback implements AlibcTradeCallback
{
    final TaobaoH5Activity activity;

    TaobaoTradeCallback(TaobaoH5Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTradeSuccess(TradeResult tradeResult)
    {
        Log.d(TaobaoH5Activity.TAG, " AlibcTrade onTradeSuccess: tradeResult");
    }

    @Override
    public void onFailure(int code, String msg)
    {
        Log.d(TaobaoH5Activity.TAG, "AlibcTrade onFailure: tradeResult:" + code + ",s:" + msg);
    }
}
