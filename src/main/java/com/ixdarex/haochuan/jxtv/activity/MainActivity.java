package com.ixdarex.haochuan.jxtv.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.ixdarex.haochuan.jxtv.R;
import com.ixdarex.haochuan.jxtv.loader.CategoryLoader;
import com.ixdarex.haochuan.jxtv.loader.ReportTracker;
import com.ixdarex.haochuan.jxtv.loader.VideoLoader;
import com.ixdarex.haochuan.jxtv.model.EquipPowerResponse;
import com.ixdarex.haochuan.jxtv.model.ImageDataResponse;
import com.ixdarex.haochuan.jxtv.util.ApiUrls;
import com.ixdarex.haochuan.jxtv.util.ImageCachePath;
import com.ixdarex.haochuan.jxtv.util.LocalHttpRequest;
import com.ixdarex.haochuan.jxtv.util.ScreenUtils;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;

public class MainActivity extends BillingActivity {

    /* webview */
    WebView webView;

    /* webview 容器 */
    FrameLayout webContainer;

    /* tag */
    String TAG = "MainActivity";

    /* 播放器请求代号 */
    int playRequestCode = 2;

    /* 支付请求代号 */
    int payRequestCode = 3;

    /* 播放器已弹出 */
    Boolean playerLaunched = false;

    /* 设备id */
    String deviceId = "";

    /* 播放视频的回调接口 */
    public interface H5Result {
        void onPlayRequested(String url, String title, String sourceId, String isFee, String examineId,
                String examineStatus, String examineType);
    }

    /* 播放视频回调实例 */
    private H5Result playCallback = new H5Result() {
        @Override
        public void onPlayRequested(String url, String title, String sourceId, String isFee, String examineId,
                String examineStatus, String examineType) {
            if (!playerLaunched) {
                if (examineStatus.equals("10")) {

                    Intent intent = new Intent(MainActivity.this,
                            CntvPlayerActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("sourceId", sourceId);
                    intent.putExtra("isFee", isFee);
                    intent.putExtra("examineId", examineId);
                    intent.putExtra("examineStatus", examineStatus);
                    intent.putExtra("examineType", examineType);
                    startActivityForResult(intent, playRequestCode);
                    playerLaunched = true;
                } else {
                    Toast.makeText(MainActivity.this, "视频未通过审核,或已下架", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /* js 桥接类 */
    public class JsBridge {

        /* 播放视频回调接口 */
        H5Result cb;

        /* 构造函数 */
        public JsBridge(H5Result _cb) {
            cb = _cb;
        }

        /* 播放视频 */
        @JavascriptInterface
        public void play(String sourceId, String title, String url, String isFee, String examineId,
                String examineStatus, String examineType) {
            cb.onPlayRequested(url, title, sourceId, isFee, examineId, examineStatus, examineType);
        }

        /* 开通包月 */
        @JavascriptInterface
        public void pay() {
            startPayActivity();
        }

        /* 退出 */
        @JavascriptInterface
        public void appExit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /* 回复是否包月 */
        @JavascriptInterface
        public int getVipState() {
            return UserPrefs.getInstance().isVip(MainActivity.this) ? 1 : -1;
        }

        /* 获取version Code */
        @JavascriptInterface
        public int getVersionCode() {
            int version;
            try {
                PackageInfo packageInfo = MainActivity.this.getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
                version = packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                version = 0;
            }
            return version;
        }

        /* 获取version Name */
        @JavascriptInterface
        public String getVersionName() {
            String version;
            try {
                PackageInfo packageInfo = MainActivity.this.getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
                version = "";
            }
            return version;
        }

        /* 返回用户id */
        @JavascriptInterface
        public String getUser() {
            return UserPrefs.getInstance().getUserId(MainActivity.this);
        }

        /* 返回mac地址 */
        @JavascriptInterface
        public String getMac() {
            return UserPrefs.getInstance().getMac(MainActivity.this);
        }
    }

    /* 调用h5支付回调函数 */
    private void notifyPayResult(int resultCode) {
        if (android.os.Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript("javascript:onPayResult(" + resultCode + ")", new ValueCallback() {
                public void onScriptResult(String s) {
                }

                @Override
                public void onReceiveValue(Object o) {
                    onScriptResult((String) o);
                }
            });
        } else {
            webView.loadUrl("javascript:onPayResult(" + resultCode + ")");
        }
    }

    /* 下载启动页图片 */
    private void downloadSplashImage(String url) {

        final String path = ImageCachePath.getInstance().getPath(this, ScreenUtils.getInstance().getDensityBucket(this));
        final File file = new File(path);
        final RequestQueue queue = Volley.newRequestQueue(this);
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // The cached image is replaced only once the new one has arrived.
                if (file.exists()) {
                    file.delete();
                }
                saveBitmap(path, bitmap);
                queue.stop();
            }
        }, 2000, 2000, ImageView.ScaleType.CENTER, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        queue.stop();
                    }
                });
        queue.add(request);
    }

    /* 打开支付页面 */
    private void startPayActivity() {
        Intent intent = new Intent(MainActivity.this,
                DjblPayActivity.class);
        startActivityForResult(intent, payRequestCode);
    }

    /* 初始化 webview */
    private void initWebView() {
        webContainer = (FrameLayout) findViewById(R.id.webview_container);
        String url = ApiUrls.getInstance().getH5IndexUrl();
        webView = new WebView(this);
        webContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                MainActivity.this.setProgress(progress * 100);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                Toast.makeText(MainActivity.this, "Oh no! " + description,
                        Toast.LENGTH_SHORT).show();
            }
        });

        webView.addJavascriptInterface(new JsBridge(playCallback),
                "djbl2");

        webView.loadUrl(url);

        VideoLoader videoLoader = new VideoLoader(ScreenUtils.getInstance().getDensityBucket(this));
        videoLoader.addObserver(this);
        if (!UserPrefs.getInstance().isDeviceInfoSaved(this)) {
            CategoryLoader categoryLoader = new CategoryLoader();
            categoryLoader.addObserver(this);
        }
    }

    /* 上报设备信息 */
    private void reportDeviceInfo() {
        final LocalHttpRequest request = new LocalHttpRequest();
        request.fetchUrls(this, new LocalHttpRequest.GetUrlsListener() {
            @Override
            public void onUrlsReady() {
                request.fetchQueryResult(MainActivity.this, new LocalHttpRequest.ResultListener() {
                    @Override
                    public void onResult(String data) {
                        if (data != null) {
                            deviceId = data;
                        }
                        request.fetchCheckResult(MainActivity.this, new LocalHttpRequest.ResultListener() {
                            @Override
                            public void onResult(String data) {
                                if (data == null) {
                                    data = "";
                                }
                                final String token = data;
                                request.fetchStatusResult(MainActivity.this, new LocalHttpRequest.ResultListener() {
                                    @Override
                                    public void onResult(String data) {
                                        final String phoneNo = data;
                                        final int userState = UserPrefs.getInstance().isVip(MainActivity.this) ? 1 : 0;
                                        final String userId = UserPrefs.getInstance().getUserId(MainActivity.this);
                                        new ReportTracker(deviceId, phoneNo, token, userState, userId);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /* 通知 back event */
    private void notifyBackEvent() {
        if (android.os.Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript("javascript:onBackEvent()", new ValueCallback() {
                public void onScriptResult(String s) {
                }

                @Override
                public void onReceiveValue(Object o) {
                    onScriptResult((String) o);
                }
            });
        } else {
            webView.loadUrl("javascript:onBackEvent()");
        }
    }

    /* 通知 play back event */
    private void notifyPlayBackEvent() {
        if (android.os.Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript("javascript:onPlayBackEvent()", new ValueCallback() {
                public void onScriptResult(String s) {
                }

                @Override
                public void onReceiveValue(Object o) {
                    onScriptResult((String) o);
                }
            });
        } else {
            webView.loadUrl("javascript:onPlayBackEvent()");
        }
    }

    /* 保存Bitmap到文件 */
    public void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* activity 返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        notifyPlayBackEvent();
        if (requestCode == playRequestCode) {
            playerLaunched = false;
            if (resultCode == 3) {
                // 请求订单
                startPayActivity();
            }
        } else if (requestCode == payRequestCode) {
            notifyPayResult(resultCode);
        }
    }

    /* 处理返回按键 */
    @Override
    public void onBackPressed() {
        notifyBackEvent();
    }

    /* 生命周期函数 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 初始化webview
        initWebView();
    }

    /* 生命周期函数 */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearDisappearingChildren();
            webView.clearHistory();
            webView.clearAnimation();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.freeMemory();
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (webContainer != null) {
            webContainer = null;
        }
        super.onDestroy();
    }

    /* 处理启动页图片和设备状态的返回 */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (observable instanceof VideoLoader) {
            VideoLoader ld = (VideoLoader) observable;
            ImageDataResponse response = ld.getData();
            if (response.code == 0) {
                // 图片加载成功
                downloadSplashImage(response.data.imgUrl);
            }
        }

        if (observable instanceof CategoryLoader) {
            CategoryLoader ld = (CategoryLoader) observable;
            EquipPowerResponse response = ld.getData();
            if (response.code == 0) {
                if (response.data.equipMessage == 100) {
                    reportDeviceInfo();
                }
            }
        }

    }

}
