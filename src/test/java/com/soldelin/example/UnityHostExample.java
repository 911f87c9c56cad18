package com.soldelin.example;

import android.webkit.WebView;

import com.soldelin.unity.androidactivityinterfaces.AndroidActivityInterfacesUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity's part, no more. It starts the manifest's launcher activity under
 * Robolectric, calls each module's entry points once as Unity's scripts would, and prints every
 * message that reaches Unity through UnityPlayer.UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private int printed;

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup();
        System.out.println("Unity activity started: " + UnityPlayer.currentActivity.getClass().getSimpleName());

        webviewInDialog();
        webviewInLayout();
    }

    private void webviewInDialog() {
        com.soldelin.core.webview.CoreWebview webview = com.soldelin.core.webview.CoreWebview.Instance();
        step("core.webview: SetListener, OpenPageWithCloseButton, page finished, CloseWebview");
        webview.SetListener("DialogWebviewListener");
        webview.OpenPageWithCloseButton("https://example.org/dialog", 10, 20, 300, 400, 0, 0, 120, 48,
                0f, 0f, 0f, 1f, 1f, 1f, 1f, 1f, "Close", true, null);
        WebView page = webview.WebView;
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        webview.CloseWebview();
        printUnityMessages();
    }

    private void webviewInLayout() {
        com.soldelin.core.frontend.webview.CoreWebview webview = com.soldelin.core.frontend.webview.CoreWebview.Instance();
        step("core.frontend.webview: SetListener, OpenPage, CloseWebview");
        webview.SetListener("LayoutWebviewListener");
        webview.OpenPage("https://example.org/layout", 0, 0, 640, 480, true);
        webview.CloseWebview();
        printUnityMessages();
    }

    private void step(String title) {
        System.out.println();
        System.out.println("== " + title);
    }

    /** Prints the UnitySendMessage lines logged since the last call. */
    private void printUnityMessages() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; printed < logs.size(); printed++) {
            System.out.println("  " + logs.get(printed).msg);
        }
    }
}
