package com.evbelio.sanguo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.DrariBex.bridge.GTComponentManager;
import com.DrariBex.bridge.NativeSupport;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity as the launcher does, on a free port of this machine, and reads what the app
 * sends to the page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected int port;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // an installer grants what the manifest asks for; Robolectric doesn't
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        GTComponentManager.mInst = null;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        meta().putInt("local_port", port);
        ShadowLog.clear();
    }

    @After
    public void tearDownApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The manifest's meta-data, as the app reads it. */
    protected Bundle meta() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    protected MainActivity launch() {
        return launch(null);
    }

    /** Starts the launcher's activity, with the data URI of a link when there is one. */
    protected MainActivity launch(String data) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Assert.assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        if (data != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    /** The last URL that the app loaded into the WebView, page calls aside. */
    static String loadedUrl() {
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebViewHelper")) {
            if (item.msg.startsWith("load url: ")) {
                url = item.msg.substring("load url: ".length());
            }
        }
        return url;
    }

    /** Page calls so far, each as "Func(msg)". */
    protected List<String> pageCalls() {
        idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebViewHelper")) {
            if (item.msg.startsWith("call js func: ")) {
                String[] parts = item.msg.substring("call js func: ".length()).split(", msg: ", 2);
                calls.add(parts[0] + "(" + parts[1] + ")");
            }
        }
        return calls;
    }

    protected String lastCall() {
        List<String> calls = pageCalls();
        return calls.get(calls.size() - 1);
    }

    /** Runs the main looper until the condition holds, up to 10 s. */
    protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** The body of a GET to this machine, or "HTTP <code>" when it is not 200; waits up to 5 s for a server. */
    static String get(String url) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() != 200) {
                    return "HTTP " + conn.getResponseCode();
                }
                try (InputStream in = conn.getInputStream()) {
                    return new String(in.readAllBytes(), "UTF-8");
                }
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    protected String getFromLocalServer(String path) throws Exception {
        return get("http://localhost:" + port + "/" + path);
    }

    protected String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The bridge as the page sees it. */
    protected NativeSupport bridge() {
        return (NativeSupport) shadowOf(webView()).getJavascriptInterface("NativeSupport");
    }
}
