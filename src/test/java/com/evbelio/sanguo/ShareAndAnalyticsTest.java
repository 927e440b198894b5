/*
 * Checks share and analytics components after registering them through the login-list JSON.
 * Facebook sharing is followed from DoShareLink to the FacebookActivity request and back through
 * onActivityResult. Analytics calls are checked through what the SDKs write to the log:
 * Robolectric's ShadowLog captures it, and logs() filters it by tag.
 */
package com.evbelio.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class ShareAndAnalyticsTest extends AppTestBase {

    private static List<String> logs(String tag) {
        // Keeps only the message text of each entry logged under the tag.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void facebookShareLinkOpensFacebooksShareAndReportsCancel() {
        launch();
        bridge().DoInitLoginList("{\"share\":\"facebook\"}");
        // Without a link parameter, no share activity may be started.
        bridge().DoShareLink("{\"channelType\":2,\"componentType\":3,\"param\":{\"title\":\"no link\"}}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        bridge().DoShareLink("{\"channelType\":2,\"componentType\":3,\"param\":{\"link\":\"https://sanguo.example.com/share\"}}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), started.requestCode);
        // The link travels inside the "params" bundle of the protocol's method arguments.
        assertEquals("https://sanguo.example.com/share",
                NativeProtocol.getMethodArgumentsFromIntent(started.intent).getBundle("params").getString("link"));

        // Facebook's own cancel result intent is built from the request, so the SDK's callback
        // reports a cancel to the component.
        activity.onActivityResult(started.requestCode, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(started.intent, null, new FacebookOperationCanceledException()));
        assertEquals("OnShareCancel()", lastCall());
    }

    @Test
    public void facebookAnalyticsLogsEventsAndPurchases() {
        launch();
        // Debug mode together with the APP_EVENTS behaviour makes the SDK log each event under
        // FacebookSDK.AppEvents, where logs() can read it.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        bridge().DoInitLoginList("{\"analytics\":\"facebook\"}");
        bridge().DoAnalyticsLogEvent("{\"channelType\":2,\"componentType\":4,\"param\":"
                + "{\"eventName\":\"level_up\",\"paramObj\":{\"level\":5}}}");
        // An onChargeSuccess event is expected to be logged as fb_mobile_purchase, with
        // currencyAmount 4.99 as the value to sum and USD as the currency.
        bridge().DoAnalyticsLogEvent("{\"channelType\":2,\"componentType\":4,\"param\":{\"eventName\":\"onChargeSuccess\","
                + "\"paramObj\":{\"currencyAmount\":\"4.99\",\"currencyType\":\"USD\"}}}");
        List<String> events = logs("FacebookSDK.AppEvents");
        // The numeric parameter 5 is expected as the string "5" in the logged event.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("\"_eventName\":\"level_up\"") && e.contains("\"level\":\"5\"")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("\"_eventName\":\"fb_mobile_purchase\"")
                && e.contains("\"_valueToSum\":4.99") && e.contains("\"fb_currency\":\"USD\"")));
    }

    @Test
    public void googleAnalyticsReachesFirebase() {
        launch();
        bridge().DoInitLoginList("{\"analytics\":\"googleplay\"}");
        bridge().DoAnalyticsLogEvent("{\"channelType\":1,\"componentType\":4,\"param\":"
                + "{\"eventName\":\"level_up\",\"paramObj\":{\"level\":5}}}");
        bridge().DoAnalyticsLogEventUserProperty("{\"channelType\":1,\"componentType\":4,\"param\":"
                + "{\"eventName\":\"vip\",\"value\":3}}");
        List<String> logged = logs("FirebaseAnalytics");
        // These exact messages are matched, so a change in their format breaks the test.
        assertTrue(logged.toString(), logged.contains("event level_up level=5"));
        assertTrue(logged.toString(), logged.contains("user property vip=3"));
    }
}
