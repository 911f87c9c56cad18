/*
 * Runs the payment bridge under Robolectric against a StoreService double. It feeds the bridge
 * JSON as Unity would and reads back the Payment_Unity_* messages Unity would receive. Each test
 * builds an app through startApp, and some call it again with the same store to mimic a process
 * restart. Replies are taken in order by next, which keeps a cursor into the recorded messages so
 * that each wait only matches messages after the last one taken. ownedPurchases asks the store
 * itself how many in-app purchases are still unconsumed, and so shows whether the bridge consumed
 * a purchase.
 */
package com.soldelin.core.frontend.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.StoreService;
import com.soldelin.core.frontend.payment.activities.PaymentActivityProxy;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.json.PaymentJsonConverter;
import com.soldelin.core.frontend.payment.log.PayLog;
import com.soldelin.core.frontend.payment.unity.PaymentServiceUnityBridge;
import com.soldelin.core.frontend.payment.unity.log.UnityLogger;
import com.soldelin.testing.PaymentHost;
import com.soldelin.testing.Statics;
import com.soldelin.testing.UnityMessages;
import com.soldelin.unity.androidactivityinterfaces.AndroidActivityInterfacesUnityPlayerActivity;

import example.payments.wallet.WalletServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** The payment jobs as Unity runs them: JSON in through the bridge, Payment_Unity_* messages out. */
@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {
    /**
     * A valid configuration. The tests make bad ones by replacing the text of one field, so every
     * other field stays valid.
     */
    private static final String CONFIG = "{\"Environment\":1,\"PlayerId\":42,\"GameName\":\"game\",\"WorldId\":\"w1\","
            + "\"Market\":\"de\",\"UserAgent\":\"unity\"}";
    /**
     * Purchase request that names only a product id; payUnheardThenRestart replaces "gems" with
     * another id.
     */
    private static final String GEMS = "{\"Product\":{\"ProductIdentifier\":\"gems\"}}";

    private Activity activity;
    private StoreService store;
    private PaymentServiceUnityBridge bridge;
    /**
     * Index just past the last message consumed by next. It starts at 0 in each test because JUnit
     * makes a new instance for every test method.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        WalletServer.start();
        // The default store is a plain StoreService; tests that need another store call startApp
        // again, which also rebuilds the activity and the bridge.
        startApp(new StoreService(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void connectChecksTheConfigurationThenConnects() throws Exception {
        // Blanking the market makes connect stop at the configuration check, so it reports error
        // 10 and leaves the bridge disconnected.
        bridge.connect(CONFIG.replace("\"de\"", "\"\""));
        JSONObject error = new JSONObject(next("Payment_Unity_OnSetConfigurationFailed"));
        assertEquals(10, error.getInt("ErrorCode"));
        assertEquals("market empty or null", error.getString("Message"));
        assertFalse(bridge.isConnected());

        connect();
        assertTrue(bridge.isConnected());
        // Disconnection is confirmed by the OnDisconnected message before the state is checked.
        bridge.disconnect();
        next("Payment_Unity_OnDisconnected");
        assertFalse(bridge.isConnected());
    }

    @Test
    public void eachConfigurationCheckNamesItsField() throws Exception {
        // Each row holds the valid text, its bad replacement and the message the check must
        // report.
        String[][] cases = {
                {"\"PlayerId\":42", "\"PlayerId\":-1", "player id invalid"},
                {"\"GameName\":\"game\"", "\"GameName\":\"\"", "game name empty or null"},
                {"\"WorldId\":\"w1\"", "\"WorldId\":\"\"", "world empty or null"},
                {"\"UserAgent\":\"unity\"", "\"UserAgent\":\"\"", "user agent empty or null"},
                {"\"Environment\":1", "\"Environment\":0", "The Environment is None (was not set)"}};
        for (String[] bad : cases) {
            // Each case starts again from CONFIG, so exactly one field is bad per call.
            bridge.setConfiguration(CONFIG.replace(bad[0], bad[1]));
            assertEquals(bad[2], new JSONObject(next("Payment_Unity_OnSetConfigurationFailed")).getString("Message"));
        }
        bridge.setConfiguration(CONFIG);
        // After a valid configuration, the tracking id is GameName, Market and PlayerId joined by
        // dashes, then an underscore and ten digits, e.g. "game-de-42_" followed by ten digits.
        assertTrue(bridge.createPaymentSessionTrackingId().matches("game-de-42_\\d{10}"));
    }

    @Test
    public void productsComeWithTheirPriceInCents() throws Exception {
        connect();
        bridge.requestProducts("{\"ProductIds\":[\"gems\",\"coins\"]}");
        // ProductList follows the order of the requested ids: gems at index 0, coins at index 1.
        JSONArray products = new JSONObject(next("Payment_Unity_OnProductRequestSuccess")).getJSONArray("ProductList");

        JSONObject gems = products.getJSONObject(0);
        assertEquals("gems", gems.getString("ProductIdentifier"));
        assertEquals("Gems", gems.getString("LocalizedTitle"));
        assertEquals("A bag of gems", gems.getString("Description"));
        // startApp stocks gems at 1990000 and coins at 990000, so the store's amount is in
        // millionths: 1990000 becomes 199 cents and "1.99 EUR", and 990000 becomes 99.
        assertEquals(199, gems.getInt("PriceInCents"));
        assertEquals("1.99 EUR", gems.getString("LocalizedPrice"));
        assertEquals("EUR", gems.getString("CurrencyCode"));
        assertEquals(99, products.getJSONObject(1).getInt("PriceInCents"));

        // A single unknown id fails the whole request.
        bridge.requestProducts("{\"ProductIds\":[\"gems\",\"unknown\"]}");
        next("Payment_Unity_OnProductRequestFailed");
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAndASecondOneMeanwhileFails() throws Exception {
        connect();
        requestGems();
        bridge.purchase(GEMS);
        // The first buy dialog is still open, so the second purchase fails at once with error 30.
        bridge.purchase(GEMS);
        assertEquals(30, new JSONObject(next("Payment_Unity_OnPurchaseFailed")).getJSONObject("Error").getInt("ErrorCode"));

        // The plain StoreService answer ends as a cancellation, and nothing stays owned.
        PaymentHost.answerBuyDialog(activity, store);
        JSONObject cancelled = new JSONObject(next("Payment_Unity_OnPurchaseCancelled"));
        assertTrue(cancelled.getJSONObject("Session").getInt("SessionId") > 0);
        assertEquals(0, ownedPurchases());
    }

    @Test
    public void aPaidPurchaseIsSubmittedToTheWalletThenCompleted() throws Exception {
        // PaidStore lets the buy dialog end in a payment.
        startApp(new PaidStore(RuntimeEnvironment.getApplication()));
        connect();
        requestGems();
        bridge.purchase(GEMS);
        PaymentHost.answerBuyDialog(activity, store);
        String submitted = next("Payment_Unity_OnPurchaseSubmittedToWallet");
        assertTrue(new JSONObject(submitted).getJSONObject("ProviderReceipt").getString("TransactionId").startsWith("GPA."));
        // After submission to the wallet the purchase is still owned; only completePurchase
        // consumes it.
        assertEquals(1, ownedPurchases());

        // Another transaction id completes nothing.
        JSONObject other = new JSONObject(submitted);
        other.getJSONObject("ProviderReceipt").put("TransactionId", "GPA.other");
        // If the altered receipt also finished the purchase, next would return that message first
        // and the transaction id comparison below would fail.
        bridge.completePurchase(other.toString());
        bridge.completePurchase(submitted);
        JSONObject finished = new JSONObject(next("Payment_Unity_OnPurchaseFinished"));
        assertEquals(new JSONObject(submitted).getJSONObject("ProviderReceipt").getString("TransactionId"),
                finished.getJSONObject("ProviderReceipt").getString("TransactionId"));
        assertEquals(0, ownedPurchases());
    }

    @Test
    public void aPurchaseTheAppNeverHeardOfIsResolvedAfterARestart() throws Exception {
        // Leaves a paid, unconsumed gems purchase that the new app has never been told about.
        payUnheardThenRestart("gems");
        // With true, the pending purchase is submitted to the wallet, and completing it consumes
        // it.
        bridge.requestPendingPurchases(true);
        JSONObject submitted = new JSONObject(next("Payment_Unity_OnPurchaseSubmittedToWallet"));
        assertEquals("gems", submitted.getJSONObject("Product").getString("ProductIdentifier"));
        bridge.completePurchase(submitted.toString());
        next("Payment_Unity_OnPurchaseFinished");
        assertEquals(0, ownedPurchases());

        bridge.requestPendingPurchases(false);
        // With nothing pending, the reply has no PurchaseList key at all rather than an empty
        // list.
        assertFalse(new JSONObject(next("Payment_Unity_OnRequestPendingPurchaseSuccess")).has("PurchaseList"));
    }

    @Test
    public void aPendingPurchaseFoundAfterACompletedOneKeepsItsOwnProduct() throws Exception {
        // A coins purchase is left pending, then a gems purchase is made and completed in the new
        // app.
        payUnheardThenRestart("coins");
        requestGems();
        bridge.purchase(GEMS);
        PaymentHost.answerBuyDialog(activity, store);
        bridge.completePurchase(next("Payment_Unity_OnPurchaseSubmittedToWallet"));
        next("Payment_Unity_OnPurchaseFinished");

        bridge.requestPendingPurchases(true);
        JSONObject submitted = new JSONObject(next("Payment_Unity_OnPurchaseSubmittedToWallet"));
        // The later pending resolution must still report coins, not the product of the purchase
        // just finished.
        assertEquals("coins", submitted.getJSONObject("Product").getString("ProductIdentifier"));
    }

    @Test
    public void anOwnedPurchaseWithoutTheAppsPayloadIsLeftOutOfThePendings() throws Exception {
        startApp(new PaidStore(RuntimeEnvironment.getApplication()));
        // Bought outside the app, with an empty developer payload.
        store.getBuyIntent(3, activity.getPackageName(), "coins", "inapp", "");
        // The store answers its own dialog, so the purchase is owned before the app connects.
        store.answerBuyDialog();

        connect();
        bridge.requestPendingPurchases(false);
        // The purchase is not listed because its payload is empty.
        assertFalse(new JSONObject(next("Payment_Unity_OnRequestPendingPurchaseSuccess")).has("PurchaseList"));
    }

    @Test
    public void aReceiptTheWalletRefusesWhileResolvingPendingsIsConsumedNotFailed() throws Exception {
        payUnheardThenRestart("gems");
        bridge.requestPendingPurchases(false);
        // The first pending entry is used as the purchase the wallet answered.
        String pending = new JSONObject(next("Payment_Unity_OnRequestPendingPurchaseSuccess"))
                .getJSONArray("PurchaseList").getJSONObject(0).toString();
        // The wallet's answer to the pending's receipt, as the session API hands it on.
        Field service = PaymentServiceUnityBridge.class.getDeclaredField("_paymentService");
        // _paymentService is private, so setAccessible is needed before get.
        service.setAccessible(true);
        ((PaymentService) service.get(bridge)).onSessionApiError(ErrorCodes.PaymentWalletReceiptValidationError,
                "receipt refused", PaymentJsonConverter.CreateFromJson(PaymentPurchase.class, pending));
        // The refused receipt ends as a finished and consumed purchase.
        next("Payment_Unity_OnPurchaseFinished");
        assertEquals(0, ownedPurchases());
        // UnityMessages.all covers every message since the app started, not just those after seen,
        // so any earlier failure would also be caught.
        for (String line : UnityMessages.all()) {
            assertFalse(line, line.contains("Payment_Unity_OnPurchaseFailed"));
        }
        // The client's list still holds the pending: the service goes on with it.
        next("Payment_Unity_OnPurchaseSubmittedToWallet");
    }

    @Test
    public void aStoreThatCannotListProductsReportsAnError() throws Exception {
        // getSkuDetails answers only with response code 2 and no product data.
        startApp(new StoreService(RuntimeEnvironment.getApplication()) {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 2);  // the store's service is unavailable
                return answer;
            }
        });
        connect();
        bridge.requestProducts("{\"ProductIds\":[\"gems\"]}");
        // This failure arrives as OnPurchaseFailed with error 20, not as OnProductRequestFailed.
        JSONObject failed = new JSONObject(next("Payment_Unity_OnPurchaseFailed"));
        assertEquals(20, failed.getJSONObject("Error").getInt("ErrorCode"));
    }

    @Test
    public void payLogWritesToTheAndroidLogOrThroughUnity() {
        // startApp in setUp reset the logger, so this first line goes straight to the Android log
        // unchanged.
        PayLog.v("PayTest", "default");
        PayLog.SetLogger(new UnityLogger());
        PayLog.e("PayTest", "unity");

        assertEquals("default", ShadowLog.getLogsForTag("PayTest").get(0).msg);
        // Through UnityLogger the message gains the "[Payment.Logger.PaymentLogAndroidEnum] "
        // prefix, and e maps to Log.ERROR.
        assertEquals("[Payment.Logger.PaymentLogAndroidEnum] unity", ShadowLog.getLogsForTag("PayTest").get(1).msg);
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("PayTest").get(1).type);
    }

    /** A new app process: the activity starts, the store is bound, Unity makes its bridge. */
    private void startApp(StoreService newStore) {
        // Static state is cleared so that a restart within one test, or an earlier test, leaves no
        // proxy instance or logger behind.
        Statics.reset(PaymentActivityProxy.class, "mInstance");
        Statics.reset(PayLog.class, "_logger");
        activity = Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup().get();
        store = newStore;
        store.addProduct("gems", "Gems", "A bag of gems", 1990000, "EUR");
        store.addProduct("coins", "Coins", "A heap of coins", 990000, "EUR");
        // The store is bound before the bridge is created.
        PaymentHost.bindStore(store);
        bridge = new PaymentServiceUnityBridge();
        // "Pay" is the listener object that the Payment_Unity_* messages are addressed to.
        bridge.setListenerObject("Pay");
    }

    /** The store's user pays, but the app ends before it hears the answer; a new app connects. */
    private void payUnheardThenRestart(String productId) {
        startApp(new PaidStore(RuntimeEnvironment.getApplication()));
        connect();
        bridge.requestProducts("{\"ProductIds\":[\"" + productId + "\"]}");
        next("Payment_Unity_OnProductRequestSuccess");
        bridge.purchase(GEMS.replace("gems", productId));
        // Only the dialog is opened through the activity. The store then answers it directly, so
        // the app never hears the result.
        PaymentHost.openBuyDialog(activity);
        store.answerBuyDialog();
        // Reusing the same store keeps the owned purchase, while the activity, statics and bridge
        // are new.
        startApp(store);
        connect();
    }

    private void connect() {
        bridge.connect(CONFIG);
        // A connect that did not succeed leaves no OnConnectSuccess message for next to find.
        next("Payment_Unity_OnConnectSuccess");
    }

    private void requestGems() {
        bridge.requestProducts("{\"ProductIds\":[\"gems\"]}");
        next("Payment_Unity_OnProductRequestSuccess");
    }

    private int ownedPurchases() {
        // API version 3, in-app type, no continuation token; the size of INAPP_PURCHASE_DATA_LIST
        // is the number of owned purchases.
        return store.getPurchases(3, activity.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    /** The message of the next Unity call of this method. */
    private String next(String method) {
        // The search starts at seen. Moving seen past the found index makes a later call for the
        // same method skip this message and everything before it.
        int index = UnityMessages.await(method, seen);
        seen = index + 1;
        return UnityMessages.message(UnityMessages.all().get(index));
    }
}
