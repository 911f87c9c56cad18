/*
 * Tests the dialog webview singleton: where the dialog and its close button go and how they look,
 * showing, hiding and closing, page events sent on to Unity, and file requests. setUp clears three
 * statics (the singleton, the listener game object and the pending upload callback), because
 * Robolectric keeps them between tests, then starts the Unity player activity before taking the
 * instance. Robolectric's WebView does not fire client callbacks itself, so tests call them by
 * hand with objects built by WebEngine and read Unity's messages back from the log through
 * UnityMessages. ShadowFileChooserParams is installed through @Config to turn chooser results into
 * URI arrays.
 */
package com.soldelin.core.webview;

import static com.soldelin.testing.UnityMessages.line;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.soldelin.testing.ShadowFileChooserParams;
import com.soldelin.testing.Statics;
import com.soldelin.testing.UnityMessages;
import com.soldelin.testing.WebEngine;
import com.soldelin.unity.androidactivityinterfaces.AndroidActivityInterfacesUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class CoreWebviewTest {
    private static final String URL = "https://example.org/page";

    private Activity activity;
    private CoreWebview webview;
    /**
     * Counts onCancel calls; each way of closing must raise it exactly once.
     */
    private int cancels;
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            cancels++;
        }
    };

    @Before
    public void setUp() {
        Statics.reset(CoreWebview.class, "_singleton");
        Statics.reset(CoreWebviewUnityCallbacks.class, "_listenerGameObject");
        Statics.reset(CoreWebviewActivity.class, "_lollipopAndNewUploadMessage");
        activity = Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup().get();
        webview = CoreWebview.Instance();
    }

    @Test
    public void pageWithCloseButtonShowsAtItsPlaceAndTheButtonCancels() {
        // The dialog goes at x 10, y 20 with size 300 by 400, and the button at margins 5, 6 with
        // size 120 by 48. The assertions below show the first four floats (1, 0, 0, 1) giving the
        // red background and the next four (0, 0, 1, 1) giving the blue text. The true before the
        // listener shows the dialog at once.
        webview.OpenPageWithCloseButton(URL, 10, 20, 300, 400, 5, 6, 120, 48,
                1f, 0f, 0f, 1f, 0f, 0f, 1f, 1f, "Close", true, cancelListener);

        Dialog dialog = webview.Dialog;
        assertTrue(dialog.isShowing());
        // The dialog's place is read from its window's layout attributes.
        WindowManager.LayoutParams place = dialog.getWindow().getAttributes();
        assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(place.x, place.y, place.width, place.height));
        assertEquals(URL, shadowOf(webview.WebView).getLastLoadedUrl());

        // The button is found as the last child of the dialog's content view.
        Button button = closeButton(dialog);
        assertEquals("Close", button.getText().toString());
        assertEquals(Color.BLUE, button.getCurrentTextColor());
        assertEquals(Color.RED, ((ColorDrawable) button.getBackground()).getColor());
        ViewGroup.MarginLayoutParams buttonPlace = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        assertEquals(Arrays.asList(5, 6, 120, 48),
                Arrays.asList(buttonPlace.leftMargin, buttonPlace.topMargin, buttonPlace.width, buttonPlace.height));

        button.performClick();
        // Dialog cancel listeners are dispatched through the main looper, so cancels stays 0 until
        // it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancels);
    }

    @Test
    public void visibilityAndCloseActOnTheOpenPage() {
        // With false the dialog is built but not shown, and SetVisibility controls it afterwards.
        webview.OpenPage(URL, 0, 0, 100, 100, false, cancelListener);
        Dialog dialog = webview.Dialog;
        assertFalse(dialog.isShowing());
        // Without button data no button is added.
        assertFalse(lastContentChild(dialog) instanceof Button);

        webview.SetVisibility(true);
        assertTrue(dialog.isShowing());
        webview.SetVisibility(false);
        assertFalse(dialog.isShowing());

        webview.CloseWebview();
        // As with the button, the cancel listener only runs once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels);
    }

    @Test
    public void beforeAnyPageVisibilityAndCloseOnlyLog() {
        // A fresh singleton has no page, so both calls below only write one log line each under
        // CoreWebviewUtils.TAG and leave Dialog null.
        Statics.reset(CoreWebview.class, "_singleton");
        CoreWebview.Instance().SetVisibility(true);
        CoreWebview.Instance().CloseWebview();

        assertNull(CoreWebview.Instance().Dialog);
        assertEquals(2, ShadowLog.getLogsForTag(CoreWebviewUtils.TAG).size());
    }

    @Test
    public void pageEventsReachUnity() {
        // No cancel listener is given here; the page events do not depend on it.
        webview.OpenPage(URL, 0, 0, 100, 100, true, null);
        WebView page = webview.WebView;
        WebViewClient client = shadowOf(page).getWebViewClient();

        // No listener yet: the message is lost.
        client.onPageStarted(page, URL, null);
        assertEquals(0, UnityMessages.all().size());

        webview.SetListener("Web");
        client.onPageStarted(page, URL, null);
        client.onPageFinished(page, URL);
        // An image of the page that fails leaves the page as it is.
        client.onReceivedError(page, WebEngine.request(URL + "/logo.png", false), WebEngine.error(-2, "host not found"));
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        // A main-frame error sends PageLoadingFailed with the text "Error::
        // <code>\nDescription<description>\nUrl<url>".
        client.onReceivedError(page, WebEngine.request(URL, true), WebEngine.error(-2, "host not found"));
        // Closing the window sends WebViewClosed with a null message, which the logged line shows
        // as "null".
        shadowOf(page).getWebChromeClient().onCloseWindow(page);

        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        // Exactly four messages in this order: nothing from the first page start or from the image
        // error.
        assertEquals(Arrays.asList(
                line("Web", "Webview_Unity_PageLoadingStarted", URL),
                line("Web", "Webview_Unity_PageLoadingFinished", URL),
                line("Web", "Webview_Unity_PageLoadingFailed", "Error:: -2\nDescriptionhost not found\nUrl" + URL),
                line("Web", "Webview_Unity_WebViewClosed", null)), UnityMessages.all());
    }

    @Test
    public void fileRequestGoesThroughTheRegisteredActivity() {
        webview.OpenPage(URL, 0, 0, 100, 100, true, null);
        WebView page = webview.WebView;
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        WebEngine.FileCallback callback = new WebEngine.FileCallback();

        // Nothing registered to receive the result: the request is refused.
        assertFalse(chrome.onShowFileChooser(page, callback, WebEngine.fileChooser()));

        CoreWebviewActivity resultHandler = new CoreWebviewActivity();
        // onCreate is called directly on a plain instance rather than through an activity
        // controller; after it the same request returns true.
        resultHandler.onCreate(null);
        assertTrue(chrome.onShowFileChooser(page, callback, WebEngine.fileChooser()));
        // The chooser is started from the Unity player activity with the intent built by
        // WebEngine.fileChooser.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CoreWebviewActivity.REQUEST_SELECT_FILE, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());

        Uri picked = Uri.parse("content://files/1");
        // ShadowFileChooserParams turns an OK result with data into a one-element array holding
        // the picked URI.
        resultHandler.onActivityResult(CoreWebviewActivity.REQUEST_SELECT_FILE, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, callback.answers.get(0));

        // A cancelled pick answers null.
        chrome.onShowFileChooser(page, callback, WebEngine.fileChooser());
        // A cancelled result with no data parses to null, and the callback still gets that null as
        // its second answer.
        resultHandler.onActivityResult(CoreWebviewActivity.REQUEST_SELECT_FILE, Activity.RESULT_CANCELED, null);
        assertEquals(2, callback.answers.size());
        assertNull(callback.answers.get(1));
    }

    private static Object lastContentChild(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // On an empty content view getChildAt(-1) returns null, which is not a Button.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static Button closeButton(Dialog dialog) {
        return (Button) lastContentChild(dialog);
    }
}
