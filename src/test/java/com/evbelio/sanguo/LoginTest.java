/*
 * Drives the sign-in flow through the page bridge under Robolectric and checks what the native
 * side sends back to the page. Each test launches the activity and feeds the bridge a login-list
 * JSON that registers channel components. It then opens the sign-in view and plays the page's side
 * of the exchange. clickLogin covers both halves of starting a login: the button click that yields
 * OnLoginBegin, and the page's DoLogin reply. Outcomes are checked by assertLoginSucceeded, which
 * parses the JSON of the first OnLoginSuccess call, and by assertLoginFailed, which reads the
 * latest alert dialog.
 */
package com.evbelio.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.DrariBex.bridge.GTComponentManager;
import com.DrariBex.bridge.NativeSupport;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.component.GT_COMPONENT_TYPE;
import com.DrariBex.component.login.GTFBLoginComponent;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {
    private static final String LINK = "https://sanguo.example.com/invite?friendCode=F1&sc=S2&svr=3&uf=4&ic=I5";

    /**
     * idle() runs before the state object is built, so its findViewById lookups see the view that
     * the two bridge calls opened; openSignIn needs launch() to have run first.
     */
    private GameSigninViewState openSignIn(String loginList) {
        bridge().DoInitLoginList(loginList);
        bridge().DoInitLoginLayer("");
        idle();
        return new GameSigninViewState();
    }

    /** The sign-in view's buttons as the player sees them. */
    private class GameSigninViewState {
        /**
         * These are read once, when the inner instance is created; a null means the button was not
         * in the layout at that moment, and later view changes are not reflected.
         */
        final View facebook = activity.findViewById(R.id.facebook_login_button);
        final View google = activity.findViewById(R.id.sign_in_button);
        final View wechat = activity.findViewById(R.id.wechat_signin_button);
        final View anysdk = activity.findViewById(R.id.anysdk_button);
    }

    private void assertLoginSucceeded(String nickname, String uid, String avatar, int channel) throws Exception {
        List<String> calls = pageCalls();
        // findFirst().get() throws NoSuchElementException when no OnLoginSuccess call was made, so
        // the test fails before any field is compared.
        String success = calls.stream().filter(c -> c.startsWith("OnLoginSuccess(")).findFirst().get();
        // Strips the call name and the closing parenthesis: "OnLoginSuccess(" is 15 characters, so
        // for OnLoginSuccess({"uid":"fb-7"}) the substring from 15 to length-1 leaves the bare
        // JSON object.
        JSONObject json = new JSONObject(success.substring("OnLoginSuccess(".length(), success.length() - 1));
        assertEquals(nickname, json.getString("nickname"));
        assertEquals(uid, json.getString("uid"));
        // Only containment is required, so a full avatar URL that embeds the expected id or path
        // passes; the failure message shows the actual avatar.
        assertTrue(json.getString("avatar"), json.getString("avatar").contains(avatar));
        // channel is the int login type the page stores: 2 in the Facebook tests, 1 in the Google
        // ones.
        assertTrue(calls.toString(), calls.contains("OnSetBeforeLoginType(" + channel + ")"));
        // The Facebook button's absence is taken as the whole sign-in view having been closed.
        assertNull("sign-in view closed", activity.findViewById(R.id.facebook_login_button));
        // the pay flow listens for the Play Store's purchase updates
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(
                w -> w.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED")));
    }

    private void assertLoginFailed() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared with the string resource, so it follows the locale qualifiers the
        // test runs under.
        assertEquals(activity.getString(R.string.txt_login_failed), shadowOf(dialog).getTitle().toString());
        // The failure must be the very last page call; anything sent to the page afterwards fails
        // this check.
        assertEquals("OnLoginFailed()", lastCall());
    }

    @Test
    public void loginListRegistersKnownComponentsOnly() {
        launch();
        // Keys are component kinds and values are channel names; share on twitter and rank on
        // wechat are expected to register nothing.
        bridge().DoInitLoginList("{\"login\":\"facebook\",\"pay\":\"googleplay\",\"invite\":\"googleplay\",\"share\":\"twitter\",\"rank\":\"wechat\"}");
        GTComponentManager manager = GTComponentManager.GetInstance();
        assertNotNull(manager.GetComponent(GT_CHANNEL_TYPE.facebook, GT_COMPONENT_TYPE.login));
        assertNotNull(manager.GetComponent(GT_CHANNEL_TYPE.googleplay, GT_COMPONENT_TYPE.pay));
        assertNotNull(manager.GetComponent(GT_CHANNEL_TYPE.googleplay, GT_COMPONENT_TYPE.invite));
        // Every channel is checked, so a share component registered under any channel would fail
        // the test, not only one under twitter.
        for (GT_CHANNEL_TYPE channel : GT_CHANNEL_TYPE.values()) {
            assertNull(manager.GetComponent(channel, GT_COMPONENT_TYPE.share));
            assertNull(manager.GetComponent(channel, GT_COMPONENT_TYPE.none));
        }
    }

    @Test
    public void signInViewShowsRegisteredChannelsAndStartsTheEarlierSignIn() {
        launch();
        GameSigninViewState view = openSignIn("{\"login\":\"facebook\"}");
        assertEquals(View.VISIBLE, view.facebook.getVisibility());
        assertEquals(View.INVISIBLE, view.google.getVisibility());
        assertEquals(View.INVISIBLE, view.wechat.getVisibility());
        assertEquals(View.INVISIBLE, view.anysdk.getVisibility());
        // Opening the view ends by asking the page for the previously used login type.
        assertEquals("OnGetBeforeLoginType()", lastCall());

        // Answering with Facebook's ordinal makes the native side start that sign-in itself; the
        // expected loginType 2 equals that ordinal and the 2 that clickLogin uses for the Facebook
        // button.
        bridge().DoGetBeforeLoginType(GT_CHANNEL_TYPE.facebook.ordinal());
        assertEquals("OnLoginBegin({\"loginType\":2})", lastCall());
    }

    @Test
    public void deepLinkCodesReachThePageBeforeTheSignInView() {
        // The link's query parameters friendCode, sc, svr, uf and ic are expected in the getters
        // below and in the OnParseInviteInfo payload.
        launch(LINK);
        openSignIn("{\"login\":\"googleplay\",\"invite\":\"googleplay\"}");
        NativeSupport bridge = bridge();
        assertEquals("F1", bridge.GetFriendCode());
        assertEquals("S2", bridge.GetShareCode());
        assertEquals("3", bridge.GetServerIdx());
        assertEquals("4", bridge.GetForceType());
        List<String> calls = pageCalls();
        // Invite info must be second to last and OnGetBeforeLoginType last, which fixes the order:
        // the link is parsed before the sign-in view asks for the earlier login type.
        assertEquals("OnParseInviteInfo({\"friendCode\":\"F1\",\"sc\":\"S2\",\"svr\":\"3\",\"uf\":\"4\",\"ic\":\"I5\"})",
                calls.get(calls.size() - 2));
        assertEquals("OnGetBeforeLoginType()", calls.get(calls.size() - 1));
        assertNotNull(activity.findViewById(R.id.sign_in_button));
    }

    @Test
    public void withoutDeepLinkTheInviteCheckOpensTheSignInView() throws Exception {
        launch();
        openSignIn("{\"login\":\"googleplay\",\"invite\":\"googleplay\"}");
        assertNotNull(activity.findViewById(R.id.sign_in_button));
        // With no launch link, the page gets no invite info at all.
        assertTrue(pageCalls().stream().noneMatch(c -> c.startsWith("OnParseInviteInfo")));

        // Firebase's answer may also be link data that holds no link
        activity.signinGameEnd();
        // The private static sInstance field is swapped so that getDynamicLink answers with an
        // already completed task holding link data built from null.
        Field links = FirebaseDynamicLinks.class.getDeclaredField("sInstance");
        links.setAccessible(true);
        links.set(null, new FirebaseDynamicLinks() {
            @Override
            public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
                return Tasks.forResult(new PendingDynamicLinkData(null));
            }
        });
        try {
            bridge().DoInitLoginLayer("");
            idle();
        } finally {
            // Reset in finally, so later tests do not get this instance even if opening the layer
            // throws.
            links.set(null, null);
        }
        assertNotNull(activity.findViewById(R.id.sign_in_button));
    }

    /** Clicks the channel's button, and makes the page's answer to OnLoginBegin. */
    private void clickLogin(View button, int channel) {
        // The click must produce OnLoginBegin with the channel's int before the page's reply is
        // played.
        button.performClick();
        assertEquals("OnLoginBegin({\"loginType\":" + channel + "})", lastCall());
        // componentType 1 goes with login requests in these tests; pay uses 2, share 3 and
        // analytics 4.
        bridge().DoLogin("{\"channelType\":" + channel + ",\"componentType\":1,\"param\":{}}");
    }

    @Test
    public void facebookLoginSucceedsWithTheProfileFacebookKeeps() throws Exception {
        launch();
        GameSigninViewState view = openSignIn("{\"login\":\"facebook\",\"pay\":\"googleplay\"}");
        clickLogin(view.facebook, 2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Facebook login is expected to start FacebookActivity for result, under the Login offset
        // of the callback manager's request codes.
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode);

        // The profile is set before the token is handled; the asserted nickname "Liu Bei" is its
        // full name, and the expected avatar contains its id fb-7.
        Profile.setCurrentProfile(new Profile("fb-7", "Liu", null, "Bei", "Liu Bei", Uri.parse("https://facebook.com/fb-7")));
        // The token carries the app's own facebook_app_id resource and user id fb-7; every other
        // argument is null.
        AccessToken token = new AccessToken("token", activity.getString(R.string.facebook_app_id), "fb-7",
                null, null, null, null, null, null);
        GTFBLoginComponent login = (GTFBLoginComponent) GTComponentManager.GetInstance()
                .GetComponent(GT_CHANNEL_TYPE.facebook, GT_COMPONENT_TYPE.login);
        // The component's token handler is called directly instead of completing the
        // FacebookActivity round trip.
        login.handleFacebookAccessToken(token);
        idle();
        assertLoginSucceeded("Liu Bei", "fb-7", "fb-7/picture", 2);
    }

    @Test
    public void facebookLoginCancelledShowsLoginFailed() {
        launch();
        GameSigninViewState view = openSignIn("{\"login\":\"facebook\"}");
        clickLogin(view.facebook, 2);
        // A cancelled result with no data goes through the activity's own onActivityResult, as the
        // login activity's answer would.
        activity.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        idle();
        assertLoginFailed();
    }

    private Intent googleAnswer(GoogleSignInAccount account, int status) {
        // Builds the data that onActivityResult gets for RC_SIGN_IN: the account, plus a Status
        // wrapping the given code.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", new Status(status));
    }

    @Test
    @Config(qualifiers = "ar") // the sign-in type still goes to the page in ASCII digits
    public void googleLoginReportsTheSignedInAccount() throws Exception {
        launch();
        GameSigninViewState view = openSignIn("{\"login\":\"googleplay\",\"pay\":\"googleplay\"}");
        // The Google button is a ViewGroup whose first child takes the click; channel 1 is
        // Google's login type.
        clickLogin(((android.view.ViewGroup) view.google).getChildAt(0), 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameConstant.RC_SIGN_IN, started.requestCode);

        // id, displayName and photoUrl here become the uid, nickname and avatar checked at the
        // end.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-5\",\"displayName\":\"Zhao Yun\","
                + "\"photoUrl\":\"https://example.com/zy.png\",\"expirationTime\":4102444800,"
                + "\"grantedScopes\":[],\"obfuscatedIdentifier\":\"o\"}");
        // A SUCCESS status together with RESULT_OK is the signed-in path.
        activity.onActivityResult(GameConstant.RC_SIGN_IN, Activity.RESULT_OK, googleAnswer(account, GoogleSignInStatusCodes.SUCCESS));
        idle();
        assertLoginSucceeded("Zhao Yun", "g-5", "https://example.com/zy.png", 1);
    }

    @Test
    public void googleLoginCancelledShowsLoginFailed() {
        launch();
        GameSigninViewState view = openSignIn("{\"login\":\"googleplay\"}");
        clickLogin(((android.view.ViewGroup) view.google).getChildAt(0), 1);
        // A null account with SIGN_IN_CANCELLED must end in the same failure dialog as a Facebook
        // cancel.
        activity.onActivityResult(GameConstant.RC_SIGN_IN, Activity.RESULT_CANCELED,
                googleAnswer(null, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        idle();
        assertLoginFailed();
    }
}
