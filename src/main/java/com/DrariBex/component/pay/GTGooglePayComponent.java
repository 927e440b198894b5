/*
 * Connects the game to Google Play in-app billing by binding the Play Store's billing service and
 * registering for its purchases-updated broadcast. The connection is asynchronous, so mService
 * stays null until onServiceConnected runs, and Pay fails until then. Pay asks the service for a
 * buy intent and starts it under GameConstant.RC_IAB. Its answer comes back through
 * onActivityResult. A successful purchase, and any purchase still owned when the service connects
 * or receivedBroadcast runs, goes through consumeAndReport. That method consumes the purchase
 * first and reports success to the page only after the consume succeeds. onDestroy undoes the bind
 * and the registration.
 */
package com.DrariBex.component.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.component.pay.iab.IabBroadcastReceiver;
import com.DrariBex.helper.GoogleHelper;
import com.android.vending.billing.IInAppBillingService;
import com.evbelio.sanguo.GameConstant;
import com.evbelio.sanguo.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Google Play in-app billing (API version 3) through the Play Store's billing service. A purchase is
 * reported to the page only once it is consumed.
 */
public class GTGooglePayComponent extends GTPayComponent
{
    private static final String TAG = "google_pay";

    /**
     * Billing API level passed on every call to the service.
     */
    private static final int API_VERSION = 3;
    /**
     * Item type for one-time products; the same type is used when buying, when listing owned
     * purchases and, through their tokens, when consuming them.
     */
    private static final String ITEM_TYPE = "inapp";
    /**
     * RESPONSE_CODE value the service returns on success; any other value is treated as a failure
     * except the user-cancel code below.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /**
     * Null until onServiceConnected, and again after a disconnect or onDestroy; every call into
     * the service checks it first.
     */
    private IInAppBillingService mService = null;
    /**
     * Non-null once InitPayFlow has attempted a bind, so repeated InitPayFlow calls bind only
     * once; onDestroy clears it so a later InitPayFlow binds again.
     */
    private ServiceConnection mServiceConn = null;
    private IabBroadcastReceiver mBroadcastReceiver = null;

    public GTGooglePayComponent()
    {
        super();

        // Init runs the base setup (component type pay) before this class sets the googleplay
        // channel.
        Init();
    }

    public void Init()
    {
        super.Init();

        SetChannelType(GT_CHANNEL_TYPE.googleplay);
    }

    @Override
    public void InitPayFlow()
    {
        MainActivity activity = GoogleHelper.getInstance().GetActivity();

        // Guards against binding a second connection when the page calls InitPayFlow more than
        // once.
        if (mServiceConn == null) {
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Wraps the raw binder in the AIDL proxy so the service's methods can be
                    // called on it.
                    mService = IInAppBillingService.Stub.asInterface(service);
                    // purchases left from an earlier run are consumed now
                    consumeOwnedPurchases();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mService = null;
                }
            };

            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Android requires an explicit package for bindService, and naming the Play Store
            // package also restricts the bind to that app.
            serviceIntent.setPackage("com.android.vending");
            if (!activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
                Log.w(TAG, "billing service unavailable");
            }
        }

        // The receiver's listener is the activity, not this component, so it registers once and
        // stays until onDestroy.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new IabBroadcastReceiver(activity);
            activity.registerReceiver(mBroadcastReceiver, new IntentFilter(IabBroadcastReceiver.ACTION));
        }
    }

    /**
     * Expects {"productId": ..., "payload": ...}. Without a billing service the pay fails.
     */
    @Override
    public void Pay(JSONObject param)
    {
        // This happens, for example, when Pay is called right after InitPayFlow, before the
        // asynchronous bind has delivered onServiceConnected.
        if (mService == null) {
            Log.w(TAG, "no billing service");
            NativeSupport.Instance().OnPayFailed("");
            return;
        }

        try {
            Activity activity = GoogleHelper.getInstance().GetActivity();
            // A missing productId makes getString throw, and the catch below reports failure; the
            // payload is optional and optString gives an empty string when it is absent.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, activity.getPackageName(),
                    param.getString("productId"), ITEM_TYPE, param.optString("payload"));
            // With any non-OK code the service returns no buy intent, so the flow stops here with
            // a failure.
            if (buyIntentBundle.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                NativeSupport.Instance().OnPayFailed("");
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // RC_IAB is the tag that onActivityResult uses to pick out this flow's answer; the
            // other arguments add no extra intent flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GameConstant.RC_IAB,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log.e(TAG, "pay failed", e);
            NativeSupport.Instance().OnPayFailed("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes are handed back to the activity unchanged.
        if (requestCode != GameConstant.RC_IAB) {
            GoogleHelper.getInstance().GetActivity().IabActivityResultCallBack(requestCode, resultCode, data);
            return;
        }

        // an answer without a response code counts as OK
        int responseCode = data != null
                ? data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) : BILLING_RESPONSE_RESULT_OK;
        // Traces: RESULT_OK with no RESPONSE_CODE extra gives code 0, so the purchase is consumed.
        // RESULT_OK with null data still gives code 0 but fails the data check, is not a cancel,
        // and so is reported as a failure.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && data != null) {
            consumeAndReport(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        } else if (resultCode == Activity.RESULT_CANCELED || responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            // Either the Android result or the billing code marking a cancel reports a cancel,
            // even if the other value differs.
            NativeSupport.Instance().OnPayCancel("");
        } else {
            NativeSupport.Instance().OnPayFailed("");
        }
    }

    @Override
    public void receivedBroadcast()
    {
        // When the Play Store signals that purchases changed, anything owned is consumed and
        // reported.
        consumeOwnedPurchases();
    }

    @Override
    public void onDestroy()
    {
        // Clearing each field after undoing it lets a later InitPayFlow register and bind again
        // instead of skipping.
        Activity activity = GoogleHelper.getInstance().GetActivity();
        if (mBroadcastReceiver != null) {
            activity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mServiceConn != null) {
            activity.unbindService(mServiceConn);
            mServiceConn = null;
            mService = null;
        }
    }

    /**
     * Consumes and reports each purchase that the service says is owned.
     */
    private void consumeOwnedPurchases()
    {
        // Without a connected service there is nothing to query; onServiceConnected runs this
        // again once the service connects.
        if (mService == null) {
            return;
        }
        try {
            // No continuation token is passed, so only the first batch of owned purchases that the
            // service returns is read.
            Bundle owned = mService.getPurchases(API_VERSION,
                    GoogleHelper.getInstance().GetActivity().getPackageName(), ITEM_TYPE, null);
            if (owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                return;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists are paired by index; a null data list means nothing is
            // owned and the loop is skipped.
            for (int i = 0; dataList != null && i < dataList.size(); i++) {
                consumeAndReport(dataList.get(i), signatureList.get(i));
            }
        } catch (Exception e) {
            Log.e(TAG, "query purchases failed", e);
        }
    }

    private void consumeAndReport(String purchaseData, String signature)
    {
        try {
            // The purchase token comes from the purchase JSON; null or malformed purchase data
            // throws and is reported as a failure by the catch.
            String token = new JSONObject(purchaseData).getString("purchaseToken");
            // Consuming before reporting means a purchase is reported only once the Play Store has
            // released it, so the same product can be bought again.
            if (mService == null || mService.consumePurchase(API_VERSION,
                    GoogleHelper.getInstance().GetActivity().getPackageName(), token) != BILLING_RESPONSE_RESULT_OK) {
                NativeSupport.Instance().OnPayFailed("");
                return;
            }

            JSONObject json = new JSONObject();
            // Both values are stored as plain strings, so the page receives the purchase JSON as
            // escaped text, not as a nested object.
            json.put("purchaseData", purchaseData);
            json.put("signature", signature);
            NativeSupport.Instance().OnPaySuccess(json.toString());
        } catch (Exception e) {
            Log.e(TAG, "consume failed", e);
            NativeSupport.Instance().OnPayFailed("");
        }
    }
}
