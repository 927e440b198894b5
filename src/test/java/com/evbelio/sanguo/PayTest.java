/*
 * Exercises Google Play pay against the in-app billing interface, plus WeChat pay answers.
 * bindPaidService makes binding with the billing BIND intent return a PaidBillingService. It must
 * run before loginWithGooglePay, because the pay flow is set up at login. The service records the
 * bought sku, hands out a buy PendingIntent, reports the purchases held in owned, and on consume
 * records the token and empties owned. Results come back through onActivityResult with RC_IAB or
 * through the PURCHASES_UPDATED broadcast, and the page sees OnPaySuccess, OnPayCancel or
 * OnPayFailed.
 */
package com.evbelio.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PayTest extends AppTestBase {
    /**
     * The productId and payload become the sku and developer payload, seen together as
     * "gem_100/inapp/order-7".
     */
    private static final String GOOGLE_PAY = "{\"channelType\":1,\"componentType\":2,\"param\":{\"productId\":\"gem_100\",\"payload\":\"order-7\"}}";
    /**
     * The same purchase JSON comes back from the buy result and from getPurchases; its
     * purchaseToken token-7 is what consumption must receive.
     */
    private static final String PURCHASE = "{\"productId\":\"gem_100\",\"purchaseToken\":\"token-7\"}";

    /** A billing service of the test's own that answers paid. */
    static class PaidBillingService extends IInAppBillingService.Stub {
        final List<String> consumed = new ArrayList<>();
        final ArrayList<String> owned = new ArrayList<>();
        /**
         * Joins sku, type and payload with "/", so a single assertion checks all three arguments.
         */
        String boughtSku;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            boughtSku = sku + "/" + type + "/" + payload;
            Bundle bundle = new Bundle();
            // 0 is the billing API's OK response code.
            bundle.putInt("RESPONSE_CODE", 0);
            // The PendingIntent wraps an empty Intent; only its launch with RC_IAB is checked,
            // never where it leads.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    org.robolectric.RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // Copies owned, so that a later consumePurchase clearing it does not alter a bundle
            // already handed out.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            ArrayList<String> signatures = new ArrayList<>();
            // One signature per purchase keeps the two lists the same length.
            for (String ignored : owned) {
                signatures.add("sig");
            }
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            consumed.add(token);
            // Clears every owned purchase, not just the given token, so the next getPurchases
            // reports none.
            owned.clear();
            return 0;
        }
    }

    private PaidBillingService bindPaidService() {
        PaidBillingService service = new PaidBillingService();
        // The action and package must match the intent the app binds with, or the shadow will not
        // hand back this service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), service);
        return service;
    }

    /** Registers Google Play pay and logs in, which sets up the pay flow. */
    private void loginWithGooglePay() {
        launch();
        bridge().DoInitLoginList("{\"pay\":\"googleplay\"}");
        // A login success with an empty JSON object, sent straight through the bridge, is what
        // brings the pay flow up.
        bridge().OnLoginSuccess("{}");
        idle();
    }

    private static Intent purchaseResult(int responseCode) {
        // Mirrors the buy flow's answer: a response code plus the purchase data and its signature.
        return new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "sig");
    }

    @Test
    public void googlePayWithoutBillingServiceFails() {
        loginWithGooglePay();
        bridge().DoPay(GOOGLE_PAY);
        // No billing service was bound in this test, so the pay attempt must fail.
        assertTrue(pageCalls().toString(), pageCalls().contains("OnPayFailed()"));
        // No buy intent may be launched when the service is missing.
        assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void googlePayStartsTheBuyIntentAndConsumesThePurchase() throws Exception {
        PaidBillingService service = bindPaidService();
        loginWithGooglePay();
        bridge().DoPay(GOOGLE_PAY);
        assertEquals("gem_100/inapp/order-7", service.boughtSku);
        assertEquals(GameConstant.RC_IAB, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // RESULT_OK with response code 0 is the only paid path shown here.
        activity.onActivityResult(GameConstant.RC_IAB, Activity.RESULT_OK, purchaseResult(0));
        String success = lastCall();
        assertTrue(success, success.startsWith("OnPaySuccess("));
        JSONObject json = new JSONObject(success.substring("OnPaySuccess(".length(), success.length() - 1));
        assertEquals(PURCHASE, json.getString("purchaseData"));
        assertEquals("sig", json.getString("signature"));
        // Exactly one consume, with the purchase's token.
        assertEquals(List.of("token-7"), service.consumed);
    }

    @Test
    public void googlePayResultsOtherThanPaid() {
        PaidBillingService service = bindPaidService();
        loginWithGooglePay();
        // Three unpaid outcomes: a cancelled activity with no data and response code 1 (user
        // cancelled) each give OnPayCancel, while 6 (error) gives OnPayFailed.
        activity.onActivityResult(GameConstant.RC_IAB, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(GameConstant.RC_IAB, Activity.RESULT_OK, purchaseResult(1));
        activity.onActivityResult(GameConstant.RC_IAB, Activity.RESULT_OK, purchaseResult(6));
        assertEquals(List.of("OnPayCancel()", "OnPayCancel()", "OnPayFailed()"),
                pageCalls().subList(pageCalls().size() - 3, pageCalls().size()));
        // No unpaid outcome may consume anything.
        assertTrue(service.consumed.isEmpty());
    }

    @Test
    public void purchasesUpdatedBroadcastAndDestroyReachThePayComponent() {
        PaidBillingService service = bindPaidService();
        loginWithGooglePay();
        // A purchase already held when the broadcast arrives must be found by getPurchases,
        // consumed and reported.
        service.owned.add(PURCHASE);
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertEquals(List.of("token-7"), service.consumed);
        assertTrue(lastCall().startsWith("OnPaySuccess("));

        // leaving the app lets go of the receiver and the billing service
        controller.pause().stop().destroy();
        controller = null;
        // After destroy, no receivers and no bound service connections may remain.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void wechatPayAnswersReachThePage() {
        launch();
        // WeChat pay needs no login step; its answers arrive through the entry activity's pay
        // alias.
        bridge().DoInitLoginList("{\"pay\":\"wechat\"}");
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // ERR_OK gives OnPaySuccess and ERR_USER_CANCEL gives OnPayCancel, each through a freshly
        // built entry activity.
        WechatTest.entry(".wxapi.WXPayEntryActivity").onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WechatTest.entry(".wxapi.WXPayEntryActivity").onResp(resp);
        List<String> calls = pageCalls();
        assertEquals(List.of("OnPaySuccess()", "OnPayCancel()"), calls.subList(calls.size() - 2, calls.size()));
    }
}
