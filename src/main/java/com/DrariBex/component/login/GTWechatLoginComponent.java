/*
 * Signs a player in through the WeChat SDK by sending an auth request and handling its response.
 * Login sends a SendAuth request that carries a random state stored in the static login_token. The
 * response must then be passed to OnLoginRes, which ignores it unless its state matches that
 * value. A matching response is reported to native code as a success with the auth code, a denial
 * or a cancel, and EVT_LOGIN_SUCCESS or EVT_LOGIN_FAILED is fired through the UI thread.
 */
package com.DrariBex.component.login;

import android.app.AlertDialog;
import android.util.Log;

import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.helper.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.util.CustomEvents;
import com.util.asEventDispatcher;

import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GTWechatLoginComponent extends GTLoginComponent {
    protected static final String TAG = "weixin";
    /**
     * Holds the state of the most recent request and is shared by all instances. A response is
     * accepted only if its state equals this value, so a newer Login makes answers to older
     * requests fail the check.
     */
    private static String login_token = "token";


    public GTWechatLoginComponent(){
        Init();
    }

    /**
     * Builds a request id from the type and the current time in milliseconds, for example
     * "auth@1234" for type auth at 1234 ms.
     */
    private static String transaction(final String type) {
        return String.format(Locale.getDefault(), "%s@%d", type, System.currentTimeMillis());
    }

    @Override
    public void Init()
    {
        super.Init();
        SetChannelType(GT_CHANNEL_TYPE.wechat);
    }

    public void OnLoginRes(final BaseResp resp){
        // The response must be a SendAuth.Resp, because any other type makes this cast throw.
        final SendAuth.Resp r = (SendAuth.Resp) resp;
        Log.i(TAG, "[weixin] resp error code: " + resp.errCode);
        // A response whose state does not match is dropped with no event and no native call.
        if( r.state.equals(login_token) ) {
            // ERR_OK reports success with the auth code. ERR_AUTH_DENIED calls OnLoginFailed, and
            // every other code calls OnLoginCancel. Every code but ERR_OK fires EVT_LOGIN_FAILED.
            switch( resp.errCode ) {
                case BaseResp.ErrCode.ERR_OK: {
                    JSONObject json = new JSONObject();
                    try {
                        // The JSON sent to native code holds the WeChat auth code and the app id,
                        // not a profile.
                        json.put("code", r.code);
                        json.put("appId", WXHelper.GetAppId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    WXHelper.GetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_SUCCESS);
                        }
                    });

                    NativeSupport.Instance().OnLoginSuccess(json.toString());
                }
                break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                    WXHelper.GetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                        }
                    });

                    NativeSupport.Instance().OnLoginFailed("");
                }
                break;
                default: {
                    WXHelper.GetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                        }
                    });

                    NativeSupport.Instance().OnLoginCancel("");
                }
                break;
            }//end of case
        }//end of if
    }

    @Override
    public void Login(JSONObject conf){
        try {
            // When WeChat is not installed, only a dialog is shown, so no request is sent and no
            // login event fires.
            if (!WXHelper.GetWxApi().isWXAppInstalled()) {
                WXHelper.GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tips = "需要安装微信才能登陆游戏！";

                        AlertDialog.Builder alertBld =
                                new AlertDialog.Builder(WXHelper.GetActivity());
                        alertBld.setMessage(tips);
                        Log.d(TAG, "Showing alert dialog: " + tips);
                        alertBld.setNeutralButton("OK", null);
                        Log.d(TAG, "show...");
                        alertBld.create().show();
                    }
                });
            } else {
                // unpredictable state value, checked again in OnLoginRes
                login_token = String.valueOf(new SecureRandom().nextLong());
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = login_token;
                req.transaction = transaction("auth");
                WXHelper.GetWxApi().sendReq(req);
                Log.d(TAG,"~~~~~~~~~~~~~~  send login : ");
            }
        } catch (Exception e) {
            // An exception from the SDK calls is only logged, so the caller receives no failure
            // event.
            Log.i(TAG, e.getMessage());
        }

    }

    @Override
    public void LoginEnd(JSONObject conf){
        // conf is not read, and EVT_LOGIN_SUCCESS is fired on every call.
        WXHelper.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_SUCCESS);
            }
        });
    }

    @Override
    public void OnLoginBegin(JSONObject conf){
        NativeSupport.Instance().OnLoginBegin(conf);
    }

    @Override
    public void OnLoginSuccess(){

    }

    @Override
    public void OnLoginFailed(){

    }

}
