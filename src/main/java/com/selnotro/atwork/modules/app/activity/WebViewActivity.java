/*
 * Shows a web page in a WebView and lets its scripts call Cordova plug-ins. onCreate reads the
 * WebViewControlAction from the intent, or uses an empty one when none is given. It sets up the
 * title bar and picks the URL: the action's own, or else its light app's offline bundle or mobile
 * endpoint; it also records that URL's origin. After each page load the CORDOVA_JS bridge is
 * injected, and its exec reaches CordovaBridge.exec, which runs the plug-in through PluginManager
 * on the main thread. sendResult hands the result back to the page's callback, and the activity
 * itself serves as the CordovaInterface, supplying the thread pool and a view-less fragment.
 */
package com.selnotro.atwork.modules.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.utils.OfflinePackageUtil;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.support.AtworkBaseActivity;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the web page of a WebViewControlAction: a title bar (unless the action hides it) with a
 * back button and the title, or the page's own title when the action gives none, above the page.
 * It hosts the Cordova plug-ins of res/xml/config.xml: a page's cordova.exec reaches the plug-in
 * of the service, and its result comes back to the page's callback.
 */
public class WebViewActivity extends AtworkBaseActivity implements CordovaInterface {

    public static final String DATA_WEB_VIEW_CONTROL_ACTION = "DATA_WEB_VIEW_CONTROL_ACTION";

    private WebView mWebView;

    /**
     * When false, back leaves the screen instead of stepping through the page's history.
     */
    private boolean mNavigable = true;

    /** The origin of the page the action opened; only a page of it may reach the plug-ins. */
    private String mTrustedOrigin;

    /** The page side of the bridge, defined in each page once it has loaded. */
    private static final String CORDOVA_JS = "window.cordova=window.cordova||{callbacks:{},id:0,"
            + "exec:function(s,f,service,action,args){var id=service+(cordova.id++);cordova.callbacks[id]={s:s,f:f};"
            + "cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,ok,msg){var c=cordova.callbacks[id],v=msg;delete cordova.callbacks[id];"
            + "try{v=JSON.parse(msg);}catch(e){}var cb=c&&(ok?c.s:c.f);if(cb){cb(v);}}};";

    private PluginManager mPluginManager;

    /**
     * Handed to plug-ins through getThreadPool and shut down in onDestroy.
     */
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

    /**
     * A fragment without a view, handed to plug-ins through getFragment.
     */
    private Fragment mCordovaFragment;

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
        mCordovaFragment = new Fragment();
        // commitNow attaches the fragment at once, so it is already attached when the
        // PluginManager below is created.
        getSupportFragmentManager().beginTransaction().add(mCordovaFragment, "cordova").commitNow();
        mPluginManager = new PluginManager(this, this);
        // The name cordovaNative must match what CORDOVA_JS calls; renaming only one side breaks
        // every exec from the page.
        mWebView.addJavascriptInterface(new CordovaBridge(), "cordovaNative");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each new page starts without the bridge, so it is injected again after every
                // finished load; the || keeps an existing cordova object along with its pending
                // callbacks.
                view.evaluateJavascript(CORDOVA_JS, null);
                // titleGiven is fixed at creation, so a title from the action wins over every
                // page's own title.
                if (!titleGiven) {
                    titleView.setText(view.getTitle());
                }
            }
        });

        String url = action.getUrl();
        LightApp lightApp = action.getLightApp();
        if (TextUtils.isEmpty(url) && null != lightApp) {
            // a light app's page: its bundle's index, or its mobile endpoint
            url = lightApp.isOfflineApp() ? "file://" + OfflinePackageUtil.getOfflinePath(this, lightApp) + "/index.html"
                    : null == lightApp.mEndpoints ? null : lightApp.mEndpoints.get("MOBILE");
        }
        if (!TextUtils.isEmpty(url)) {
            // When the action yields no URL, nothing is loaded and the origin stays null.
            mTrustedOrigin = originOf(url);
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Only a navigable screen with page history goes back inside the page; otherwise the
        // activity handles back as usual.
        if (mNavigable && null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return mThreadPool;
    }

    @Override
    public Fragment getFragment() {
        return mCordovaFragment;
    }

    private static String originOf(String url) {
        if (null == url) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    private void sendResult(String callbackId, PluginResult result) {
        boolean ok = PluginResult.Status.OK == result.getStatus();
        // Quoting turns the message into a JS string literal, and the page's callbackFromNative
        // then tries JSON.parse on it. A JSON message therefore reaches the callback as an object,
        // a plain one as a string, and a null message as JS null.
        String message = null == result.getMessage() ? "null" : JSONObject.quote(result.getMessage());
        String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + "," + message + ")";
        // Plug-ins may answer from the thread pool, but the WebView may only be called on the main
        // thread, so the script is posted there.
        runOnUiThread(() -> {
            if (null != mWebView) {
                mWebView.evaluateJavascript(js, null);
            }
        });
    }

    /** Called by the page's cordova.exec, with the arguments as a JSON array. */
    public class CordovaBridge {

        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String rawArgs) {
            // JavascriptInterface methods run on a WebView background thread, so the work moves to
            // the main thread, where getUrl may be read.
            runOnUiThread(() -> {
                // A call is dropped when the page now shown has a different origin from the one
                // recorded in onCreate; for example, after following a link to another host, exec
                // does nothing.
                if (null == mWebView || null != mTrustedOrigin && !mTrustedOrigin.equals(originOf(mWebView.getUrl()))) {
                    return;
                }
                mPluginManager.exec(service, action, callbackId, rawArgs, WebViewActivity.this::sendResult);
            });
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown lets running plug-in tasks finish but accepts no new ones; the WebView is
        // destroyed before the base class tears down.
        mThreadPool.shutdown();
        if (null != mWebView) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
