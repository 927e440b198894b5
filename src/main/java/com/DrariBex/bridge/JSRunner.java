/*
 * Wraps one JavaScript call as a Runnable that, when run, passes the stored function name and
 * message to WebViewHelper.callJavaScript.
 */
package com.DrariBex.bridge;

import android.webkit.WebView;

import com.util.WebViewHelper;

class JSRunner implements Runnable {
    private WebViewHelper mWebViewHelper = null;
    private WebView mWebView = null;
    private String mFunc = "";
    private String mMsg = "";

    public JSRunner(WebViewHelper helper, WebView webView, String func, String msg) {
        mWebViewHelper = helper;
        mWebView = webView;
        mFunc = func;
        mMsg = msg;

    }

    @Override
    public void run() {
        // Uses the values captured at construction.
        mWebViewHelper.callJavaScript(mFunc,mMsg);
    }
}
