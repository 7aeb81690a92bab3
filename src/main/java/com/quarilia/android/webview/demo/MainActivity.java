/*
 * Hosts one WebView that loads the address from the string resources and shows a progress dialog
 * and a welcome image until a page finishes. Links stay inside the view, except "newtab:" links,
 * which go to an outside app. When the page asks for a file, the chrome client stores the page's
 * callback in a field and opens the system image picker. onActivityResult then passes the picked
 * image back through that stored callback and clears it. Before the chooser opens, the page can
 * set the picker count through the "android" JavaScript bridge.
 */
package com.quarilia.android.webview.demo;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quarilia.android.webview.demo.util.UtilDialog;

public class MainActivity extends AppCompatActivity {
    private WebView myWebView ;
    private ImageView mImgWelcome;  // 启动页图片

    /**
     * 文件上传 二个版本返回的结果不一样 所以这里要记录二个参数
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for the Uri[] variant. uploadImgFromSysPhotos checks mUploadMessage first,
     * so if both were set, only the single-Uri callback would be answered.
     */
    private ValueCallback<Uri[]> mValueCallback;
    /**
     * Request code that onActivityResult matches to recognise the picker's result; results with
     * any other code are ignored.
     */
    public final static int FILECHOOSER_RESULTCODE = 5173;
    private int selectImgMax = 1;   // 文件选择控件最大数量
    private int photosType = 0;        //  调起文件选择类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mImgWelcome = findViewById(R.id.iv_welcome);
        myWebView = findViewById(R.id.webview);
        // Runs after both views are found, because the WebViewClient callbacks hide mImgWelcome.
        setWebViewConfig(myWebView, getResources().getString(R.string.web_url));
    }

    /**
     * webview 配置
     *
     * @param webView WebView
     * @param webUrl  显示web网页地址
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewConfig(WebView webView, String webUrl) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocus();
        webSettings.setSupportZoom(false);
        // set encoding
        webSettings.setDefaultTextEncodingName("utf-8");

        // set cache
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The database and the app cache share one directory under the app's cache dir.
        String dir = this.getCacheDir().getAbsolutePath() + "/APP_DB_DIRNAME";
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);
        webSettings.setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                UtilDialog.showProgressDialog(MainActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UtilDialog.dissProgressDialog();
                // Hides the welcome image after the first page that finishes; on later pages it is
                // already gone.
                mImgWelcome.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("newtab:")) {// 多窗口不支持
                    // Strips the 7-character "newtab:" prefix and hands the rest to ACTION_VIEW.
                    String siteUrl = url.substring("newtab:".length(), url.length());
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(siteUrl));
                    try {
                        // If no installed app can handle the address, the exception is swallowed
                        // and the WebView stays on the current page.
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // 没有应用能打开该链接，留在当前页面
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading on its own, which is why the else
                // branch loads the URL into the same view itself.
                return true;
            }
        });

        webView.setWebChromeClient(new MyWebClient());
        // 网页通过 window.android.setSelectImgMax(n, type) 调用
        webView.addJavascriptInterface(this, "android");
        webView.loadUrl(webUrl);
    }

    /**
     * 重写webChrome
     */
    private class MyWebClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Kept so uploadImgFromSysPhotos can answer it later; returning true tells the WebView
            // the app will call it.
            mValueCallback = filePathCallback;
            // Clamps the count to at least 1: a value of 0 or -2 becomes 1, while 3 stays 3.
            selectImgMax = selectImgMax > 1 ? selectImgMax : 1;
            goToPhotos(selectImgMax);
            return true;
        }

        /**
         * 旧版 WebView 的文件选择回调
         *
         * @param uploadMsg 接收所选文件的回调
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            // The legacy path resets the count to a single file.
            selectImgMax = 1;
            goToPhotos(selectImgMax);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType,
                                    String capture) {
            openFileChooser(uploadMsg);
        }

        private void goToPhotos(int select_image_max) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            MainActivity.this.startActivityForResult(
                    Intent.createChooser(i, "选择照片"), MainActivity.FILECHOOSER_RESULTCODE);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            uploadImgFromSysPhotos(resultCode, intent);
        }
    }

    /**
     * 文件上传 把所选图片返回给网页
     */
    private void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        if (null != mUploadMessage) {
            // The result is null when the user backs out (resultCode is not RESULT_OK) or when no
            // intent came back.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so that a later picker result does not reach a callback that was already
            // answered.
            mUploadMessage = null;
        } else if (null != mValueCallback) {
            Uri[] result = new Uri[1];
            result[0] = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            // A cancelled pick is answered with null rather than with an array that holds a null
            // entry.
            if (null != result[0]) {
                mValueCallback.onReceiveValue(result);
            } else {
                mValueCallback.onReceiveValue(null);
            }
            mValueCallback = null;
        }
    }

    @JavascriptInterface
    public void setSelectImgMax(int selectImgMax, int photosType) {
        this.selectImgMax = selectImgMax;
        this.photosType = photosType;
    }

}
