/*
 * Shares a link through the Facebook share dialog and reports the result as success, canceled or
 * failed events on the shared event dispatcher. ShareLink builds the dialog from the activity and
 * callback manager held by FBHelper, so FBHelper.init must run first. onActivityResult passes the
 * dialog's result to that same callback manager, which fires the registered callback. The text,
 * image and result hooks do nothing here.
 */
package com.DrariBex.component.share;

import android.content.Intent;
import android.net.Uri;

import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.helper.FBHelper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.util.CustomEvents;
import com.util.asEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class GTFBShareComponent extends GTShareComponent
{
    public GTFBShareComponent()
    {
        super();

        // The constructor calls Init itself, so the component and channel types are set as soon as
        // the object is built.
        Init();
    }


    public void Init()
    {
        super.Init();


        SetChannelType(GT_CHANNEL_TYPE.facebook);
    }


    public void ShareText(JSONObject param)
    {
    }

    public void ShareLink(JSONObject param)
    {
        try {
            // A missing "link" key throws JSONException, which is only printed, so no dialog opens
            // and no event is sent.
            String link = param.get("link" ).toString();

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();

            ShareDialog shareDialog = new ShareDialog(FBHelper.getInstance().GetActivity());

            // Each call registers a new callback on the one shared callback manager.
            shareDialog.registerCallback(FBHelper.getInstance().GetCallbackMng(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_SHARE_SUCCESS);
                }

                @Override
                public void onCancel() {
                    asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_SHARE_CANCELED);
                }

                @Override
                public void onError(FacebookException error) {
                    asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_SHARE_FAILED);
                }
            });

            // AUTOMATIC lets the SDK pick how the dialog is shown.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ShareImg(JSONObject param)
    {
    }

    public void OnShareSuccess(JSONObject param)
    {
    }

    public void OnShareFailed(JSONObject param)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with the share request code reach the callback manager, and all others are
        // dropped here.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode())
        {
            FBHelper.getInstance().GetCallbackMng().onActivityResult(requestCode, resultCode, data);
        }
    }
}
