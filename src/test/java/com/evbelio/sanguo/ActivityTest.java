/*
 * Robolectric tests of MainActivity's loading screen, back key, quit dialog, URL opening and
 * lifecycle calls to the page. Each test launches the activity as the launcher does. It then
 * drives the WebView's chrome client or the page-facing bridge directly and reads the views, the
 * latest dialog or the recorded page calls.
 */
package com.evbelio.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivityTest extends AppTestBase {

    private void assertQuitDialog(String text, String confirm, String cancel) {
        // Reads whichever alert dialog was shown last, so this must be called right after the
        // action that should open the quit dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, shadowOf(dialog).getMessage().toString());
        assertEquals(confirm, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(cancel, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    private void pressBack() {
        // Calls onKeyDown directly with a back key-down event, the path the activity's own back
        // handling takes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webViewProgressMovesTheBarAndFullProgressRemovesTheLoadingView() {
        launch();
        // Progress 42 should move the bar and leave the loading text; 100 should remove the
        // loading view, so the bar is no longer found.
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 42);
        assertEquals(42, ((ProgressBar) activity.findViewById(R.id.bar)).getProgress());
        assertEquals(activity.getString(R.string.txt_status_loading),
                ((TextView) activity.findViewById(R.id.textStatus)).getText().toString());
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
        assertNull(activity.findViewById(R.id.bar));
    }

    @Test
    public void gameLoadedFromThePageRemovesTheLoadingView() throws Exception {
        launch();
        Object nativeBridge = shadowOf(webView()).getJavascriptInterface("native");
        Method onGameLoaded = nativeBridge.getClass().getMethod("onGameLoaded");
        // getMethod finds the public method, but its declaring class may not be accessible from
        // this package; setAccessible lets invoke run regardless.
        onGameLoaded.setAccessible(true);
        onGameLoaded.invoke(nativeBridge);
        // Runs anything the call posted to the main looper before the view is checked.
        idle();
        assertNull(activity.findViewById(R.id.bar));
    }

    @Test
    public void backKeyAsksToQuitWhileLoadingAndGoesToThePageInTheGame() {
        launch();
        pressBack();
        assertQuitDialog(activity.getString(R.string.txt_exit_confirm_title),
                activity.getString(R.string.txt_exit_confirm_ok), activity.getString(R.string.txt_exit_confirm_cancel));
        // Dismisses the dialog so it does not linger once the page has finished loading.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
        pressBack();
        // Once loading is complete, back is passed to the page, and lastCall shows that as
        // OnClickBackKey with an empty message.
        assertEquals("OnClickBackKey()", lastCall());
    }

    @Test
    public void existAppShowsTheQuitDialogWithThePageTexts() {
        launch();
        bridge().DoExistApp("Leave the battle?", "Leave", "Stay");
        assertQuitDialog("Leave the battle?", "Leave", "Stay");
    }

    @Test
    public void openUrlStartsABrowsableViewAndIgnoresBlank() {
        launch();
        // A whitespace-only URL must start nothing.
        bridge().DoOpenUrl("  ");
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge().DoOpenUrl("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void pauseAndResumeReachThePage() {
        launch();
        controller.pause().resume();
        List<String> calls = pageCalls();
        // Only the last two page calls are compared, because launch has already sent earlier calls
        // to the page.
        assertEquals(List.of("OnPauseApp()", "OnResumeApp()"), calls.subList(calls.size() - 2, calls.size()));
    }
}
