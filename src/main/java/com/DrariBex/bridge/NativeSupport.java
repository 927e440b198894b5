/*
 * Connects a WebView page with native login, payment, sharing, invite and analytics code. The page
 * calls the @JavascriptInterface methods, which hand their text arguments to GTComponentManager or
 * MainActivity. Results come back through the On* methods, and each of them posts a JSRunner
 * carrying a page function name and one string argument onto the WebView. Instance() supplies one
 * shared object, and init must run before any call that touches the activity or WebView, because
 * those fields stay null until then. Share outcomes from asEventDispatcher arrive through onEvent
 * and are forwarded to the page in the same way.
 */
package com.DrariBex.bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evbelio.sanguo.MainActivity;
import com.util.CustomEvents;
import com.util.WebViewHelper;
import com.util.asEventDispatcher;
import com.util.asEventListener;
import com.util.asEventObject;

import java.util.Locale;

import org.json.JSONObject;

public class NativeSupport implements asEventListener{
    private final static String TAG = "google_helper";
    /**
     * Created on the first Instance() call and returned by every later call.
     */
    private static NativeSupport mPThis = null;
    public MainActivity mMain = null;
    public WebViewHelper mWebViewHelper = null;
    public WebView mWebView = null;

    /**
     * These four values default to empty strings, and only the getters and setters below read or
     * write them.
     */
    private String mFriendCode = "";
    private String mShareCode = "";
    private String mServerIdx = "";
    private String mForceType = "";

    public static NativeSupport Instance() {
        if (mPThis == null) {
            mPThis = new NativeSupport();
        }
        return mPThis;
    }

    /**
     * Stores the three references, registers this object with the helper under the page-visible
     * name NativeSupport, and then subscribes to the three share outcome events that onEvent
     * handles.
     */
    public void init(MainActivity activity, WebViewHelper pWebViewHelper, WebView pWebView) {
        this.mWebViewHelper = pWebViewHelper;
        this.mWebView = pWebView;
        this.mMain = activity;
        pWebViewHelper.bindObject(this, "NativeSupport");

        // 注册平台的通知
        asEventDispatcher.getInstance().addEventListener(CustomEvents.EVT_SHARE_SUCCESS, this);
        asEventDispatcher.getInstance().addEventListener(CustomEvents.EVT_SHARE_CANCELED, this);
        asEventDispatcher.getInstance().addEventListener(CustomEvents.EVT_SHARE_FAILED, this);
    }

    @JavascriptInterface
    public void DoInitLoginList( String type ){
        GTComponentManager.GetInstance().GenerateAllComponents(type);
    }

    @JavascriptInterface
    public void DoLogin( String strParam ){
        GTComponentManager.GetInstance().Dologin(strParam);
    }

    @JavascriptInterface
    public void DoInitLoginLayer( String data  ){
        // @JavascriptInterface methods run on a WebView background thread, so this work is moved
        // to the UI thread. The data argument is not used.
        mMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean result = GTComponentManager.GetInstance().handleDeepLink();
                // When handleDeepLink reports false, normal sign-in through the activity starts
                // instead.
                if(!result){
                    mMain.signinGame();
                }
            }
        });
    }

    @JavascriptInterface
    public void DoLoginEnd( String msg ){
        GTComponentManager.GetInstance().DoLoginEnd(msg);
    }

    @JavascriptInterface
    public void DoPay( String strParam ){
        GTComponentManager.GetInstance().DoPay(strParam);
    }

    @JavascriptInterface
    public void DoInvite( String strParam ){
        GTComponentManager.GetInstance().DoInvite(strParam);
    }

    @JavascriptInterface
    public  void DoShareText( String strParam ){
        GTComponentManager.GetInstance().DoShareText(strParam);
    }

    @JavascriptInterface
    public void DoShareLink( String strParam ){
        GTComponentManager.GetInstance().DoShareLink(strParam);
    }

    @JavascriptInterface
    public  void DoShareImg(String strParam){
        GTComponentManager.GetInstance().DoShareImg(strParam);
    }

    @JavascriptInterface
    public void DoAnalyticsLogEvent( String strParam ){
        GTComponentManager.GetInstance().DoAnalyticsEvent(strParam);
    }

    @JavascriptInterface
    public void DoAnalyticsLogEventUserProperty( String strParam ){
        GTComponentManager.GetInstance().DoAnalyticsEventUserProperty(strParam);
    }

    @JavascriptInterface
    public void DoExistApp(final String strDesc, final String strConfirm, final String strCancel){
        mMain.showQuitConfirm( strDesc, strConfirm, strCancel );
    }

    @JavascriptInterface
    public void DoGetBeforeLoginType (int signinType){
        // Posted to the UI thread because the page calls this method from a background thread.
        mMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMain.onLoadSigninTypeEnd(signinType);
            }
        });

    }

    @JavascriptInterface
    public void DoOpenUrl( String url ){
        // Null, empty or whitespace-only URLs are ignored.
        if(url == null || url.trim().length() == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Clearing the component and selector leaves the target to be chosen only by the view
        // action, the browsable category and the URI. If no app can handle the intent,
        // startActivity throws ActivityNotFoundException.
        intent.setComponent(null);
        intent.setSelector(null);
        mMain.startActivity(intent);
    }

    /**
     * A null jsParam throws NullPointerException at toString.
     */
    public void OnLoginBegin(JSONObject jsParam ){
        RunJSMethod("OnLoginBegin",jsParam.toString());
    }

    public void OnLoginSuccess(String strJson ){
        RunJSMethod("OnLoginSuccess",strJson);
        // RunJSMethod only queues the page call, so initPayFlow may run before the page's
        // OnLoginSuccess handler has executed.
        GTComponentManager.GetInstance().initPayFlow();
    }

    public void OnLoginFailed(String strJson ){
        RunJSMethod("OnLoginFailed",strJson);
    }

    public void OnLoginCancel(String strJson ){
        RunJSMethod("OnLoginCancel",strJson);
    }

    public void OnPaySuccess(String strJson ){
        RunJSMethod("OnPaySuccess",strJson);
    }

    public void OnPayFailed(String strJson ){
        RunJSMethod("OnPayFailed",strJson);
    }

    public void OnPayCancel(String strJson ){
        RunJSMethod("OnPayCancel",strJson);
    }

    public void OnPurchaseCancel(String strJson ){
        // Reports under the page name OnPayCancel, the same name that OnPayCancel uses, so the
        // page cannot tell these two cases apart.
        RunJSMethod("OnPayCancel",strJson);
    }

    public void OnShareSuccess(String strJson ){
        RunJSMethod("OnShareSuccess",strJson);
    }

    public void OnShareFailed(String strJson ){
        RunJSMethod("OnShareFailed",strJson);
    }

    public void OnShareCancel(String strJson ){
        RunJSMethod("OnShareCancel",strJson);
    }

    public void OnInviteSuccess(String strJson ){
        RunJSMethod("OnInviteSuccess",strJson);
    }

    public void OnInviteFailed(String strJson ){
        RunJSMethod("OnInviteFailed",strJson);
    }

    public void OnClickBackKey(String strJson){RunJSMethod("OnClickBackKey",strJson);}

    public void OnGetBeforeLoginType(String strJson){RunJSMethod("OnGetBeforeLoginType", strJson);}
    public void OnSetBeforeLoginType(int signinType){
        // Passes the sign-in type as its decimal text, e.g. 2 becomes "2", in any locale.
        String args = String.format(Locale.US,"%d", signinType);
        RunJSMethod("OnSetBeforeLoginType", args);
    }

    public void OnParseInviteInfo(String strJson){
        RunJSMethod("OnParseInviteInfo", strJson);
    }

    public void OnPauseApp(){
        // Pause and resume pass an empty string as the argument.
        RunJSMethod("OnPauseApp", "");
    }
    public void OnResumeApp(){
        RunJSMethod("OnResumeApp", "");
    }

    private void RunJSMethod( String strMethod,String strParam ) {
        // The call is queued through post onto the WebView's UI thread, so this method returns
        // before the page runs the function. mWebView must already have been set by init.
        mWebView.post(new JSRunner(mWebViewHelper, mWebView, strMethod, strParam));
    }

    public String GetFriendCode(){
        return mFriendCode;
    }

    public void SetFriendCode(String friendCode){
        mFriendCode = friendCode;
    }

    public String GetShareCode(){
        return mShareCode;
    }

    public void SetShareCode(String shareCode){
        mShareCode = shareCode;
    }

    public String GetServerIdx(){
        return mServerIdx;
    }

    public void SetServerIdx(String serverIdx){
        mServerIdx = serverIdx;
    }

    public String GetForceType(){
        return mForceType;
    }

    public void SetForceType(String forceType){
        mForceType = forceType;
    }

    @Override
    public void onEvent(asEventObject evt) {
        // Each share event is forwarded with an empty payload, and events with any other name are
        // ignored.
        if (evt == null) return;

        if (evt.mName.equals(CustomEvents.EVT_SHARE_SUCCESS)) {
            OnShareSuccess("");
        } else if (evt.mName.equals(CustomEvents.EVT_SHARE_CANCELED)) {
            OnShareCancel("");
        } else if (evt.mName.equals(CustomEvents.EVT_SHARE_FAILED)) {
            OnShareFailed("");
        }
    }
}
