/*
 * Sends text or web-link messages to Wechat through the API held by WXHelper, and turns the Wechat
 * reply into a success or cancel call on NativeSupport. Each share method reads its fields from a
 * JSON param and builds a WXMediaMessage wrapped in a SendMessageToWX request. The reply comes
 * later, when WXHelper.onResp routes a send-message response to OnShareRes. WXHelper.registerWX
 * must have run, because both senders use its API.
 */
package com.DrariBex.component.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.helper.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GTWechatShareComponent extends GTShareComponent
{
    protected static final String TAG = "weixin";

    /**
     * Side length in pixels of the square thumbnail attached to shared links.
     */
    private static int THUMB_SIZE = 150;

    public GTWechatShareComponent()
    {
        super();

        Init();
    }


    public void Init()
    {
        super.Init();


        SetChannelType(GT_CHANNEL_TYPE.wechat);
    }

    public void OnShareRes(BaseResp resp)
    {
        // Only ERR_OK counts as success, and every other code, errors included, is reported as a
        // cancel with an empty string.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                NativeSupport.Instance().OnShareSuccess( "");
                break;
            default:
                NativeSupport.Instance().OnShareCancel("");
                break;
        }
    }


    public void ShareText(JSONObject param)
    {
        try {
            // A missing "text" key ends in a printed JSONException, and nothing is sent.
            doSendTextToWX(param.get("text").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ShareImg(JSONObject param)
    {

    }

    public void ShareLink(JSONObject param)
    {
        android.util.Log.e(TAG, "begin share link ");

        try {
            String title = param.get("title" ).toString();
            String desc = param.get("desc" ).toString();
            String imgUrl = param.get("imgUrl" ).toString();
            // All four keys must be present, and if any is missing, get throws before doShareLink
            // runs, so nothing is sent.
            String link = param.get("link" ).toString();

            doShareLink(title, desc, link, imgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void OnShareSuccess(JSONObject param)
    {
    }

    public void OnShareFailed(JSONObject param)
    {
    }

    /**
     *
     * @param link 链接
     * @param picUrl 图片
     */

    private void doShareLink(String title, String desc,String link, String picUrl)
    {
        WXWebpageObject webpage = new WXWebpageObject(link);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = desc;

        // The thumbnail is downloaded on the calling thread
        try {
            // A failed download is only logged, and the link is still sent without a thumbnail. A
            // stream that does not decode gives null and is skipped the same way. Any image is
            // scaled to 150 by 150, whatever its aspect ratio.
            Bitmap map = BitmapFactory.decodeStream(new URL(picUrl).openStream());
            if (map != null) {
                map = Bitmap.createScaledBitmap(map, THUMB_SIZE, THUMB_SIZE, true);
                msg.setThumbImage(map);
            }
        }
        catch (IOException ex)
        {
            Log.e(TAG, ex.getMessage());
        }

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message	= msg;
        // The current time in milliseconds becomes the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        WXHelper.GetWxApi().sendReq(req);
    }

    private void doSendTextToWX(String text)
    {
        WXTextObject obj = new WXTextObject();
        obj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = obj;
        // The text is used both as the message body and as its description.
        msg.description = text;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = String.valueOf(System.currentTimeMillis());

        WXHelper.GetWxApi().sendReq(req);
    }
}
