/*
 * Runs the modules one after another inside a single test (dialog webview, layout webview,
 * notifications, payment, single sign-on) and prints each step's title followed by the Unity
 * messages that step caused. The printed field is a cursor into UnityMessages.all() shared by
 * every step: printUnityMessages prints from it to the end and moves it forward, and awaitUnity
 * searches from it, so each step prints only its own new lines. What Android or a user would do
 * (answering the account picker, firing the alarm, answering the buy dialog) is played through
 * Robolectric shadows and the testing helpers. Payment answers on threads of its own, so its steps
 * wait through awaitUnity instead of idling the looper once.
 */
package com.soldelin.example;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.soldelin.core.frontend.notifications.Notifications;
import com.soldelin.core.frontend.notifications.receivers.LocalNotificationBroadcastReceiver;
import com.android.vending.billing.StoreService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.soldelin.core.frontend.payment.unity.PaymentServiceUnityBridge;
import com.soldelin.core.singlesignon.IGameCallbacks;
import com.soldelin.core.singlesignon.SingleSignOnService;
import com.soldelin.core.singlesignon.vos.SingleSignOnError;
import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;
import com.soldelin.testing.Broadcasts;
import com.soldelin.testing.PaymentHost;
import com.soldelin.testing.UnityMessages;

import example.payments.wallet.WalletServer;

import com.soldelin.unity.androidactivityinterfaces.AndroidActivityInterfacesUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity's part, no more. It starts the manifest's launcher activity under
 * Robolectric, calls each module's entry points once as Unity's scripts would, and prints every
 * message that reaches Unity through UnityPlayer.UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Number of Unity messages already printed, which is also the index of the first one not yet
     * printed.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Every later step reaches the activity through UnityPlayer.currentActivity, read after
        // this setup.
        Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup();
        System.out.println("Unity activity started: " + UnityPlayer.currentActivity.getClass().getSimpleName());

        webviewInDialog();
        webviewInLayout();
        notifications();
        payment();
        singleSignOn();
    }

    private void singleSignOn() {
        step("single sign-on: init, authenticate(Google), the user picks an account, the getters");
        SingleSignOnService signOn = new SingleSignOnService();
        signOn.init(new IGameCallbacks() {
            public void onAuthenticationSucceeded(SingleSignOnProvider provider) {
                System.out.println("  callback: signed in with " + provider);
            }

            public void onAuthenticationFailed(SingleSignOnProvider provider, SingleSignOnError error) {
                System.out.println("  callback: sign-in with " + provider + " failed: " + error);
            }
        });
        idle();
        // The second argument true lets the picker open, so the picker can be answered below.
        signOn.authenticate(SingleSignOnProvider.Google, true, true, "server-client-id.apps.example");
        // The host's part: the account picker opens and its user picks an account.
        Activity activity = UnityPlayer.currentActivity;
        // The picker is the next activity the Unity activity started for a result; its answer is
        // returned to that same activity.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Instrumentation.ActivityResult answer = GoogleSignIn.pickAccount(picker.intent,
                new GoogleSignInAccount("1001", "Ada", "ada@example.org"));
        shadowOf(activity).receiveResult(picker.intent, answer.getResultCode(), answer.getResultData());
        SingleSignOnProvider google = SingleSignOnProvider.Google;
        System.out.println("  isAuthenticated: " + signOn.isAuthenticated(google) + ", playerId: " + signOn.getPlayerId(google)
                + ", displayName: " + signOn.getPlayerDisplayName(google) + ", email: " + signOn.getPlayerEmail(google));
        // Printed on its own line since it is long; it is filled in because a client id was passed
        // to authenticate.
        System.out.println("  verificationSignature: " + signOn.getVerificationSignature(google));
    }

    private void payment() throws Exception {
        step("payment: wallet and store stand-ins, setListenerObject, connect, requestProducts, purchase answered unpaid");
        WalletServer.start();
        StoreService store = new StoreService(UnityPlayer.currentActivity.getApplicationContext());
        store.addProduct("gems", "Gems", "A bag of gems", 1990000, "EUR");
        // Binding the billing service's intent now hands back this store once the payment code
        // binds.
        PaymentHost.bindStore(store);

        PaymentServiceUnityBridge payment = new PaymentServiceUnityBridge();
        payment.setListenerObject("PaymentListener");
        payment.connect("{\"Environment\":1,\"PlayerId\":42,\"GameName\":\"game\",\"WorldId\":\"w1\","
                + "\"Market\":\"de\",\"UserAgent\":\"unity\"}");
        // Waits rather than idling once, because the connect result arrives from another thread.
        awaitUnity("Payment_Unity_OnConnectSuccess");
        payment.requestProducts("{\"ProductIds\":[\"gems\"]}");
        awaitUnity("Payment_Unity_OnProductRequestSuccess");
        payment.purchase("{\"Product\":{\"ProductIdentifier\":\"gems\"}}");
        // Starts the receiver activity the purchase asked for and gives it the store's answer to
        // the buy dialog; an unpaid answer ends in OnPurchaseCancelled.
        PaymentHost.answerBuyDialog(UnityPlayer.currentActivity, store);
        awaitUnity("Payment_Unity_OnPurchaseCancelled");
    }

    /** Prints the messages to Unity until one with this method name has come. */
    private void awaitUnity(String method) {
        // The index returned is not needed: printUnityMessages then prints everything from the
        // cursor up to and including the awaited message.
        UnityMessages.await(method, printed);
        printUnityMessages();
    }

    private void notifications() {
        step("notifications: SetListener, RegisterForRemoteNotifications, ScheduleLocalNotification in 60 s, alarm fires");
        Notifications notifications = Notifications.SharedInstance();
        idle();
        // Robolectric would also deliver the alarm's broadcast to receivers registered in code;
        // after this call only the manifest's receiver gets it.
        Broadcasts.onlyToNamedComponents(LocalNotificationBroadcastReceiver.class);
        notifications.SetListener("NotificationsListener");
        notifications.RegisterForRemoteNotifications("1234567890", "api-key", "1:1234567890:android:abc", "game");
        // Per the step title, 60 is the delay in seconds before the alarm.
        notifications.ScheduleLocalNotification("Energy full", "Come back and play", null, null, "energy", 60,
                "{\"reward\":5}", true, null, 0);
        AlarmManager alarms = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        System.out.println("  alarm set for " + new java.util.Date(alarm.getTriggerAtMs()));
        // The host's part: the time comes and Android fires the alarm.
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        printUnityMessages();
        NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists what the fired alarm posted, by title and text.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            System.out.println("  posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + posted.extras.getString(Notification.EXTRA_TEXT));
        }
        System.out.println("  badge number: " + notifications.GetBadgeNumber());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void webviewInDialog() {
        // Fully qualified, because a CoreWebview class of the same name from another package is
        // used in the next step.
        com.soldelin.core.webview.CoreWebview webview = com.soldelin.core.webview.CoreWebview.Instance();
        step("core.webview: SetListener, OpenPageWithCloseButton, page finished, CloseWebview");
        webview.SetListener("DialogWebviewListener");
        webview.OpenPageWithCloseButton("https://example.org/dialog", 10, 20, 300, 400, 0, 0, 120, 48,
                0f, 0f, 0f, 1f, 1f, 1f, 1f, 1f, "Close", true, null);
        WebView page = webview.WebView;
        // Robolectric's WebView never finishes loading by itself, so the finish event is sent by
        // hand with the URL it last loaded.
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
        java.util.List<String> messages = UnityMessages.all();
        // Advancing the shared cursor here keeps the next call from printing the same messages
        // again.
        for (; printed < messages.size(); printed++) {
            System.out.println("  " + messages.get(printed));
        }
    }
}
