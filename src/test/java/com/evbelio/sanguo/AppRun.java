package com.evbelio.sanguo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: starts the app under Robolectric as the launcher does, with the manifest's own
 * settings, and shows what it did. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();

        String url = AppTestBase.loadedUrl();
        System.out.println("Launcher started: " + launcher.getComponent().getClassName());
        System.out.println("WebView loaded:   " + url);
        if (url.startsWith("http://localhost")) {
            System.out.println("Local server answered:\n" + AppTestBase.get(url));
        }
        controller.pause().stop().destroy();
    }
}
