package com.lanrifen.ecpaysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.utils.SPHelper;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

public class YhWebViewActivity extends NhsaBaseActivity {
    private WebView mWebView;
    private String mContent;
    private String mBankNo;
    private String mUrl;
    private RelativeLayout rl_common_title_bar;
    CommonTitleBarManager commonTitleBarManager;

    /**
     * Routes all navigation for the page. It must be attached through setWebSetting before
     * anything is loaded.
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hides the title bar as soon as a page with this flag starts loading. Nothing here
            // makes the bar visible again for later pages.
            if (url.contains("app_disable_navbar=1")) {
                rl_common_title_bar.setVisibility(View.GONE);
            }
        }

        public void onPageFinished(WebView view, String url) {

        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("app://sueccss")) {
                if (!StringUtil.isEmpty(mBankNo)) {
                    SPHelper.setPayBankNo(mBankNo);
                }
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }

            if (url.contains("app://close")) {
                finish();
                return true;
            }


            // Web links stay inside this WebView instead of opening an external browser.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            }

            // Any other scheme is handed to the system. If no activity can handle it,
            // startActivity throws, and returning false lets the WebView try the URL itself.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On a certificate error, mixed content is blocked and the load is cancelled, so the
            // page stops at that point.
            if (mWebView != null) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    };


    /**
     * Enables JavaScript and DOM storage, which the auto-submit script and the bank pages rely on.
     * It also disables caching, so each load goes to the network.
     */
    private void setWebSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(webViewClient);
        // Appends an SDK marker to the default user agent so that loaded pages can recognise they
        // run inside this SDK.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + ";HSABrowser/SDK.1.1.27");
        Log.i("TAG", "User Agent:" + webSettings.getUserAgentString());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the title's middle view each time the page reports a new title.
                commonTitleBarManager.setMiddlerView(TitleMiddlerViewUtil.createTextView(YhWebViewActivity.this, title, R.color.color_303133));
            }

        });
    }


    @Override
    protected void doInitView() {
        super.doInitView();
        commonTitleBarManager = new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .hidenSpliteLine()
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(YhWebViewActivity.this, "", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
        // "content" holds form markup, "bankno" is the card number saved on success, and "mUrl" is
        // a direct address. Any of them may be absent.
        mContent = getIntent().getStringExtra("content");
        mBankNo = getIntent().getStringExtra("bankno");
        mUrl = getIntent().getStringExtra("mUrl");
        rl_common_title_bar = findViewById(R.id.rl_common_title_bar);

        mWebView = findViewById(R.id.web_view);
        setWebSetting();
        if (!StringUtil.isEmpty(mContent)) {
            StringBuffer page = new StringBuffer();
            page.append("<html>\n" +
                    "<head>\n" +
                    "\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\n" +
                    "</body>\n" +
                    "<script type=\"text/javascript\">\n" +
                    "  var div = document.createElement(\"div\");\n" +
                    "  var form = ");

            // Wraps the form in a single-quoted JavaScript string. Line breaks are removed first
            // so the literal stays on one line. Backslashes are doubled before quotes are escaped,
            // so the escapes added for quotes are not doubled again. Example: it's becomes
            // 'it\'s'.
            page.append("'" + mContent.replaceAll("\r|\n", "").replace("\\", "\\\\").replace("'", "\\'"));
            page.append("'\n" +
                    " div.innerHTML = form\n" +
                    "  document.body.insertBefore(div, document.body.firstElementChild);\n" +
                    "  document.forms[0].submit()//这一行是自动提交form表单的\n" +
                    "</script>\n" +
                    "</html>\n");
            String html = page.toString();
            // Loads the generated page with a null base URL, so the form's own action address
            // decides where the submit goes.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else if (!StringUtil.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yh_web_view);
    }
}
