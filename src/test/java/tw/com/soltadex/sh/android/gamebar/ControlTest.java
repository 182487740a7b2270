/*
 * Checks the game's control calls into the activity: the in-game web view dialog, restarting the
 * game and leaving it. It also checks that the menu, back and pause events reach the game. Calls
 * from the game side are followed by idle, so the work they post to the main looper has run before
 * the asserts.
 */
package tw.com.soltadex.sh.android.gamebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garneto.manager.JNIManager;

import org.cocos2dx.lib.Cocos2dxWebViewDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ControlTest extends GameTestBase {

    @Test
    public void webViewOpensLoadsAndClosesOnOk() {
        launch();
        JNIManager.requestShowWebView("http://127.0.0.1:8080/game/index.html");
        idle();
        Cocos2dxWebViewDialog dialog = (Cocos2dxWebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) dialog.findViewById(org.cocos2dx.lib.R.id.cocosWebView);
        View progress = dialog.findViewById(org.cocos2dx.lib.R.id.progress);
        assertEquals("http://127.0.0.1:8080/game/index.html", shadowOf(page).getLastLoadedUrl());
        // The loaded page relies on JavaScript being turned on in the dialog's web view.
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // While progress is below 100, the progress view shows and the page is hidden. At 100 the
        // two swap.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());

        // The OK button dismisses the dialog.
        dialog.findViewById(org.cocos2dx.lib.R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restartStartsTheGameAnewInAFreshTask() {
        launch();
        JNIManager.restartGame();
        idle();
        // The restart intent is read from the application's shadow, so it is started through the
        // application rather than the activity.
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and NEW_TASK together, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }

    @Test
    public void leaveMenuBackAndPauseReachTheGame() {
        launch();
        // The menu key is consumed and asks for the debug menu. Back with no chat bar open asks
        // for the exit menu, and pause asks for the power value, in that order.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        activity.onBackPressed();
        controller.pause();
        assertEquals(Arrays.asList("showDebugMenu", "showExitMenu", "getPower"), ShadowJNIManager.calls);

        // leaveGame finishes the activity once its posted work has run.
        JNIManager.leaveGame();
        idle();
        assertTrue(activity.isFinishing());
    }
}
