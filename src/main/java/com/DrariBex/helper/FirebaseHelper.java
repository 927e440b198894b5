/*
 * Singleton that sets up Firebase Analytics for an installed app and hands out the analytics
 * instance. In an instant app init does nothing, so GetFirebaseAnalytics returns null there, and
 * also before init has run.
 */
package com.DrariBex.helper;

import android.app.Activity;

import com.google.android.instantapps.InstantApps;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evbelio.sanguo.MainActivity;

public class FirebaseHelper {
    final String STATUS_INSTALLED = "installed";
    final String STATUS_INSTANT = "instant";
    final String ANALYTICS_USER_PROP = "app_type";
    protected static final String TAG = "FirebaseHelper";

    private static FirebaseHelper mPThis = null;
    private FirebaseAnalytics mFirebaseAnalytics = null;
    private MainActivity mMain =null;

    public FirebaseHelper()
    {

    }

    public static FirebaseHelper Instance()
    {
        if(mPThis==null)
        {
            mPThis = new FirebaseHelper();
        }
        return  mPThis;
    }

    public FirebaseAnalytics GetFirebaseAnalytics() { return mFirebaseAnalytics; }

    public void init(Activity activity)
    {
        // Obtain the FirebaseAnalytics instance.
        if(!InstantApps.isInstantApp(activity))
        {
            // The Firebase app is set up before any analytics call. Then the "app_type" user
            // property is set to "installed" so installed sessions can be told apart.
            FirebaseApp.initializeApp(activity);
            FirebaseAnalytics.getInstance(activity).setUserProperty(ANALYTICS_USER_PROP,STATUS_INSTALLED);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
    }
}
