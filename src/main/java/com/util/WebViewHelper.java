/*
 * Configures a WebView from the layout for a JavaScript game page and links it to native code in
 * both directions. Page load progress and a page-side native.onGameLoaded() call reach a
 * WebViewLoadDelegate on the UI thread, console output goes to logcat, and callJavaScript runs a
 * named page function with one string argument. The constructor finds the view by id in the
 * activity, so the activity's content view must already contain it. The native object is bound
 * inside the constructor, before any loadUrl call, so the first page can use it.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper {
    public interface WebViewLoadDelegate {
        // WebView load callback
        void onWebViewLoad(int progress);

        // when javascript calls native.onGameLoaded()
        void onWebViewLoadFinish();
    }

    private static final String TAG = "WebViewHelper";
    private Activity activity = null;
    private WebViewLoadDelegate delegate = null;
    private WebView view = null;

    public WebViewHelper(Activity activity_, WebViewLoadDelegate delegate, int webviewId) {
        this.activity = activity_;
        this.delegate = delegate;
        view = (WebView) this.activity.findViewById(webviewId);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        view.setBackgroundColor(0xFF000000);

        // Remote debugging of the page contents is turned on only when the game_mode metadata
        // lookup yields 0.
        Integer gameMode = utils.getMetadataI(this.activity, "game_mode", 0);
        if (gameMode == 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        view.setWebViewClient(new WebViewClient() {
            // Every link the page follows loads in this same view instead of leaving the app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        view.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is passed on unchanged.
                onWebViewLoad(newProgress);
            }

            public boolean onConsoleMessage(android.webkit.ConsoleMessage msg) {
                switch (msg.messageLevel()) {
                    case LOG:
                    case TIP:
                        Log.i(TAG, msg.message());
                        break;
                    case WARNING:
                        Log.w(TAG, msg.message());
                        break;
                    case ERROR:
                        Log.e(TAG, msg.message());
                        break;
                    case DEBUG:
                        Log.d(TAG, msg.message());
                        break;
                }
                // Returning true marks the message as handled once it is logged.
                return true;
            }
        });

        // false clears only the in-memory cache; files cached on disk remain.
        view.clearCache(false);

        // bind callback for javascript load game finished
        bindObject(new Object() {
            @JavascriptInterface
            public void onGameLoaded() {
                // JavaScript interface methods run on a WebView background thread, so the delegate
                // call is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onWebViewLoadFinish();
                        }
                    }
                });
            }
        }, "native");
    }

    protected void onWebViewLoad(int progress) {
        if (this.delegate != null) {
            delegate.onWebViewLoad(progress);
        }
    }

    public void loadUrl(String url) {
        if (this.view != null) {
            Log.i(TAG, "load url: " + url);
            this.view.loadUrl(url);
        }
    }

    @SuppressLint("JavascriptInterface")
    public void bindObject(Object jsObj, String name) {
        if (this.view != null) {
            Log.i(TAG, "bind JavaScript Object: " + name);
            this.view.addJavascriptInterface(jsObj, name);
        }
    }

    public void callJavaScript(String func, String msg) {
        if (this.view != null) {
            Log.i(TAG, "call js func: " + func + ", msg: " + msg);
            // escape msg so it stays a single-quoted JS string literal
            String escaped = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Example: func "onMsg" and msg "it's" produce javascript: onMsg('it\'s'); a null msg
            // formats as the text null inside the quotes.
            this.view.loadUrl(String.format("javascript: %s('%s')", func, escaped));
        }
    }
}
