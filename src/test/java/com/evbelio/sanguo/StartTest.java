/*
 * Checks what the activity shows and loads at start: the version label, the two JavaScript
 * interfaces on the web view, and the page URL. The URL depends on the game_mode meta-data, which
 * must be set through meta() before launch().
 */
package com.evbelio.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.DrariBex.bridge.NativeSupport;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsVersionAndBindsBridges() throws Exception {
        launch();
        TextView version = activity.findViewById(R.id.textVersion);
        assertEquals("Ver:1.0.0", version.getText().toString());
        assertTrue(shadowOf(webView()).getJavascriptInterface("NativeSupport") instanceof NativeSupport);
        assertNotNull(shadowOf(webView()).getJavascriptInterface("native"));
    }

    @Test
    public void localModeServesTheAssetsAndLoadsLocalUrl() throws Exception {
        launch();
        String url = loadedUrl();
        // The default mode loads index.html from the local server with the channel and a numeric
        // _t parameter.
        assertTrue(url, url.matches("http://localhost:" + port + "/index.html\\?channel=googleplay&_t=\\d+"));
        // The local server must return the asset file unchanged.
        assertEquals(asset("index.html"), getFromLocalServer("index.html?channel=googleplay"));
    }

    @Test
    public void modeThreeSkipsTheGuide() throws Exception {
        // Mode 3 adds skipguide=true between channel and _t.
        meta().putInt("game_mode", 3);
        launch();
        String url = loadedUrl();
        assertTrue(url, url.matches("http://localhost:" + port + "/index.html\\?channel=googleplay&skipguide=true&_t=\\d+"));
    }

    @Test
    public void remoteModeLoadsGameUrl() throws Exception {
        // Mode 2 loads the remote URL, with only _t as its query.
        meta().putInt("game_mode", 2);
        launch();
        String url = loadedUrl();
        assertTrue(url, url.matches("https://game\\.example\\.com/sanguo/index\\.html\\?_t=\\d+"));
    }
}
