/*
 * Hosts an in-app web page in a WebView and bridges it to native features: sharing, social login,
 * photo capture and upload, feedback and syncing the user account. onCreate picks the title, URL,
 * share-button visibility and source tags from whichever entity arrived in the intent. loadUrl
 * then installs the WebView clients, builds the request headers and records the trusted host.
 * Pages call back through InJavaScriptLocalObj, registered as "app_interface", or on 2.3.x
 * releases through pseudo-URLs that shouldOverrideUrlLoading decodes. shareInfo, the upload
 * counters and jsCallbackName are shared by the bridge, the click listeners, onActivityResult and
 * onResume, which reloads the page after a share.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.SocialLoginHelper;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.RequestManager;
import cn.j.guang.weibo.WeiboShareHelper;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.HuodongEntity;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.entity.PermissionTipsEntity;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.ShiyiListItemEntity;
import cn.j.guang.entity.TermInfoEntity;
import cn.j.guang.entity.UploadSNSEntity;
import cn.j.guang.entity.ad.AdDownloadLinkEntity;
import cn.zendador.ui.util.FileUtils;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.j.guang.ui.util.view.NumberProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内部浏览网页的Activity
 */
public class WebViewActivity extends BaseFooterActivity implements View.OnClickListener {

    /**
     * Set once in onCreate and never cleared; because it is static, it stays true for every later
     * instance in the same process.
     */
    private static boolean isLegacyAndroid = false; //安卓2.3.x
    private LinearLayout titleLayout2;
    private RelativeLayout tabLayout;
    private ShiyiListItemEntity shiyiItem = null;
    private WebView webView = null;
    private ProgressBar loadingBar = null;
    private LinearLayout shareLayout = null;
    /**
     * Raw "webview-intent" extra. onCreate and the share-button click both branch on its runtime
     * type, and at most one of the typed fields below receives a cast copy of it.
     */
    private Object webItem = null;
    private HomeListItemEntity homeItem = null;
    private MenuDetialEntity menuItem = null;
    private HuodongEntity huodongItem = null;
    /**
     * Payload used by every share path. It is filled either from JSON sent by the page
     * (getShareInfo) or from the entry entity when the share button is tapped, and onResume reads
     * it again to pick the page to reload.
     */
    private ShareInfoEntity shareInfo = null;
    private AdDownloadLinkEntity adItem = null;
    private TermInfoEntity termItem = null;
    /**
     * Source tag copied into shareInfo; it stays null when the page came from an ad link or from
     * the tab fallback.
     */
    private ActionFrom actionFrom;
    private LinearLayout uploadLayout;
    private NumberProgressBar uploadProgressBar;
    private TextView uploadTip;
    private Button cancelUploadButton;
    private String currentUrl;
    /**
     * uploadIndex is the 0-based position of the image now uploading, and uploadTotal is the batch
     * size. Together with imagePaths they drive the sequential chain in uploadImages.
     */
    private int uploadTotal = 0;
    private int uploadIndex = 0;
    private List<String> imagePaths;
    private String jsCallbackName; //js上传回调
    /**
     * Server URLs collected for the current batch; they are joined into a JSON array for the page
     * callback when the batch ends.
     */
    private List<String> uploadedUrls = new ArrayList<String>();
    /**
     * Passed through to ShareHelper. Per the branch comments in onCreate, 1 is the home feed, 3 an
     * activity and 4 the user's menu. Term, permission, ad and tab pages leave it at 0.
     */
    private int sourceType;
    /**
     * A single instance serves both the addJavascriptInterface registration and the 2.3.x
     * pseudo-URL dispatch, so both paths update the same shareInfo.
     */
    private InJavaScriptLocalObj jsInterface = new InJavaScriptLocalObj();
    /**
     * Pending file-chooser callback from the page; it is answered in onActivityResult for request
     * 2888.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * File the camera was told to write into; used as the result when the chooser returns without
     * a data Intent.
     */
    private Uri cameraUri = null;

    /**
     * Extra headers sent with the entry load and with trusted-host links. They are refilled on
     * each loadUrl call; once the "net" entry is added on Wi-Fi it is never removed.
     */
    private Map<String, String> requestHeaders = new HashMap<String, String>();
    /**
     * Host of the last URL passed to loadUrl. A link or bridge call counts as trusted only when
     * its host matches this one.
     */
    private String trustedHost;
    /**
     * URL of the page now loading. It is written on the UI thread in onPageStarted and read by
     * bridge methods, which the WebView calls on its own background thread; volatile makes the
     * latest write visible there.
     */
    private volatile String pageUrl;

    /**
     * Hosts are compared ignoring case, so a host differing only in letter case matches while a
     * different subdomain does not. A null or host-less URL returns false, and so does any URL
     * while trustedHost is still null.
     */
    private boolean isTrustedHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(trustedHost);
    }

    @Override
    protected void initData() {

    }

    /**
     * The back arrow finishes the activity only for standalone pages. In tab mode (needsReload)
     * the left-click handler is left untouched.
     */
    protected void setupTitle(String title) {
        setTitleText(title);
        if (!needsReload) {
            setTitleLeftClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initViews() {
        webView = (WebView) findViewById(R.id.activity_webview_web);
        loadingBar = (ProgressBar) findViewById(R.id.activity_webview_loading);
        shareLayout = (LinearLayout) findViewById(R.id.activity_webview_share);
        titleLayout2 = (LinearLayout) findViewById(R.id.home_title);
        tabLayout = (RelativeLayout) findViewById(R.id.home_tab);
        uploadLayout = (LinearLayout)findViewById(R.id.uploadlayout);
        uploadProgressBar = (NumberProgressBar)uploadLayout.findViewById(R.id.uploadbar);
        uploadTip = (TextView)findViewById(R.id.uploadtip);
        cancelUploadButton = (Button)uploadLayout.findViewById(R.id.quxiaoupload);
        cancelUploadButton.setOnClickListener(this);
        // Zoom is off, while JavaScript, DOM storage and script-opened windows are on.
        // LOAD_NO_CACHE makes every load skip the cache, and the fixed user agent ends with the
        // app version after "v/".
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings()
                .setUserAgentString(
                        "Mozilla/5.0 (Linux; U; Android 4.2.2; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1 v/"
                                + DailyNew.versionName);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The JS object is registered only on releases other than 2.3.x. Those releases reach the
        // same methods through the pseudo-URL bridge in onPageFinished and
        // shouldOverrideUrlLoading.
        if (!Build.VERSION.RELEASE.startsWith("2.3.")) {
            webView.addJavascriptInterface(jsInterface, "app_interface");
        }
        // Any download is handed to the system as a VIEW intent rather than being fetched inside
        // the WebView.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {

        // Only the share button is wired here; the cancel-upload button gets its listener in
        // initViews.
        shareLayout.setOnClickListener(this);
    }

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab flag must be read before any setupTitle call below, because it decides whether
		// the back arrow finishes the activity. Tab pages are also kept out of addActivity.
		needsReload = getIntent().getBooleanExtra("activity_is_tab", false);
		if (!needsReload) {
			addActivity(this);
		}
		setContentView(R.layout.activity_webview);
		// Same release check as in initViews; this flag turns on the pseudo-URL bridge.
		if (Build.VERSION.RELEASE.startsWith("2.3.")) {
			isLegacyAndroid = true;
		}
		LogUtil.log("version", Build.VERSION.RELEASE);
		SchemeInfoEntity schemeInfo = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
		if (schemeInfo != null) {
			// Pages opened from a scheme never show the native share button.
			shareLayout.setVisibility(View.GONE);
			LogUtil.log("scheme", "" + schemeInfo.list.toString());
			List<String> datalist = schemeInfo.list;
			String typeName = "";
			String contentUrl = "";
			// Each element is a "key=value" string, and everything after the first '=' is kept.
			// For example, ["typeName=Tips","contentUrl=x?a=b"] gives title "Tips" and URL
			// "x?a=b". A missing entry stays "", indexOf returns -1 and substring(0) yields "", so
			// the title is blank and loadUrl ignores the empty URL. When several entries match,
			// the last one wins.
			for (int i = 0; i < datalist.size(); i++) {
				if (datalist.get(i).contains("typeName")) {
					typeName = datalist.get(i);
				}
				if (datalist.get(i).contains("contentUrl")) {
					contentUrl = datalist.get(i);
				}
			}
			LogUtil.log("scheme", typeName + "--" + contentUrl);
			LogUtil.log("scheme", typeName.substring(typeName.indexOf("=") + 1) + "-----"
					+ contentUrl.substring(contentUrl.indexOf("=") + 1));
			setupTitle(typeName.substring(typeName.indexOf("=") + 1));
			loadUrl(contentUrl.substring(contentUrl.indexOf("=") + 1));
			actionFrom = ActionFrom.Notice;

		} else {
			// Each branch sets the title, URL, share-button visibility and actionFrom from the
			// matching entity, and the first matching type wins. If no type matches, the community
			// page opens only in tab mode; otherwise nothing is loaded.
			webItem = getIntent().getSerializableExtra("webview-intent");

			if (webItem instanceof HomeListItemEntity) {
				// 从首页进入的
				sourceType = 1;// 来自于首页
				homeItem = (HomeListItemEntity) webItem;
				if (homeItem == null) {
					finish();
				} else {
					setupTitle(homeItem.typeName);
					loadUrl(homeItem.contentUrl);
					// canShare is an int on this entity, where 1 shows the button, but a boolean
					// on MenuDetialEntity.
					if (homeItem.canShare == 1) {
						shareLayout.setVisibility(View.VISIBLE);
					} else {
						shareLayout.setVisibility(View.GONE);
					}
					actionFrom = ActionFrom.Stream;
				}
			} else if (webItem instanceof MenuDetialEntity) {
				// 从个人菜单里面过来的
				sourceType = 4;// 来自于我的菜单
				menuItem = (MenuDetialEntity) webItem;
				if (menuItem == null) {
					finish();
				} else {
					setupTitle(menuItem.title);
					loadUrl(menuItem.url);
					if (menuItem.canShare) {
						shareLayout.setVisibility(View.VISIBLE);
					} else {
						shareLayout.setVisibility(View.GONE);
					}
					actionFrom = ActionFrom.My;
				}
			} else if (webItem instanceof ShiyiListItemEntity) {
				sourceType = 4;// 也统一归为我的菜单
				shiyiItem = (ShiyiListItemEntity) webItem;
				if (shiyiItem == null) {
					finish();
				} else {
					setupTitle(shiyiItem.title);
					loadUrl(shiyiItem.contentUrl);
					if (shiyiItem.canShare == 1) {
						shareLayout.setVisibility(View.VISIBLE);
					} else {
						shareLayout.setVisibility(View.GONE);
					}
					actionFrom = ActionFrom.Dressing;
				}
			} else if (webItem instanceof HuodongEntity) {
				// 从活动里面过来的
				sourceType = 3;// 来自于活动
				huodongItem = (HuodongEntity) webItem;
				if (huodongItem == null) {
					finish();
				} else {
					// Activity values sit in the nested huodongResultEntity. A non-null
					// huodongItem later turns on the image injection in onPageFinished and the
					// extra share fields in getShareInfo.
					setupTitle(huodongItem.huodongResultEntity.typeName);// 活动标题
					loadUrl(huodongItem.huodongResultEntity.gotoUrl);
					if (huodongItem.huodongResultEntity.canShare == 1) {
						shareLayout.setVisibility(View.VISIBLE);
					} else {
						shareLayout.setVisibility(View.GONE);
					}
					actionFrom = ActionFrom.Dressing;
				}
			} else if (webItem instanceof TermInfoEntity) {
				// 条款页面
				termItem = (TermInfoEntity) webItem;
				if (termItem == null) {
					finish();
				} else {
					setupTitle(termItem.tagName);
					loadUrl(termItem.url);
					shareLayout.setVisibility(View.GONE);
					actionFrom = ActionFrom.Stream;
				}
			} else if (webItem instanceof PermissionTipsEntity) {
				shareLayout.setVisibility(View.GONE);
				PermissionTipsEntity ptentity = (PermissionTipsEntity) webItem;
				setupTitle(ptentity.title);
				// Only this branch rewrites the URL first, through
				// DeviceUtil.buildSoftChannelParam. An empty url leaves the page blank with the
				// activity still open.
				if (!TextUtils.isEmpty(ptentity.url)) {
					loadUrl(DeviceUtil.buildSoftChannelParam(ptentity.url));
				}
				actionFrom = ActionFrom.Dressing;
			} else if (webItem instanceof AdDownloadLinkEntity) {
				// 广告链接
				shareLayout.setVisibility(View.GONE);
				adItem = (AdDownloadLinkEntity) webItem;
				if (adItem == null) {
					finish();
				} else {
					// Ad pages get an empty title and keep actionFrom null.
					setupTitle("");
					loadUrl(adItem.html);
				}
			} else if (needsReload) {
				// 底部TAB条用
				shareLayout.setVisibility(View.GONE);
				// With no entity in tab mode, the community page opens; loadUrl adds a refresh
				// button because this URL contains DailyNew.communityUrl.
				setupTitle("社区");
				loadUrl(DailyNew.communityUrl);
			}
		}
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("onResume", "" + ShareHelper.shareStatus);

        // When the "unlock_nomatter_sharesucc" preference is 1, both reloads run whenever
        // shareInfo exists, whatever ShareHelper.shareStatus holds. Otherwise the activity page
        // reloads only when the status is not 1, and the shared result page only when it is 1.
        // Both reloads reuse the headers built by loadUrl.
        if (PrefsUtil.get("unlock_nomatter_sharesucc", 0) == 1) {
            if (shareInfo != null && huodongItem != null) {// 活动
                currentUrl = huodongItem.huodongResultEntity.gotoUrl;
                webView.loadUrl(UrlUtil.appendUserParams(huodongItem.huodongResultEntity.gotoUrl), requestHeaders);
            }
            if (shareInfo != null && shareInfo.result != null) {// 用户分享
                currentUrl = shareInfo.result;
                webView.loadUrl(UrlUtil.appendUserParams(shareInfo.result), requestHeaders);
            }
        } else {
            if (!(ShareHelper.shareStatus == 1) && shareInfo != null && huodongItem != null) {// 活动
                currentUrl = huodongItem.huodongResultEntity.gotoUrl;
                webView.loadUrl(UrlUtil.appendUserParams(huodongItem.huodongResultEntity.gotoUrl), requestHeaders);
            }
            if (ShareHelper.shareStatus == 1 && (shareInfo != null && shareInfo.result != null)) {// 用户分享
                LogUtil.log("onResume", "" + shareInfo.result);
                LogUtil.log("onResume", "" + UrlUtil.appendUserParams(shareInfo.result));
                currentUrl = shareInfo.result;
                webView.loadUrl(UrlUtil.appendUserParams(shareInfo.result), requestHeaders);
                // Resetting the static status stops the next onResume from loading the result page
                // again.
                ShareHelper.shareStatus = 0;

            }
        }
    }

    /**
     * 加载链接
     */
    public void loadUrl(String url) {
        // Null or empty URLs are ignored completely: no clients, headers or trusted host are set,
        // so the previous page state stays.
        if (!TextUtils.isEmpty(url)) {
            loadingBar.setVisibility(View.VISIBLE);
            // A fresh chrome client and web client are installed on every call. Their code reads
            // fields rather than captured values, so later state changes are seen.
            webView.setWebChromeClient(new WebChromeClient() {

                // These overloads carry no @Override because WebChromeClient declares no such
                // public methods. The one-argument and three-argument forms forward to the
                // two-argument form, which is the only implementation of the chooser.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    this.openFileChooser(uploadMsg, "");
                }

                // 拍照或从相册选择图片
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    uploadCallback = uploadMsg;
                    try {
                        // The camera writes to DCIM/browser-photos/<millis>.jpg, and the folder is
                        // created if it is absent. The camera intent is added as an initial entry
                        // in the gallery chooser, so the user picks either source.
                        // onActivityResult falls back to cameraUri when no data Intent comes back.
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File imageStorageDir = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File file = new File(imageStorageDir.getAbsolutePath() + File.separator + "browser-photos");
                        file.mkdirs();
                        String fileName = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                        File photoFile = new File(fileName);
                        cameraUri = Uri.fromFile(photoFile);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(i, "拍照或选择照片");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {captureIntent});
                        startActivityForResult(chooserIntent, 2888);
                    } catch (Exception e) {
                    }
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    this.openFileChooser(uploadMsg, acceptType);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Returning true marks the message as handled, and the three-argument overload
                    // is empty, so page console output is dropped.
                    onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(),
                            consoleMessage.sourceId());
                    return true;
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                }
            });
            
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load, so such a page is not displayed.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Every load error is tracked under the same analytics event name and shown in
                    // a toast with the WebView's description.
                    AnalyticsUtil.trackEvent(getApplicationContext(), "Taobao_Detail_Error");

                    Toast.makeText(getApplicationContext(), "页面加载失败！" + description, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Updated as each navigation starts, so the bridge's host checks follow the
                    // page actually loading rather than the entry URL.
                    pageUrl = url;
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadingBar.setVisibility(View.GONE);
                    // 2.3.x bridge: when the page defines shareType and shareParameter, the
                    // injected script navigates to a pseudo-URL containing InJavaScriptLocalObj,
                    // shaped prefix|type|param, which shouldOverrideUrlLoading catches and
                    // dispatches.
                    if (isLegacyAndroid) {
                        view.loadUrl("javascript:" + "if(window.shareType&&window.shareParameter){"
                                + "window.location='http://InJavaScriptLocalObj|'+shareType+'|'+shareParameter;}");
                    }
                    // Activity pages get their local image through the page function changeImgSrc.
                    // From API 19 on it always receives an empty string. Below 19 it gets the
                    // content Uri of huodongItem.Filedata, or an empty string when no Uri can be
                    // made.
                    if (huodongItem != null) {
                        // 4.4以上/4.4以下
                        String js = "";
                        if (Build.VERSION.SDK_INT >= 19) {
                            LogUtil.log("--------", "4.4>=");
                            js = "javascript:changeImgSrc(\"\");";

                        } else {
                            LogUtil.log("--------", "4.4<");
                            File file = new File(huodongItem.Filedata);
                            Uri uri = FileUtils.getUriFromFile(WebViewActivity.this, file);
                            if (uri != null) {
                                LogUtil.log("---------", uri.toString());
                                js = "javascript:changeImgSrc(\"" + uri + "\");";
                            } else {
                                js = "javascript:changeImgSrc(\"\");";
                            }
                        }
                        LogUtil.log("eeeee", "" + js);
                        view.loadUrl(js);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtil.log("url -->", "" + url);
                    LogUtil.log("replace url -->", "" + UrlUtil.appendUserParams(url));
                    // Decoding splits on '|'. For "x|shareToWeibo|{...}" the prefix is skipped,
                    // "shareToWeibo" picks the method and the JSON goes to the same bridge method
                    // the page would call directly. Unknown names are ignored, but the URL is
                    // still consumed.
                    if (isLegacyAndroid && url.contains("InJavaScriptLocalObj")) {
                        StringTokenizer st = new StringTokenizer(url, "|");
                        st.nextToken();
                        String type = st.nextToken();
                        String value = st.nextToken();
                        LogUtil.log("debug", type + "----" + value);
                        if (type.equals("showShareButton")) {
                            jsInterface.showShareButton(value);
                        } else if (type.equals("shareToFriend")) {
                            jsInterface.shareToFriend(value);
                        } else if (type.equals("shareToCircle")) {
                            jsInterface.shareToCircle(value);
                        } else if (type.equals("shareToWeibo")) {
                            jsInterface.shareToWeibo(value);
                        } else if (type.equals("shareToQfriend")) {
                            jsInterface.shareToQfriend(value);
                        } else if (type.equals("shareToQzone")) {
                            jsInterface.shareToQzone(value);
                        }
                    } else if(url.startsWith("jcnguang")) {
                        // Links with this scheme prefix leave the WebView through openInBrowser.
                        openInBrowser(url);
                    } else if(url.startsWith("explore")) {
                        String bad = "explore";
                        String good = "http";
                        Uri uri = Uri.parse(url.replace(bad, good));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if (isTrustedHost(url)) {
                        view.loadUrl(UrlUtil.appendUserParams(url), requestHeaders);
                    } else {
                        view.loadUrl(url);
                    }
                    // Always returning true means the WebView never navigates on its own; each
                    // branch above performs or hands off the navigation.
                    return true;
                }
            });


            // "jcnappid" carries the stored "Member-miei" value, or an empty string if none was
            // ever saved.
            requestHeaders.put("source", "android");
            requestHeaders.put("jcnappid", PrefsUtil.get("Member-miei", ""));
            if (NetworkUtil.isWifi(getApplicationContext())) {
                requestHeaders.put("net", "wifi");
            }
            requestHeaders.put("osversion", DeviceUtil.getSystemVersion());

            LogUtil.log("------webview--------", url);
            LogUtil.log("------webview--------", UrlUtil.appendUserParams(url));
            // currentUrl keeps the raw URL without user parameters; the refresh click and onResume
            // reuse it, and the parameters are appended when they load it. trustedHost and pageUrl
            // are reset to this URL before the load starts.
            currentUrl = url;
            trustedHost = Uri.parse(url).getHost();
            pageUrl = url;
            // Only community pages get a refresh button. The click reruns loadUrl on whatever
            // currentUrl holds at that moment.
            if (currentUrl != null && currentUrl.contains(DailyNew.communityUrl)) {
                setTitleRefreshClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadUrl(currentUrl);
                    }
                });
            }
            // By this point both clients and the headers are ready, so the first load already uses
            // them.
            webView.loadUrl(UrlUtil.appendUserParams(url), requestHeaders);
        }
    }
    
    /**
     * When a share URL contains this prefix, ShareHelper.share receives true as its sixth
     * argument; any other URL, or a null one, passes false.
     */
    private String shareUrlPrefix = "http://www.guide.example/m/pickxks";
    
    class InJavaScriptLocalObj {
        /**
         * 得到JS中传来的ShareInfo
         * value 传过来的json串
         */
        private void getShareInfo(String value) {
            LogUtil.log("js return", "value:" + value);
            Gson gson = new Gson();
            // The entity built here is replaced by the parsed one on the next line, and fields the
            // JSON lacks keep Gson defaults. Activity pages then add their ids and the local image
            // path, and menu pages add itemId.
            shareInfo = new ShareInfoEntity();
            shareInfo = gson.fromJson(value, ShareInfoEntity.class);
            if (huodongItem != null) {
                shareInfo.activityId = huodongItem.activityId + "";
                shareInfo.id = huodongItem.id;
                shareInfo.shareImage = huodongItem.Filedata;// 图片的本地路径
            } else if (menuItem != null) {
                shareInfo.itemId = menuItem.itemId;
            }
            shareInfo.actionFrom = actionFrom;

        }

        @JavascriptInterface
        public void showShareButton(String value) {
            getShareInfo(value);
            // The menu's buttons go to shareDialogClickListener, which shares with source -1
            // instead of sourceType.
            DialogUtil.showShareMenu(WebViewActivity.this, shareDialogClickListener);
        }

        @JavascriptInterface
        public void shareToFriend(String value) {
            getShareInfo(value);
            if (shareInfo.shareUrl != null && shareInfo.shareUrl.contains(shareUrlPrefix)) {
                // Channel numbers match the method names: Friend 1, Circle 2, Qfriend 3, Qzone 4,
                // Weibo 5. shareDialogClickListener uses the same numbers.
                ShareHelper.share(WebViewActivity.this, shareInfo, 1, false, 0, true, sourceType);
            } else {
                ShareHelper.share(WebViewActivity.this, shareInfo, 1, false, 0, false, sourceType);
            }

        }

        @JavascriptInterface
        public void shareToCircle(String value) {
            getShareInfo(value);
            if (shareInfo.shareUrl != null && shareInfo.shareUrl.contains(shareUrlPrefix)) {
                ShareHelper.share(WebViewActivity.this, shareInfo, 2, false, 0, true, sourceType);
            } else {
                ShareHelper.share(WebViewActivity.this, shareInfo, 2, false, 0, false, sourceType);
            }

        }

        @JavascriptInterface
        public void shareToWeibo(String value) {
            getShareInfo(value);
            if (shareInfo.shareUrl != null && shareInfo.shareUrl.contains(shareUrlPrefix)) {
                ShareHelper.share(WebViewActivity.this, shareInfo, 5, false, 0, true, sourceType);
            } else {
                ShareHelper.share(WebViewActivity.this, shareInfo, 5, false, 0, false, sourceType);
            }

        }

        @JavascriptInterface
        public void shareToQfriend(String value) {
            getShareInfo(value);
            if (shareInfo.shareUrl != null && shareInfo.shareUrl.contains(shareUrlPrefix)) {
                ShareHelper.share(WebViewActivity.this, shareInfo, 3, false, 0, true, sourceType);
            } else {
                ShareHelper.share(WebViewActivity.this, shareInfo, 3, false, 0, false, sourceType);
            }

        }

        @JavascriptInterface
        public void shareToQzone(String value) {
            getShareInfo(value);
            if (shareInfo.shareUrl != null && shareInfo.shareUrl.contains(shareUrlPrefix)) {
                ShareHelper.share(WebViewActivity.this, shareInfo, 4, false, 0, true, sourceType);
            } else {
                ShareHelper.share(WebViewActivity.this, shareInfo, 4, false, 0, false, sourceType);
            }
        }

        @JavascriptInterface
        public void takePhotoForSNS(String callback) {
            // Only the callback name is stored here. The page function is called from uploadImages
            // once the photo returned by CameraActivity (request 101) is uploaded.
            // choosePictureForSNS writes the same field, so a later call replaces an earlier
            // callback.
            jsCallbackName = callback;

            Intent intent = new Intent(WebViewActivity.this, CameraActivity.class);
            startActivityForResult(intent, 101);

        }

        @JavascriptInterface
        public void choosePictureForSNS(String callback, int maxSum) {
            // maxSum goes to SelectPhotoActivity as "maxCount". The chosen paths come back as
            // request 100 and feed the sequential upload.
            jsCallbackName = callback;

            Intent intent = new Intent(WebViewActivity.this, SelectPhotoActivity.class);
            intent.putExtra("issns", true);
            intent.putExtra("maxCount", maxSum);
            startActivityForResult(intent, 100);
        }

        @JavascriptInterface
        public void setTitleVisible(final int flag) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A flag of 1 shows the title bar; any other value hides it.
                    titleLayout2.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
                }
            });

        }

        @JavascriptInterface
        public void feedbackToQQ(String value) {
            // An empty value does nothing. Otherwise the value is placed in a chat URI, which
            // opens only when the package is installed; if it is not, a toast is shown.
            if (!TextUtils.isEmpty(value)) {

                boolean haveQQ = DeviceUtil.isPackageInstalled(WebViewActivity.this, "com.tencent.mobileqq");
                if (haveQQ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="
                            + value + "&version=1&src_type=web&web_src=b.qq.com"));
                    startActivity(intent);
                } else {
                    DialogUtil.showToast("您当前未安装QQ");
                }

            }
        }

        @JavascriptInterface
        public void uploadFeedback(String msg, String mobile) {
            // Empty messages send nothing. Both values are URL-encoded before going into the query
            // string, so characters such as '&' or '=' stay inside their parameter.
            if (!TextUtils.isEmpty(msg)) {
                // 需要encode
                final String encodedMsg = URLEncoder.encode(msg);
                final String encodedMobile = URLEncoder.encode(mobile);
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingBar.setVisibility(View.VISIBLE);
                        // The GET goes to DailyNew.apiHost with method=comment, and device and
                        // version parameters are appended. A result of true shows a toast and
                        // closes the page. A false result, or a missing key (caught
                        // JSONException), leaves the page open.
                        String api = String.format(
                                "%s/?method=comment&uid=%s&content=%s&contact=%s",
                                DailyNew.apiHost,
                                PrefsUtil.get("Member-miei", ""), encodedMsg,
                                encodedMobile);
                        api = UrlUtil.appendVersion(DeviceUtil.appendDeviceParams(api));
                        LogUtil.log("api", api);
                        PhotoUploader.addRequest(new HeadersJsonRequest(Request.Method.GET, api, null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        loadingBar.setVisibility(View.GONE);
                                        LogUtil.log("myfeedback", "" + response.toString());
                                        if (response != null) {
                                            try {
                                                boolean result = response.getBoolean("result");
                                                if (result) {
                                                    Toast.makeText(WebViewActivity.this, "您的意见已提交，我们会尽快处理",
                                                            Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        loadingBar.setVisibility(View.GONE);
                                        Toast.makeText(WebViewActivity.this, "网络繁忙，请稍后重试", Toast.LENGTH_SHORT)
                                                .show();

                                    }
                                }), WebViewActivity.this);
                    }
                });

            }
        }

        @JavascriptInterface
        public void loginWithSina(String callback) {
            // Each login helper receives the WebView and the page's callback name. Only
            // loginWithQQ posts to the UI thread; the other two call their helper directly on the
            // bridge thread.
            SocialLoginHelper.loginWeibo(WebViewActivity.this, webView, callback, null);
        }

        @JavascriptInterface
        public void loginWithWeiXin(String callback) {

            SocialLoginHelper.loginWeixin(WebViewActivity.this, webView, callback);
        }

        @JavascriptInterface
        public void loginWithQQ(final String callback) {
            runOnUiThread(new Runnable() {
                public void run() {
                    SocialLoginHelper.login(WebViewActivity.this, webView, callback, null);
                }
            });

        }

        @JavascriptInterface
        public void backToApp() {
            // Closes the activity whatever the page history holds.
            finish();
        }

        @JavascriptInterface
        public void setTabVisible(final int visible) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A value of 1 shows the bottom tab bar and re-selects
                    // MainTabActivity.currentTab; any other value hides it.
                    tabLayout.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
                    if (visible == 1) {
                        selectBottomTab(MainTabActivity.currentTab);
                    }
                }
            });

        }

        @JavascriptInterface
        public void setMainTabVisible(final int visible) {
            // The main tab bar is not changed here. Instead a broadcast with action
            // "cn.j.guang.maintabhidden" carries a boolean extra that is true only for 1.
            Runnable runnable = new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("cn.j.guang.maintabhidden");
                    intent.putExtra("maintabvisible", visible == 1);
                    sendBroadcast(intent);
                }
            };
            runOnUiThread(runnable);
        }

        @JavascriptInterface
        public void updateUserInfo(String userInfo) {
            LogUtil.log("js", "updateUserInfo " + userInfo);
            // Only pages whose current host equals trustedHost may write account data; elsewhere
            // the call returns silently. Each key is copied only when present, so
            // {"id":"7","nickName":"a"} updates the id and nickname and leaves status, platform
            // and head URL untouched. Malformed JSON fails in the constructor, so nothing is
            // written.
            if (!isTrustedHost(pageUrl)) {
                return;
            }
            try {
                JSONObject userJson = new JSONObject(userInfo);
                if (userJson.has("id")) {
                    UserAccountStore.setUserId(userJson.getString("id"));
                }
                if (userJson.has("status")) {
                    UserAccountStore.setStatus(userJson.getString("status"));
                }
                if (userJson.has("platformStr")) {
                    UserAccountStore.setLoginPlatform(userJson.getString("platformStr"));
                }
                if (userJson.has("headUrl")) {
                    UserAccountStore.setHeadUrl(userJson.getString("headUrl"));
                }
                if (userJson.has("nickName")) {
                    UserAccountStore.setNickname(userJson.getString("nickName"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getUserInfo() {
            LogUtil.log("js", "getUserInfo");
            // Other hosts get an empty string instead of the stored account JSON.
            if (!isTrustedHost(pageUrl)) {
                return "";
            }
            return UserAccountStore.getLocalInfoJson();
        }
    }

    /**
     * Handles the share menu opened from either the share button or showShareButton. A Dialog
     * stored in the clicked view's tag is cancelled first. The ids map to channels: friends and
     * wxfriend 1, circle and wxcircle 2, qqfriend 3, qqzone 4, sina 5, each with source -1 and the
     * prefix flag false.
     */
    View.OnClickListener shareDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Dialog) {
                ((Dialog) tag).cancel();
            }
            switch (v.getId()) {
                case R.id.dialog_share_menu_friends:
                    ShareHelper.share(WebViewActivity.this, shareInfo, 1, false, 0, false, -1);
                    break;
                case R.id.dialog_share_menu_circle:
                    ShareHelper.share(WebViewActivity.this, shareInfo, 2, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_wxcircle:
                    ShareHelper.share(WebViewActivity.this, shareInfo, 2, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_wxfriend:
                    ShareHelper.share(WebViewActivity.this, shareInfo, 1, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqfriend:
                    ShareHelper.share(WebViewActivity.this, shareInfo, 3, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_sina:
                    ShareHelper.share(WebViewActivity.this, shareInfo, 5, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqzone:
                    ShareHelper.share(WebViewActivity.this, shareInfo, 4, false, 0, false, -1);
                    break;
            }
        }
    };

    /**
     * Handles the cancel-upload button and the share button, cancelling a tagged Dialog first just
     * as shareDialogClickListener does.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Dialog) {
            ((Dialog) tag).cancel();
        }

        switch (v.getId()) {
            case R.id.quxiaoupload:
                // Cancels requests tagged with this activity and hides the bar. The counters and
                // collected URLs stay as they are until the next batch resets them.
                RequestManager.cancelRequests(WebViewActivity.this);
                uploadLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_webview_share:
                // A new entity is built on each tap, and only home-feed and menu entries fill it;
                // other sources share an empty entity. Home items always use infoClass
                // "ListMixItem".
                shareInfo = new ShareInfoEntity();
                if (webItem instanceof HomeListItemEntity) {
                    shareInfo.infoClass = "ListMixItem";
                    shareInfo.typeId = homeItem.typeId;
                    shareInfo.typeName = homeItem.typeName;
                    shareInfo.itemId = homeItem.itemId;
                    shareInfo.shareTitle = homeItem.shareTitle;
                    shareInfo.shareDesc = homeItem.shareDescription;
                    shareInfo.shareImage = homeItem.imgUrl;
                    shareInfo.shareUrl = homeItem.shareUrl;
                    shareInfo.issue = homeItem.issue;
                    shareInfo.actionFrom = actionFrom;
                } else if (webItem instanceof MenuDetialEntity) {
                    shareInfo.infoClass = menuItem.infoClass;
                    shareInfo.typeId = menuItem.typeId;
                    shareInfo.typeName = menuItem.typeName;
                    shareInfo.itemId = menuItem.itemId;
                    shareInfo.shareTitle = menuItem.shareTitle;
                    shareInfo.shareDesc = menuItem.shareDescription;
                    shareInfo.shareImage = menuItem.shareImgUrl;
                    shareInfo.shareUrl = menuItem.shareUrl;
                    shareInfo.actionFrom = actionFrom;
                }
                DialogUtil.showShareMenu(WebViewActivity.this, shareDialogClickListener);
                break;
            // These two ids also appear in shareDialogClickListener; here they use sourceType and
            // the prefix check instead.
            case R.id.dialog_share_menu_friends:
                if (shareInfo.shareUrl != null && shareInfo.shareUrl.contains(shareUrlPrefix)) {
                    ShareHelper.share(WebViewActivity.this, shareInfo, 1, false, 0, true, sourceType);
                } else {
                    ShareHelper.share(WebViewActivity.this, shareInfo, 1, false, 0, false, sourceType);
                }
                break;
            case R.id.dialog_share_menu_circle:
                if (shareInfo.shareUrl != null && shareInfo.shareUrl.contains(shareUrlPrefix)) {
                    ShareHelper.share(WebViewActivity.this, shareInfo, 2, false, 0, true, sourceType);
                } else {
                    ShareHelper.share(WebViewActivity.this, shareInfo, 2, false, 0, false, sourceType);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. With no history left, tab pages pass the key to
        // the parent activity (false when there is none) and standalone pages use the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键
            webView.goBack(); // 后退
            return true; // 已处理
        } else {
            if (needsReload) {
                if (super.getParent() != null)
                    return super.getParent().onKeyDown(keyCode, event);
                else
                    return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2888) {
           Uri resultUri = null;
            if (uploadCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (data == null) {
                            resultUri = cameraUri;
                        } else {
                            resultUri = data.getData();
                            String filepath = FileUtils.getPathFromUri(WebViewActivity.this, resultUri);
                            if (!filepath.startsWith("file://")) {
                                filepath = "file://" + filepath;
                            }
                            resultUri = Uri.parse(filepath);
                        }

                    } catch (Exception e) {
                    }

                }
                uploadCallback.onReceiveValue(resultUri);
            }
        } else if (requestCode == 100) {
            // js图片上传
            if (resultCode == 200) {
                imagePaths = data.getStringArrayListExtra("loadimagepath");
                if (imagePaths != null && imagePaths.size() > 0) {
                    uploadIndex = 0;
                    uploadTotal = 0;
                    uploadedUrls.clear();
                    uploadTotal = imagePaths.size();
                    uploadIndex = 0;// 开始上传
                    uploadImages(imagePaths.get(uploadIndex));
                }
            }
        } else if (requestCode == 101) {//拍照返回
            // Here imagePaths stays empty and uploadTotal stays 0. After the single upload,
            // uploadIndex becomes 1 and 1 < 0 is false, so the batch ends at once and the page
            // receives a one-element array.
            if (resultCode == 200) {
                String uri = data.getStringExtra("loadimagepath");
                if (!TextUtils.isEmpty(uri)) {
                    try {
                        uploadedUrls.clear();
                        imagePaths = new ArrayList<String>();
                        uploadIndex = 0;
                        uploadTotal = 0;
                        uploadImages(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uploads one image. The success and failure handlers each start the next path from
     * imagePaths, so images go one at a time in order, and the batch ends once uploadIndex reaches
     * uploadTotal.
     */
    private void uploadImages(String imagePath) {
        uploadLayout.setVisibility(View.VISIBLE);
        PhotoUploader.uploadPostPhoto(WebViewActivity.this, imagePath, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                uploadProgressBar.setMax(totalSize);
                uploadProgressBar.setProgress(bytesWritten);
                // uploadIndex is still 0-based here, so during the first of three images the tip
                // reads "(0/3)".
                uploadTip.setText("正在上传(" + uploadIndex + "/" + uploadTotal + ")");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String uploadResult = new String(responseBody);
                if (!TextUtils.isEmpty(uploadResult)) {
                    UploadSNSEntity uploadSnsEntity = new Gson().fromJson(uploadResult, UploadSNSEntity.class);
                    // Only the first URL in each response's picList is kept. A response without
                    // one adds nothing but still advances the batch.
                    if (uploadSnsEntity != null && uploadSnsEntity.data != null && uploadSnsEntity.data.picList != null
                            && uploadSnsEntity.data.picList.size() > 0) {
                        uploadedUrls.add(uploadSnsEntity.data.picList.get(0));
                    }
                }
                uploadIndex++;
                if (uploadIndex < uploadTotal) {
                    uploadImages(imagePaths.get(uploadIndex));
                } else {
                    uploadLayout.setVisibility(View.GONE);
                    // For URLs a and b the builder produces ["a","b"] after dropping the trailing
                    // comma. The page then runs callback('["a","b"]'), receiving a string it must
                    // parse itself.
                    if(uploadedUrls.size()>0) {
                    	StringBuilder sb = new StringBuilder();
                        sb.append("[");
                        for (String url : uploadedUrls) {
                            sb.append("\"" + url + "\"");
                            sb.append(",");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append("]");
                        webView.loadUrl("javascript:" + jsCallbackName + "('" + sb.toString() + "')");
                        uploadedUrls.clear();
                        imagePaths.clear();
                        uploadIndex = 0;
                        uploadTotal = 0;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed image is skipped, not retried, and the batch goes on with the next
                // path. After the last image the batch state is cleared.
                DialogUtil.showToast("第" + uploadIndex + "张上传失败");
                uploadIndex++;
                if (uploadIndex < uploadTotal) {
                    uploadImages(imagePaths.get(uploadIndex));
                } else {
                    uploadLayout.setVisibility(View.GONE);
                    uploadedUrls.clear();
                    imagePaths.clear();
                    uploadIndex = 0;
                    uploadTotal = 0;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending load after the base teardown and clears the SSO handler held by
        // WeiboShareHelper.
        webView.stopLoading();
        WeiboShareHelper.clearSsoHandler();
    }


}
