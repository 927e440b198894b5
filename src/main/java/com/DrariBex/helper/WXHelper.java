/*
 * Static gateway to the Wechat API. registerWX creates and registers the API for an app id,
 * handleIntent feeds incoming intents to it, and onResp sends each response, by type, to the
 * Wechat login, share or pay component taken from GTComponentManager. All state is static. Until
 * registerWX succeeds, api stays null: handleIntent returns false, and onResp and onReq ignore
 * their input.
 */
package com.DrariBex.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.DrariBex.bridge.GTComponentManager;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.component.GT_COMPONENT_TYPE;
import com.DrariBex.component.login.GTWechatLoginComponent;
import com.DrariBex.component.pay.GTWechatPayComponent;
import com.DrariBex.component.share.GTWechatShareComponent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.util.WebViewHelper;

public class WXHelper{
    // IWXAPI 是第三方app和微信通信的openapi接口
    protected static final String TAG = "weixin";

    private static int THUMB_SIZE = 150;

    private static Activity ctx = null;
    private static IWXAPI api = null;
    private static String app_id ="";
    private static String login_token = "token";
    private static WebViewHelper sWebViewHelper = null;

    private interface IRuntimeInterface {
        void callback(String token);
    }

    public static IWXAPI GetWxApi() { return api; }
    public static String GetAppId() { return app_id; }
    public  static Activity GetActivity() { return ctx; }

    public static void registerWX(Activity ctx, String appId)
    {
        // A null or empty id leaves every static field as it was, so any earlier registration
        // stays in effect.
        if(appId == null || appId.length()<=0)
            return;

        WXHelper.ctx = ctx;
        app_id = appId;
        // The true argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(ctx, appId, true);
        api.registerApp(appId);
    }

    public static void initWXInterface(WebViewHelper web_view_helper)
    {
        // The helper is stored only if the API already exists, so registerWX must run first;
        // otherwise onResp keeps dropping responses.
        if(api!=null) {
            sWebViewHelper = web_view_helper;
        }
    }

    public static boolean handleIntent(IWXAPIEventHandler handler , Intent intent)
    {
        boolean ret = false;
        try
        {
            Log.i(TAG, "handleIntent");
            // Any exception here, including one thrown while logging the extras, is caught and
            // logged, and the method then returns false.
            Log.i(TAG, "Intent:" + intent.getExtras().toString());
            if(api != null && api.handleIntent(intent,handler)){
                ret = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }


    public static void sendUrlToWX(String url){
    }


    public static void onResp(BaseResp resp) {
        // Responses are dropped unless both registerWX and initWXInterface have run.
        if(api != null && sWebViewHelper!=null)
        {

            Log.i(TAG, "~~~~~~~~~~~ [weixin] resp: " + resp.getType());

            switch (resp.getType())
            {
                case ConstantsAPI.COMMAND_SENDAUTH:
                {
                    // Gets the component registered for the wechat channel and login type, and the
                    // cast requires it to be a GTWechatLoginComponent.
                    GTWechatLoginComponent comp = (GTWechatLoginComponent)GTComponentManager.GetInstance().GetComponent(GT_CHANNEL_TYPE.wechat, GT_COMPONENT_TYPE.login);
                    comp.OnLoginRes(resp);
                }
                break;

                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                {
                    // Send-message replies go to the share component, whose OnShareRes reports
                    // either success or cancel.
                    GTWechatShareComponent comp = (GTWechatShareComponent)GTComponentManager.GetInstance().GetComponent(GT_CHANNEL_TYPE.wechat, GT_COMPONENT_TYPE.share);
                    comp.OnShareRes(resp);
                }
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                {
                    GTWechatPayComponent comp = (GTWechatPayComponent)GTComponentManager.GetInstance().GetComponent(GT_CHANNEL_TYPE.wechat, GT_COMPONENT_TYPE.pay);
                    comp.OnPayRes(resp);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests from Wechat are only logged, and every case ends with no action.
     */
    public static void onReq(BaseReq req) {
        if(api != null)
        {
            Log.i(TAG, "[weixin] req: " + req.getType());

            switch (req.getType())
            {
                case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                    break;
                case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                    break;
                default:
                    break;
            }
        }
    }
}
