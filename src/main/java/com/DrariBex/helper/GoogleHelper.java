/*
 * Singleton that keeps the main activity and the "webclient_id" value read from the app metadata.
 * Both getters return null until init has run.
 */
package com.DrariBex.helper;

import com.evbelio.sanguo.MainActivity;
import com.util.utils;

public class GoogleHelper {
    private static final String TAG = "google_helper";

    private String default_web_client_id;

    private static GoogleHelper mPThis = null;
    private MainActivity mMain = null;

    private GoogleHelper()
    {
    }

    public String GetDefaultWebClientId() { return default_web_client_id; }

    public MainActivity GetActivity(){ return mMain; }

    public static GoogleHelper getInstance()
    {
        if(mPThis == null )
        {
            mPThis = new GoogleHelper();
        }
        return mPThis;
    }

    public void init(MainActivity activity)
    {
        mMain = activity;

        default_web_client_id = utils.getMetadataS(activity, "webclient_id", "");

    }

}
