/*
 * Sends analytics events described by a JSON object to the Facebook app event logger that FBHelper
 * holds. The constructor runs Init, which sets the analytics type through the parent and then the
 * facebook channel. AnalyticsEvent copies every paramObj entry into a Bundle as text. It logs
 * onChargeSuccess as a purchase and any other name as a plain event. User properties reach the
 * inherited empty method and are dropped.
 */
package com.DrariBex.component.analytics;

import android.os.Bundle;
import android.util.Log;

import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.helper.FBHelper;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

public class GTFBAnalyticsComponent extends GTAnalyticsComponent{

    private static final String TAG = "facebook_ananlytics";
    public GTFBAnalyticsComponent(){
        Init();
    }

    @Override
    public void Init() {
        super.Init();
        SetChannelType(GT_CHANNEL_TYPE.facebook);
    }

    @Override
    public void AnalyticsEvent(JSONObject jsObj) {
        // With no logger available, the event is dropped without any log line.
        if ( FBHelper.getInstance().GetAppEventLogger()!=null )
            try {
                // A missing eventName or paramObj throws JSONException, which the catch below only
                // logs.
                Object obj = jsObj.get("eventName");
                String key = obj.toString();



                // These stay empty and zero unless paramObj has currencyType and currencyAmount. A
                // purchase without a valid currencyType makes Currency.getInstance throw
                // IllegalArgumentException.
                String revenueCurrency="";
                double revenueAmount=0;

                String strLog = "&&&&&&& facebook event key) " + key ;
                Log.i(TAG,strLog);
                Bundle bundle = new Bundle();
                JSONObject j = jsObj.getJSONObject("paramObj");
                Iterator<String> iterator = j.keys();
                while(iterator.hasNext()){
                    String eventKey = iterator.next();
                    // getString turns numbers and booleans into text, so a value of 3 is stored as
                    // the string 3.
                    String value = j.getString(eventKey);

                    if(eventKey.equals("currencyType"))
                    {
                        revenueCurrency = value;
                    }

                    // An amount that is not a number makes parseDouble throw, and the whole event
                    // is lost.
                    if(eventKey.equals("currencyAmount"))
                    {
                        revenueAmount = Double.parseDouble(value);
                    }

                    bundle.putString(eventKey,value);
                    Log.i(TAG,"add event param key  " + eventKey+"  value is "  + value);
                }


                // For example, eventName onChargeSuccess with paramObj {currencyType: USD,
                // currencyAmount: 4.99} logs a purchase of 4.99 USD, and the bundle still carries
                // both keys as strings.
                if (key.equals("onChargeSuccess"))
                {


                    FBHelper.getInstance().GetAppEventLogger().logPurchase(BigDecimal.valueOf(revenueAmount), Currency.getInstance(revenueCurrency),bundle);

                    Log.i(TAG,"%%%%%%%%% pre event is  " + key);
                }

                else
                    FBHelper.getInstance().GetAppEventLogger().logEvent(key,bundle);


                Log.d(TAG, "~~~~~~~~~~~~~~  send event : ");

            } catch (Exception e) {
                String strLog = e.getMessage();
                Log.i(TAG, strLog);
            }
    }
}
