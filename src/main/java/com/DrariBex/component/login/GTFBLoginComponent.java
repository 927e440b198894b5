/*
 * Signs a player in through Facebook Login and reports the profile to native code as JSON with
 * nickname, uid and avatar keys. Login registers a callback on a shared CallbackManager and opens
 * the Facebook login screen. The activity result must then be passed to onActivityResult, which
 * feeds it to the manager and so reaches the callback. On success the access token goes to
 * handleFacebookAccessToken, which picks one of four paths to build the profile. Each success
 * fires EVT_LOGIN_SUCCESS through the UI thread and calls NativeSupport.OnLoginSuccess, while each
 * failure only fires EVT_LOGIN_FAILED.
 */
package com.DrariBex.component.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.helper.FBHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.util.CustomEvents;
import com.util.asEventDispatcher;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GTFBLoginComponent extends GTLoginComponent {
    private static final String TAG = "facebook_login";

    /**
     * Sign-in goes through Firebase only when this flag and mbGMSAvailable are both true and
     * FBHelper returns a non-null FirebaseAuth.
     */
    private boolean ENABLE_FIREBASE_AUTH = false;

    private boolean mbGMSAvailable = false;

    public GTFBLoginComponent(){
        Init();
    }

    @Override
    public void Init()
    {
        super.Init();
        SetChannelType(GT_CHANNEL_TYPE.facebook);
    }

    @Override
    public void OnLoginBegin(JSONObject conf){
        NativeSupport.Instance().OnLoginBegin(conf);
    }

    @Override
    public void Login(JSONObject conf){
        // The manager is created once and kept in FBHelper, so onActivityResult forwards results
        // to the same manager this callback is registered on.
        if(FBHelper.getInstance().GetCallbackMng() == null){
            FBHelper.getInstance().SetCallbackMng(CallbackManager.Factory.create());
        }

        LoginManager.getInstance().registerCallback(FBHelper.getInstance().GetCallbackMng(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both fire only EVT_LOGIN_FAILED, and NativeSupport is
                        // not told of the failure.
                        asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, error.toString());
                        asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                    }
                });

        List<String> permissions = new LinkedList<String>();
        permissions.add("email");
        permissions.add("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(FBHelper.getInstance().GetActivity(), permissions);
    }

    @Override
    public void LoginEnd(JSONObject conf){

    }

    @Override
    public void OnLoginSuccess(){

    }

    @Override
    public void OnLoginFailed(){

    }

    public void handleFacebookAccessToken(AccessToken token) {
        // The token must be non-null, because its user id is read before any branch runs.
        Log.d(TAG, "~~~~~~~~  handleFacebookAccessToken:  uid is "+token.getUserId());

        // On the Firebase route, a cached Profile is used directly, and otherwise the token is
        // exchanged for a Firebase credential. On the other route, a cached Profile is also used
        // directly, and otherwise a Graph API me request supplies the data.
        if (ENABLE_FIREBASE_AUTH && mbGMSAvailable && null != FBHelper.getInstance().GetFireBaseAuth()) {
            Profile currentProfile = Profile.getCurrentProfile();
            if(null != currentProfile)
            {// has login
                final JSONObject json = new JSONObject();
                try {
                    json.put("nickname", currentProfile.getName());
                    json.put("uid", currentProfile.getId());
                    // The avatar is the profile picture URI sized 100 by 100 pixels.
                    json.put("avatar", currentProfile.getProfilePictureUri(100,100).toString());            

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // runOnUiThread runs the event at once when the caller is already on the UI thread
                // and otherwise queues it, so the event may fire after the native call below.
                FBHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_SUCCESS);
                    }
                });

                // Native code receives the JSON as a string, for example
                // {"nickname":"Ann","uid":"7","avatar":"..."}.
                NativeSupport.Instance().OnLoginSuccess(json.toString());

            }else
            {
                //noLogin
                AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

                FBHelper.getInstance().GetFireBaseAuth().signInWithCredential(credential).addOnCompleteListener(FBHelper.getInstance().GetActivity(),
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                if (task.isSuccessful()) {
                                    // Nickname and avatar come from the Firebase user, but uid is
                                    // still the Facebook user id from the token, the same value
                                    // the other paths report.
                                    UserInfo profile =  FBHelper.getInstance().GetFireBaseAuth().getCurrentUser();
                                    final JSONObject json = new JSONObject();
                                    try {
                                        json.put("nickname", profile.getDisplayName());
                                        json.put("uid", token.getUserId());
                                        // A missing photo becomes an empty avatar string rather
                                        // than a null, which would remove the key.
                                        json.put("avatar", (profile.getPhotoUrl()!=null?profile.getPhotoUrl().toString():""));            

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    FBHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_SUCCESS);
                                        }
                                    });

                                    NativeSupport.Instance().OnLoginSuccess(json.toString());

                                } else {
                                    // A failed Firebase sign-in fires EVT_LOGIN_FAILED without any
                                    // NativeSupport call.
                                    Log.w(TAG,task.toString());

                                    FBHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                                        }
                                    });
                                }
                            }
                        });
            }
        } else {
            Profile currentProfile = Profile.getCurrentProfile();
            if(null != currentProfile)
            {
                final JSONObject json = new JSONObject();
                try {
                    json.put("nickname", currentProfile.getName());
                    json.put("uid", currentProfile.getId());
                    json.put("avatar", currentProfile.getProfilePictureUri(100,100).toString());            
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                FBHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_SUCCESS);
                    }
                });

                NativeSupport.Instance().OnLoginSuccess(json.toString());
            }else{
                // With no cached Profile, the Graph me request fetches the fields set below, and
                // its callback runs after executeAsync has returned.
                GraphRequest request = GraphRequest.newMeRequest(
                        token,
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object,GraphResponse response) {
                                // A Graph error is only logged, and the outcome then depends on
                                // whether object is null.
                                if(null != response.getError()){
                                    Log.d(TAG,response.getError().getErrorMessage());
                                }
                                if(null != object){
                                    Log.d(TAG, response.toString());
                                    Log.d(TAG, object.toString());

                                    // get login result
                                    try{
                                        final JSONObject json = new JSONObject();
                                        try {
                                            // The avatar URL sits at picture.data.url, so
                                            // {"id":"7","name":"Ann","picture":{"data":{"url":"u"}}}
                                            // gives uid "7", nickname "Ann" and avatar "u". A
                                            // JSONException here is caught by the inner block, so
                                            // success is still reported with only the keys set
                                            // before the throw. The outer catch handles other
                                            // exceptions and reports failure.
                                            JSONObject picJson = object.getJSONObject("picture").getJSONObject("data");
                                            json.put("nickname", object.getString("name"));
                                            json.put("uid", object.getString("id"));
                                            json.put("avatar", picJson.getString("url"));               
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        FBHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_SUCCESS);
                                            }
                                        });

                                        NativeSupport.Instance().OnLoginSuccess(json.toString());
                                    }catch(Exception e){
                                        Log.e(TAG,"json decode error!!!");

                                        FBHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                                            }
                                        });
                                    }
                                }else{
                                    FBHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                                        }
                                    });
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // The callback reads id, name and picture, so these must stay in the field list
                // for every key to be filled.
                parameters.putString("fields", "id,name,picture,currency");
                request.setParameters(parameters);
                // Kick off the request execution
                request.executeAsync();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the Facebook login request code is forwarded, and other results are ignored here.
        // This relies on FBHelper already holding the manager, which Login ensures.
        if(requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()){
            FBHelper.getInstance().GetCallbackMng().onActivityResult(requestCode, resultCode, data);
        }
    }
}
