/*
 * Sends analytics events and user properties described by JSON objects to Firebase Analytics
 * through FirebaseHelper. The constructor runs Init, which sets the analytics type and the
 * googleplay channel. Event parameters from paramObj are copied into a Bundle as strings, and no
 * key gets special treatment, unlike in the Facebook component. Errors are caught and only their
 * messages are logged.
 */
package com.DrariBex.component.analytics;

import android.os.Bundle;
import android.util.Log;

import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.helper.FirebaseHelper;

import java.util.Iterator;

import org.json.JSONObject;

public class GTGoogleAnalyticsComponent extends GTAnalyticsComponent{

    private static final String TAG = "facebook_helper";
    public GTGoogleAnalyticsComponent(){
        Init();
    }

    @Override
    public void Init() {
        super.Init();
        SetChannelType(GT_CHANNEL_TYPE.googleplay);
    }

    @Override
    public void AnalyticsEvent(JSONObject jsObj) {
        try {
            Object obj = jsObj.get("eventName");
            String key = obj.toString();

            String strLog = "&&&&&&& facebook event key) " + key ;
            Log.i(TAG,strLog);
            Bundle bundle = new Bundle();
            JSONObject j = jsObj.getJSONObject("paramObj");
            Iterator<String> iterator = j.keys();
            while(iterator.hasNext()){
                String eventKey = iterator.next();
                // Numbers and booleans are turned into text here, so every bundle value is a
                // string.
                String value = j.getString(eventKey);
                bundle.putString(eventKey,value);
                Log.i(TAG,"add event param key  " + eventKey+"  value is "  + value);
            }

            // The bundle is built before the Firebase instance is checked, so when that instance
            // is null the event is parsed and then dropped.
            if ( FirebaseHelper.Instance().GetFirebaseAnalytics()!= null )
                FirebaseHelper.Instance().GetFirebaseAnalytics().logEvent(key,bundle);
            Log.d(TAG, "~~~~~~~~~~~~~~  send event : ");

        } catch (Exception e) {
            String strLog = e.getMessage();
            Log.i(TAG, strLog);
        }
    }

    @Override
    public void AnalyticsEventUserProperty(JSONObject jsObj) {
        try {
            // eventName becomes the user property name and value becomes its value. For example,
            // {eventName: level, value: 12} sets the property level to the text 12.
            Object obj = jsObj.get("eventName");
            String key = obj.toString();
            String value = jsObj.get("value").toString();

            String strLog = "&&&&&&& facebook event key) " + key ;
            Log.i(TAG,strLog);

            if ( FirebaseHelper.Instance().GetFirebaseAnalytics()!= null )
                FirebaseHelper.Instance().GetFirebaseAnalytics().setUserProperty(key,value);
            Log.d(TAG, "~~~~~~~~~~~~~~  send event : ");

        } catch (Exception e) {
            String strLog = e.getMessage();
            Log.i(TAG, strLog);
        }
    }

}
