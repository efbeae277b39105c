package com.selnotro.atwork.modules.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Shows the web page of a WebViewControlAction: a title bar (unless the action hides it) with a
 * back button and the title, or the page's own title when the action gives none, above the page.
 */
public class WebViewActivity extends AtworkBaseActivity {

    public static final String DATA_WEB_VIEW_CONTROL_ACTION = "DATA_WEB_VIEW_CONTROL_ACTION";

    private WebView mWebView;

    private boolean mNavigable = true;

    public static Intent getIntent(Context context, WebViewControlAction action) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(DATA_WEB_VIEW_CONTROL_ACTION, action);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebViewControlAction action = (WebViewControlAction) getIntent().getSerializableExtra(DATA_WEB_VIEW_CONTROL_ACTION);
        if (null == action) {
            action = WebViewControlAction.newAction();
        }

        View titleBar = findViewById(R.id.web_title_bar);
        TextView titleView = findViewById(R.id.title_bar_common_title);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        titleBar.setVisibility(action.isHideTitle() ? View.GONE : View.VISIBLE);

        final boolean titleGiven = !TextUtils.isEmpty(action.getTitle());
        titleView.setText(action.getTitle());

        mNavigable = action.isNavigable();
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!titleGiven) {
                    titleView.setText(view.getTitle());
                }
            }
        });

        if (!TextUtils.isEmpty(action.getUrl())) {
            mWebView.loadUrl(action.getUrl());
        }
    }

    @Override
    public void onBackPressed() {
        if (mNavigable && null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (null != mWebView) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
