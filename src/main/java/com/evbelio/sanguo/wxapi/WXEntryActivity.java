package com.evbelio.sanguo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.DrariBex.helper.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with its answers (login, share, and pay through the
 * WXPayEntryActivity alias); they are handed to WXHelper and the activity finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXHelper.handleIntent(this, getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXHelper.handleIntent(this, intent);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        WXHelper.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        WXHelper.onResp(resp);
    }
}
