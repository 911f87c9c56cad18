/*
 * Drives the CoreWebview singleton inside the Unity player activity under Robolectric and checks
 * both the placed views and the Webview_Unity_* lines sent to the listener "Web". Views are found
 * by walking the decor view tree, because the tests hold no direct reference to them. There is no
 * real web engine, so tests call the WebView's client objects through Robolectric shadows to fake
 * page events, close requests and file choosers. Tests run idle wherever the webview posts work to
 * the main looper before an assertion.
 */
package com.soldelin.core.frontend.webview;

import static com.soldelin.testing.UnityMessages.line;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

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

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class CoreWebviewLayoutTest {
    private static final String URL = "https://example.org/layout";
    /**
     * The line Unity gets when the page closes, with an empty message.
     */
    private static final String CLOSED = line("Web", "Webview_Unity_WebViewClosed", "");

    private Activity activity;
    private CoreWebview webview;

    @Before
    public void setUp() {
        // The singleton, the listener name and the pending upload callback are static, so each
        // test resets them to start clean.
        Statics.reset(CoreWebview.class, "mSingleton");
        Statics.reset(CoreWebviewUnityCallbacks.class, "_listenerGameObject");
        Statics.reset(CoreWebviewFragment.class, "_lollipopAndNewUploadMessage");
        activity = Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup().get();
        webview = CoreWebview.Instance();
        webview.SetListener("Web");
        // Drains whatever the setup posted to the main thread before a test touches the views.
        idle();
    }

    @Test
    public void openPagePlacesTheWebViewAndPageEventsReachUnity() {
        webview.OpenPage(URL, 10, 20, 300, 400, true);

        WebView page = page();
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) page.getLayoutParams();
        // The first four numbers become the page's left and top margins, then its width and
        // height.
        assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
        assertEquals(View.VISIBLE, layout().getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());

        // With no real engine, page events come from calling the client's callbacks directly.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, URL, null);
        client.onPageFinished(page, URL);
        // An image of the page that fails leaves the page as it is.
        client.onReceivedError(page, WebEngine.request(URL + "/logo.png", false), WebEngine.error(-2, "host not found"));
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        // A failure on the main-frame request is reported, as "Error::
        // -6\nDescriptionrefused\nUrl" followed by the URL.
        client.onReceivedError(page, WebEngine.request(URL, true), WebEngine.error(-6, "refused"));
        // A close request loads about:blank and sends CLOSED.
        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        // Exactly these four lines arrive in this order; the failed image adds none.
        assertEquals(Arrays.asList(
                line("Web", "Webview_Unity_PageLoadingStarted", URL),
                line("Web", "Webview_Unity_PageLoadingFinished", URL),
                line("Web", "Webview_Unity_PageLoadingFailed", "Error:: -6\nDescriptionrefused\nUrl" + URL),
                CLOSED), UnityMessages.all());
    }

    @Test
    public void closeButtonClosesAndAPageWithoutButtonHidesIt() {
        // After the page box come the button's margins 5,6 and size 120x48, then two RGBA groups
        // in 0 to 1: (1,0,0,1) gives a Color.RED background and (0,0,1,1) gives Color.BLUE text.
        webview.OpenPageWithCloseButton(URL, 0, 0, 300, 400, 5, 6, 120, 48, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 1f, "X", true);

        Button button = button();
        assertEquals("X", button.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(Color.BLUE, button.getCurrentTextColor());
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(Arrays.asList(5, 6, 120, 48), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));

        button.performClick();
        // The close runs only after the looper idles.
        idle();
        assertEquals(View.GONE, layout().getVisibility());
        assertEquals(Collections.singletonList(CLOSED), UnityMessages.all());

        webview.OpenPage(URL, 0, 0, 300, 400, true);
        // Opening a page without a close button hides the earlier button.
        assertEquals(View.GONE, button.getVisibility());
        webview.SetVisibility(false);
        assertEquals(View.GONE, layout().getVisibility());
        assertEquals(View.GONE, page().getVisibility());
    }

    @Test
    public void backKeyClosesTheVisiblePage() {
        webview.OpenPage(URL, 0, 0, 300, 400, true);
        // Measures and lays out the views added by OpenPage before the key events arrive.
        layoutPass();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The down event alone sends nothing; the close comes from the up event.
        assertEquals(0, UnityMessages.all().size());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, layout().getVisibility());
        assertEquals(Collections.singletonList(CLOSED), UnityMessages.all());
    }

    @Test
    public void onlyAQuickTapOutsideThePageClosesIt() {
        webview.OpenPage(URL, 100, 100, 300, 400, true);
        // Robolectric's WebView keeps no frame from a layout pass: its bounds are set as the frame would.
        page().setLeft(100);
        page().setTop(100);
        page().setRight(400);
        page().setBottom(500);

        // A point inside the frame, and a point outside held for 500 ms, must both leave the page
        // open.
        tap(layout(), 200, 200, 10);   // on the page
        tap(layout(), 20, 20, 500);    // a slow press outside
        assertEquals(0, UnityMessages.all().size());

        // The same outside point released after 10 ms closes the page.
        tap(layout(), 20, 20, 10);
        idle();
        assertEquals(Collections.singletonList(CLOSED), UnityMessages.all());
    }

    @Test
    public void fileRequestGoesThroughTheFragment() {
        webview.OpenPage(URL, 0, 0, 300, 400, true);
        WebView page = page();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        WebEngine.FileCallback callback = new WebEngine.FileCallback();

        // Accepting the chooser starts an activity for result; an OK result with data hands the
        // callback an array holding that Uri.
        assertTrue(chrome.onShowFileChooser(page, callback, WebEngine.fileChooser()));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://files/2");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, callback.answers.get(0));

        chrome.onShowFileChooser(page, callback, WebEngine.fileChooser());
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result hands the callback null for the second request.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(callback.answers.get(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The frame's measure and layout, which Robolectric does not run for views added later. */
    private void layoutPass() {
        // EXACTLY specs at the decor's current size, then layout at its current bounds, give later
        // views a frame.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
    }

    private static void tap(View view, float x, float y, long pressMillis) {
        // Both events share down time 1000, and the up event is pressMillis later, which sets how
        // long the press lasts.
        long down = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + pressMillis, MotionEvent.ACTION_UP, x, y, 0));
    }

    private WebView page() {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    private ViewGroup layout() {
        // The page's parent is the container whose visibility follows opening and closing.
        return (ViewGroup) page().getParent();
    }

    private Button button() {
        return find(layout(), Button.class);
    }

    /**
     * Depth-first and pre-order: a matching view is returned itself, otherwise the first match
     * among its children in child order; null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
