package cn.j.guang.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信官方回调之后返回页面
 */

public class WXEntryActivity extends WXCallbackActivity {
}
