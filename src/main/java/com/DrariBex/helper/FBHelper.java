/*
 * Lazily created singleton that holds the Facebook SDK state used by the share code: the activity,
 * the callback manager, an app-events logger, whether Google Play services are available, and a
 * FirebaseAuth instance. Every getter returns null or false until init(activity) has run.
 */
package com.DrariBex.helper;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.instantapps.InstantApps;
import com.google.firebase.auth.FirebaseAuth;

public class FBHelper {
    private static final String TAG = "facebook_helper";
    private static FBHelper mPThis = null;

    private boolean ENABLE_FIREBASE_AUTH = false;

    private Activity mMain = null;
    private CallbackManager mFbCallbackMng = null;

    private FirebaseAuth mAuth = null;

    private boolean mbGMSAvailable=false;

    private AppEventsLogger mAppEventsLogger =null;

    private FBHelper()
    {
    }
    public static FBHelper getInstance()
    {
        if(mPThis == null )
        {
            mPThis = new FBHelper();
        }
        return mPThis;
    }

    public Activity GetActivity(){ return mMain; }

    public CallbackManager GetCallbackMng(){ return mFbCallbackMng; }

    /**
     * Replacing the manager also changes which one ShareLink registers on and which one
     * onActivityResult forwards to.
     */
    public void SetCallbackMng(CallbackManager mng) { mFbCallbackMng = mng; }

    public boolean IsGMSAvailable() { return mbGMSAvailable; }

    public FirebaseAuth GetFireBaseAuth() { return mAuth; }

    public AppEventsLogger GetAppEventLogger() { return mAppEventsLogger; }


    // 準備需要的環境。
    public void init(Activity activity)
    {
        mMain = activity;

        // The SDK is set up before the logger and the callback manager are created.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        AppEventsLogger.activateApp(activity);

        mAppEventsLogger = AppEventsLogger.newLogger(activity);

        mFbCallbackMng = CallbackManager.Factory.create();

        // This is true only when the check returns SUCCESS, and any other status leaves it false.
        mbGMSAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext()) == ConnectionResult.SUCCESS;

        // In an instant app no FirebaseAuth is fetched, so GetFireBaseAuth stays null.
        if(!InstantApps.isInstantApp(mMain)) {
            mAuth = FirebaseAuth.getInstance();
        }
    }
}
