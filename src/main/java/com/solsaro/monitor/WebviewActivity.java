/*
 * Opens the page given in the "url" intent extra inside an AgentWeb view placed in webLayoutView.
 * The title bar shows the URL until the page reports its own title. The back control steps back
 * through web history and finishes the activity when no step is taken. Pause, resume and destroy
 * events are forwarded to the web view while it exists.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class WebviewActivity extends RxAppCompatActivity {

    private TextView titleTextView;
    private LinearLayout webLayoutView;
    private AgentWeb mAgentWeb;

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
        }

        // Replaces the URL shown in onCreate with the loaded page's title.
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            titleTextView.setText(title);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.webview_activity);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);

        titleTextView = this.findViewById(R.id.titleTextView);

        webLayoutView = this.findViewById(R.id.webLayoutView);
        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike; in that case
        // no web view is created and mAgentWeb stays null.
        if (!TextUtils.isEmpty(getIntentParams(getIntent()))) {
            mAgentWeb = AgentWeb
                    .with(this)//传入Activity or Fragment
                    .setAgentWebParent(webLayoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                    .useDefaultIndicator()// 使用默认进度条
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                    .createAgentWeb()//创建AgentWeb
                    .ready()//设置 WebSettings
                    .go(getIntentParams(getIntent()));
            // The URL is shown as a placeholder until onReceivedTitle supplies the page title.
            titleTextView.setText(getIntentParams(getIntent()));
        }

        findViewById(R.id.backLayout).setOnClickListener((view) -> {
            // With no web view there is no history, so back simply closes the screen.
            if (mAgentWeb == null) {
                finish();
            } else {
                // AgentWeb.back returns false when it did not go back a page, and only then is the
                // activity finished.
                if (!mAgentWeb.back()) {
                    finish();
                }
            }
        });

    }

    private String getIntentParams(Intent intent) {
        return intent.getStringExtra("url");
    }

    @Override
    protected void onPause() {
        // mAgentWeb is null when no URL was passed, so each lifecycle forward checks it first.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }
}
