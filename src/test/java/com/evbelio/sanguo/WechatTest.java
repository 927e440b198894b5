/*
 * Covers WeChat login, share and pay answers, which come back through the exported entry activity
 * that entry() resolves from the manifest. startWechatLogin registers WeChat for login and share,
 * opens the sign-in view and runs a login. authAnswer builds an auth response whose state is
 * copied from the component's static login_token field, read by reflection.
 */
package com.evbelio.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.DrariBex.component.login.GTWechatLoginComponent;
import com.DrariBex.helper.WXHelper;
import com.evbelio.sanguo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WechatTest extends AppTestBase {
    private static final String WECHAT_LOGIN = "{\"channelType\":3,\"componentType\":1,\"param\":{}}";

    /** WeChat's way back into the app: the exported entry activity (or its pay alias). */
    static WXEntryActivity entry(String name) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The class name is the package plus the given suffix, so ".wxapi.WXPayEntryActivity"
        // resolves the pay alias.
        Intent intent = new Intent().setClassName(app, app.getPackageName() + name);
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertTrue(info.exported);
        // An alias reports its target in targetActivity, a plain activity its own name; either way
        // it must be WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), info.targetActivity != null ? info.targetActivity : info.name);
        // Each call creates a new entry activity.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    /** Opens the sign-in view with WeChat and presses its button. */
    private void startWechatLogin() {
        launch();
        bridge().DoInitLoginList("{\"login\":\"wechat\",\"share\":\"wechat\"}");
        bridge().DoInitLoginLayer("");
        idle();
        activity.findViewById(R.id.wechat_signin_button).performClick();
        bridge().DoLogin(WECHAT_LOGIN);
        idle();
    }

    private SendAuth.Resp authAnswer(int errCode) throws Exception {
        Field state = GTWechatLoginComponent.class.getDeclaredField("login_token");
        state.setAccessible(true);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // This fixed code must come back unchanged in the success payload.
        resp.code = "C0DE";
        resp.state = (String) state.get(null);
        return resp;
    }

    @Test
    public void loginWithoutWechatAsksForWechat() {
        startWechatLogin();
        // The prompt is recognized by a fixed substring of its message, not by its full text.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("微信"));
    }

    @Test
    public void loginAnswerWithCodeReportsCodeAndAppIdAndClosesSignIn() throws Exception {
        startWechatLogin();
        entry(".wxapi.WXEntryActivity").onResp(authAnswer(BaseResp.ErrCode.ERR_OK));
        // The success payload carries the auth code and the app id.
        assertTrue(pageCalls().contains("OnLoginSuccess({\"code\":\"C0DE\",\"appId\":\"wx0000000000000000\"})"));
        assertNull(activity.findViewById(R.id.wechat_signin_button));
    }

    @Test
    public void loginErrorsAreFailedOrCancelled() throws Exception {
        startWechatLogin();
        WXEntryActivity entry = entry(".wxapi.WXEntryActivity");
        entry.onResp(authAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED));
        // ERR_AUTH_DENIED is reported as a failure.
        assertEquals("OnLoginFailed()", lastCall());
        entry.onResp(authAnswer(BaseResp.ErrCode.ERR_USER_CANCEL));
        // ERR_USER_CANCEL is reported as a cancel.
        assertEquals("OnLoginCancel()", lastCall());
    }

    @Test
    public void loginEndClosesSignIn() {
        startWechatLogin();
        assertNotNull(activity.findViewById(R.id.wechat_signin_button));
        // Ending the same login request closes the sign-in view.
        bridge().DoLoginEnd(WECHAT_LOGIN);
        idle();
        assertNull(activity.findViewById(R.id.wechat_signin_button));
    }

    @Test
    public void shareAnswersReachThePage() {
        startWechatLogin();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry(".wxapi.WXEntryActivity").onResp(resp);
        assertEquals("OnShareSuccess()", lastCall());
        // A non-OK share code, here ERR_COMM, is reported as a cancel, not as a failure.
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        entry(".wxapi.WXEntryActivity").onResp(resp);
        assertEquals("OnShareCancel()", lastCall());
    }

    @Test
    public void shareTextSendsTheTextToWechat() throws Exception {
        startWechatLogin();
        // WeChat itself is not here: a stand-in for it takes the request
        List<Object> sent = new ArrayList<>();
        // Records each sendReq argument; the handler returns a Boolean for every method, true only
        // for a recorded sendReq.
        IWXAPI wechat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add(args[0]));
        // WXHelper's static api field is replaced, so the share request reaches the proxy.
        Field api = WXHelper.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, wechat);

        bridge().DoShareText("{\"channelType\":3,\"componentType\":3,\"param\":{\"text\":\"Join my army\"}}");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // The text must arrive as a WXTextObject inside the request's message.
        assertEquals("Join my army", ((WXTextObject) req.message.mediaObject).text);
    }
}
