/*
 * Reads a Firebase Dynamic Link from the main activity's launch intent, copies its query
 * parameters into NativeSupport, and then starts game sign-in. handleDeepLink only starts the
 * lookup, and the result arrives later on one of two listeners bound to MainActivity.mSelf. Every
 * listener path calls MainActivity.mSelf.signinGame(), whether a link was found, was absent or the
 * lookup failed, so sign-in waits for this lookup. Init adds the googleplay channel on top of the
 * base invite setup.
 */
package com.DrariBex.component.invite;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.evbelio.sanguo.MainActivity;

import org.json.JSONObject;

public class GTGoogleInviteComponent extends GTInviteComponent {
    protected static final String TAG = "GTGoogleInviteComponent";
    /**
     * The base constructor already calls Init, which dispatches to this override, so Init runs
     * twice for each new instance.
     */
    public GTGoogleInviteComponent(){
        Init();
    }
    @Override
    public void Init(){
        super.Init();
        SetChannelType(GT_CHANNEL_TYPE.googleplay);
    }

    @Override
    public void Invite(JSONObject conf){

    }


    @Override
    public boolean handleDeepLink(){
        // Returns true once the lookup has been started, not when a link is found, and stays false
        // only if FirebaseDynamicLinks.getInstance() returns null.
        boolean ret = false;

        if (FirebaseDynamicLinks.getInstance() != null) {
            FirebaseDynamicLinks.getInstance().getDynamicLink(MainActivity.mSelf.getIntent())
                    .addOnSuccessListener(MainActivity.mSelf, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // A missing result or link goes straight to sign-in without touching
                            // NativeSupport.
                            if (pendingDynamicLinkData == null || pendingDynamicLinkData.getLink() == null) {
                                Log.d(TAG, "check deep link: no data");

                                MainActivity.mSelf.signinGame();
                            }else{
                                // Get deep link from result
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                Log.d(TAG, "deep link is" + pendingDynamicLinkData.toString());

                                // 好友邀请码
                                String friendCode = deepLink.getQueryParameter("friendCode");
                                // 分享码
                                String shareCode = deepLink.getQueryParameter("sc");
                                // 服索引
                                String svr = deepLink.getQueryParameter("svr");
                                // 势力
                                String uf = deepLink.getQueryParameter("uf");
                                // getQueryParameter returns null for an absent key, so for a link
                                // ending in ?friendCode=A1&svr=3 the values are "A1" for
                                // friendCode, "3" for svr and null for sc, uf and ic.
                                String invitationCode = deepLink.getQueryParameter("ic");

                                NativeSupport.Instance().SetFriendCode(friendCode);
                                NativeSupport.Instance().SetShareCode(shareCode);
                                NativeSupport.Instance().SetServerIdx(svr);
                                NativeSupport.Instance().SetForceType(uf);
                                // Putting a null value into a JSONObject removes the key, so that
                                // example yields {"friendCode":"A1","svr":"3"}. The ic value
                                // reaches native code only through this JSON, because it has no
                                // setter call above.
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("friendCode",friendCode);
                                    params.put("sc",shareCode);
                                    params.put("svr",svr);
                                    params.put("uf",uf);
                                    params.put("ic",invitationCode);
                                }catch (Exception e){
                                    Log.i(TAG,e.getMessage());
                                }
                                NativeSupport.Instance().OnParseInviteInfo(params.toString());

                                MainActivity.mSelf.signinGame();
                            }
                        }
                    })
                    .addOnFailureListener(MainActivity.mSelf, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "getDynamicLink:onFailure", e);

                            MainActivity.mSelf.signinGame();
                        }
                    });
            ret = true;
        }

        return ret;
    }
}
