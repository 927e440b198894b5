/*
 * Sends a WeChat pay request built from order fields that the page supplies, and maps WeChat's
 * answer onto the page's success, cancel and failure callbacks. Pay reports failure itself only
 * when a field is missing or WeChat refuses the request; otherwise the outcome arrives later
 * through OnPayRes.
 */
package com.DrariBex.component.pay;

import android.util.Log;

import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.helper.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * WeChat pay: sends the order that the page got from its server, and reports WeChat's answer.
 */
public class GTWechatPayComponent extends GTPayComponent
{
    protected static final String TAG = "weixin";

    public GTWechatPayComponent()
    {
        super();

        // Init sets the wechat channel after the base Init has set the pay component type.
        Init();
    }

    public void Init()
    {
        super.Init();

        SetChannelType(GT_CHANNEL_TYPE.wechat);
    }

    /**
     * Expects appid, partnerid, prepayid, package, noncestr, timestamp and sign.
     */
    @Override
    public void Pay(JSONObject param)
    {
        try {
            PayReq req = new PayReq();
            // Each field is required; getString throws on any missing key, and the catch turns
            // that into OnPayFailed.
            req.appId = param.getString("appid");
            req.partnerId = param.getString("partnerid");
            req.prepayId = param.getString("prepayid");
            req.packageValue = param.getString("package");
            req.nonceStr = param.getString("noncestr");
            req.timeStamp = param.getString("timestamp");
            req.sign = param.getString("sign");
            // A true result only means the request was handed to WeChat; success or cancel is
            // reported later by OnPayRes.
            if (!WXHelper.GetWxApi().sendReq(req)) {
                NativeSupport.Instance().OnPayFailed("");
            }
        } catch (Exception e) {
            Log.e(TAG, "pay failed", e);
            NativeSupport.Instance().OnPayFailed("");
        }
    }

    /**
     * Called from WXHelper.onResp for COMMAND_PAY_BY_WX responses.
     */
    public void OnPayRes(BaseResp resp)
    {
        // Only ERR_OK counts as success and only ERR_USER_CANCEL as a cancel; every other code is
        // reported as a failure, and none of the three carries any payload.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                NativeSupport.Instance().OnPaySuccess("");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                NativeSupport.Instance().OnPayCancel("");
                break;
            default:
                NativeSupport.Instance().OnPayFailed("");
                break;
        }
    }
}
