/*
 * Signs a player in with a Google account through the GoogleApiClient sign-in API and reports
 * nickname, uid and avatar to native code as JSON. Login builds the client lazily, bound to the
 * helper's activity, and starts the sign-in screen with request code RC_SIGN_IN. The result must
 * come back through onActivityResult with that code. A successful result either goes through
 * Firebase credential sign-in or is reported straight from the Google account. Each success fires
 * EVT_LOGIN_SUCCESS through the UI thread and calls NativeSupport.OnLoginSuccess, and
 * destroyClient then clears the client so the next Login builds a fresh one.
 */
package com.DrariBex.component.login;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.helper.GoogleHelper;
import com.evbelio.sanguo.GameConstant;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.util.CustomEvents;
import com.util.asEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class GTGoogleLoginComponent extends GTLoginComponent implements GoogleApiClient.OnConnectionFailedListener  {
    private static final String TAG = "google_login";

    /**
     * Sign-in goes through Firebase only when this flag and mbGMSAvailable are both true and mAuth
     * is non-null.
     */
    private boolean ENABLE_FIREBASE_AUTH = false;

    private GoogleApiClient mGoogleApiClient = null;

    private boolean mbGMSAvailable = false;

    private FirebaseAuth mAuth = null;

    public GTGoogleLoginComponent(){
        Init();
    }

    @Override
    public void Init()
    {
        super.Init();
        SetChannelType(GT_CHANNEL_TYPE.googleplay);
    }

    @Override
    public void Login(JSONObject conf){
        // The client is reused across calls until destroyClient clears it. The ID token it
        // requests with the web client id is what the Firebase branch turns into a credential.
        if (mGoogleApiClient == null) {
            // Configure sign-in to request the user's ID, email address, and basic profile. ID and
            // basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(GoogleHelper.getInstance().GetDefaultWebClientId())
                    .requestEmail()
                    .build();

            // enableAutoManage ties the client's connection to the activity's lifecycle and
            // reports connection errors to onConnectionFailed on this object.
            mGoogleApiClient = new GoogleApiClient.Builder(GoogleHelper.getInstance().GetActivity())
                    .enableAutoManage(GoogleHelper.getInstance().GetActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The request code must match the check in onActivityResult.
        GoogleHelper.getInstance().GetActivity().startActivityForResult(signInIntent ,GameConstant.RC_SIGN_IN);   
    }

    @Override
    public void LoginEnd(JSONObject conf){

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

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == GameConstant.RC_SIGN_IN){
            // The result is read from the returned intent, and isSuccess is false for a cancelled
            // or failed sign-in.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if(result.isSuccess()) {
                final GoogleSignInAccount acct = result.getSignInAccount();

                Log.d(TAG, "id: " + acct.getId());
                if (ENABLE_FIREBASE_AUTH && mbGMSAvailable && mAuth != null) {
                    // The account's ID token is the only credential, and the access token argument
                    // is null.
                    AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                    mAuth.signInWithCredential(credential)
                            .addOnCompleteListener(GoogleHelper.getInstance().GetActivity(), new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {

                                        // Nickname and avatar come from the Firebase user, but uid
                                        // is the Google account id, the same value the
                                        // non-Firebase branch reports.
                                        FirebaseUser user =  mAuth.getCurrentUser();
                                        final JSONObject json = new JSONObject();
                                        try {
                                            json.put("nickname",  user.getDisplayName());
                                            json.put("uid",  acct.getId());                                 
                                            json.put("avatar", (user.getPhotoUrl()!=null?user.getPhotoUrl().toString():""));             
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        GoogleHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_SUCCESS);
                                            }
                                        });
        
                                        NativeSupport.Instance().OnLoginSuccess(json.toString());
                                        destroyClient();
                                    } else {
                                        // A failed Firebase sign-in fires EVT_LOGIN_FAILED but
                                        // does not call destroyClient, so the next Login reuses
                                        // the existing client.
                                        GoogleHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    final JSONObject json = new JSONObject();
                    try {
                        json.put("nickname", acct.getDisplayName());
                        json.put("uid", acct.getId());
                        // A missing photo gives an empty avatar string, for example
                        // {"nickname":"Ann","uid":"1","avatar":""}.
                        json.put("avatar", (acct.getPhotoUrl()!=null?acct.getPhotoUrl().toString():""));            
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    GoogleHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_SUCCESS);
                        }
                    });
                    NativeSupport.Instance().OnLoginSuccess(json.toString());
                    destroyClient();
                }
            }else{
                // A failed sign-in result also clears the client, after the failure event is
                // queued.
                Log.d(TAG,result.getStatus().toString());
                GoogleHelper.getInstance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        asEventDispatcher.getInstance().dispatchEvent(CustomEvents.EVT_LOGIN_FAILED);
                    }
                });
                destroyClient();
            }
        }
    }

    /**
     * stopAutoManage releases the activity's auto-manage slot so that a later Login can register a
     * new auto-managed client. Setting the field to null then makes that Login rebuild the client.
     */
    private void destroyClient() {
        if(mGoogleApiClient != null) {
           mGoogleApiClient.stopAutoManage(GoogleHelper.getInstance().GetActivity());
           mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }
}
