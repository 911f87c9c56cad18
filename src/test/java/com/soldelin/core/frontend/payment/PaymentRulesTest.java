/*
 * Robolectric tests of the payment layer's rules. They cover billing response codes mapped to
 * ErrorCodes, reading a response code from a Bundle, JSON round trips of purchases and configs,
 * wallet errors, payload choice by Session API version, provider connection state and the result
 * receiver closing. Provider and session callbacks add their error codes to one synchronized list,
 * and sessionsReceived counts sessions handed back. One test starts WalletServer to answer wallet
 * requests. Another replaces the API's network request object by reflection with one that gives
 * canned replies.
 */
package com.soldelin.core.frontend.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.soldelin.core.frontend.payment.activities.ActivityResultReceiver;
import com.soldelin.core.frontend.payment.activities.PaymentActivityProxy;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProductList;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.enums.PaymentSessionApiVersions;
import com.soldelin.core.frontend.payment.json.PaymentJsonConverter;
import com.soldelin.core.frontend.payment.network.CorporateSystemsNetworkRequest;
import com.soldelin.core.frontend.payment.network.ICorporateSystemsNetworkRequestCallback;
import com.soldelin.core.frontend.payment.provider.IPaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.google.GoogleServiceConnection;
import com.soldelin.core.frontend.payment.provider.google.ProviderGoogle;
import com.soldelin.core.frontend.payment.sessionapi.IPaymentSessionApiCallbacks;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApiRequestDataFactory;
import com.soldelin.core.frontend.payment.sessionapi.payload.fourzero.PaymentSessionApi40CreateSessionPayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.threeone.PaymentSessionApi31CreateSessionPayload;
import com.soldelin.testing.Await;
import com.soldelin.testing.Statics;
import com.soldelin.unity.androidactivityinterfaces.AndroidActivityInterfacesUnityPlayerActivity;

import example.payments.wallet.WalletServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * Synchronized because wallet callbacks may add to it from request threads while the test
     * thread reads it.
     */
    private final List<ErrorCodes> errors = Collections.synchronizedList(new ArrayList<ErrorCodes>());
    /**
     * Raised only by onSessionForPurchaseReceived, so it stays 0 when no session answer can be
     * read.
     */
    private int sessionsReceived;

    @Test
    public void billingResponseCodesMapToPaymentErrors() {
        Activity activity = Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup().get();
        ProviderGoogle provider = new ProviderGoogle(activity, new ProviderCallbacks());
        // Each code passes through the provider's mapping, and ProviderCallbacks records the
        // resulting ErrorCodes in call order. Code 42, not among the others, maps to
        // PaymentUnknownError.
        for (int code : new int[] {1, 2, 3, 4, 5, 6, 8, 42}) {
            provider.handleGoogleResponseErrorCodes(code);
        }
        // 1, the user cancelling, with no purchase in progress is an unknown error.
        assertEquals(Arrays.asList(ErrorCodes.PaymentUnknownError, ErrorCodes.PaymentStoreNotReachableError,
                ErrorCodes.PaymentProviderApiError, ErrorCodes.PaymentProviderItemUnavailable,
                ErrorCodes.PaymentProviderDeveloperError, ErrorCodes.PaymentProviderGeneralError,
                ErrorCodes.PaymentProviderItemNotOwned, ErrorCodes.PaymentUnknownError), errors);

        // Built with null because only getResponseCodeFromBundle is exercised.
        GoogleServiceConnection connection = new GoogleServiceConnection(null);
        Bundle answer = new Bundle();
        // A missing RESPONSE_CODE reads as 0.
        assertEquals(0, connection.getResponseCodeFromBundle(answer));
        answer.putLong("RESPONSE_CODE", 7L);
        // A Long value is narrowed to int, so 7L gives 7.
        assertEquals(7, connection.getResponseCodeFromBundle(answer));
        // A String under the same key replaces the Long and makes the call throw a
        // RuntimeException whose message names java.lang.String.
        answer.putString("RESPONSE_CODE", "7");
        try {
            connection.getResponseCodeFromBundle(answer);
            // AssertionError is not a RuntimeException, so it escapes the catch and fails the test
            // when nothing was thrown.
            throw new AssertionError("no exception");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("java.lang.String"));
        }
    }

    @Test
    public void jsonConversionRoundTrips() throws Exception {
        PaymentPurchase purchase = new PaymentPurchase();
        purchase.Product.ProductIdentifier = "gems";
        purchase.Product.PriceInCents = 199;
        // Session id 7 and its token must survive the round trip and also appear in the developer
        // payload checked below.
        purchase.Session = new PaymentSession(7, "token");
        purchase.ProviderReceipt.TransactionId = "GPA.1";
        purchase.OneTimeBonusApplicable = true;
        PaymentPurchase back = PaymentJsonConverter.CreateFromJson(PaymentPurchase.class,
                PaymentJsonConverter.ConvertToJson(purchase).toString());
        assertEquals(Arrays.<Object>asList("gems", 199, 7, "token", "GPA.1", true), Arrays.<Object>asList(
                back.Product.ProductIdentifier, back.Product.PriceInCents, back.Session.SessionId,
                back.Session.Token, back.ProviderReceipt.TransactionId, back.OneTimeBonusApplicable));
        // The developer payload is compact JSON with sessionId first and token second.
        assertEquals("{\"sessionId\":7,\"token\":\"token\"}", purchase.Session.GetDeveloperPayload());

        PaymentConfig config = new PaymentConfig(PaymentEnvironment.PRODUCTION, 1, "g", "w", "m", "ua");
        JSONObject json = PaymentJsonConverter.ConvertToJson(config);
        // The environment is written as its number, so PRODUCTION appears as 2 and reads back as
        // the enum.
        assertEquals(2, json.getInt("Environment"));
        assertEquals(PaymentEnvironment.PRODUCTION, PaymentJsonConverter.CreateFromJson(PaymentConfig.class, json.toString()).Environment);
        // A list of plain strings is left out of the JSON; a broken text gives no object.
        assertEquals(0, PaymentJsonConverter.ConvertToJson(new PaymentProductList()).getJSONArray("ProductList").length());
        // Text that cannot be parsed gives null instead of an exception.
        assertEquals(null, PaymentJsonConverter.CreateFromJson(PaymentConfig.class, "{broken"));
    }

    @Test
    public void walletErrorsReachTheCallbacks() throws Exception {
        // Gives the wallet requests a server to answer them. Session 999999 is unknown to it, so
        // each request below ends in an error callback.
        WalletServer.start();
        PaymentSessionApi api = new PaymentSessionApi(new SessionCallbacks());
        PaymentPurchase unknown = new PaymentPurchase();
        unknown.Session = new PaymentSession(999999, "token");

        // The first error is asserted straight after the call, before any waiting.
        api.getSession(unknown);
        assertEquals(Collections.singletonList(ErrorCodes.PaymentWalletGetSessionError), errors);

        // Three more requests follow after the switch to STAGING, each expected to fail against
        // the unknown session.
        api.setEnvironment(PaymentEnvironment.STAGING);
        api.getSession(unknown);
        // The receipt's developerPayload is itself JSON text, escaped inside the outer JSON,
        // naming the same unknown session.
        unknown.ProviderReceipt.PlainData = "{\"developerPayload\":\"{\\\"sessionId\\\":999999,\\\"token\\\":\\\"token\\\"}\"}";
        // ProviderGoogle gets nulls because only getSendReceiptPayload is used here.
        api.sendProviderReceipt(unknown, "google-play", new ProviderGoogle(null, null).getSendReceiptPayload(unknown));
        api.updateSessionFromCancel(unknown);
        // Blocks until four errors are recorded, one from the first call and three from these.
        Await.until(() -> errors.size() == 4);
        // The requests run on threads of their own: their answers come in any order.
        assertEquals(sorted(Arrays.asList(ErrorCodes.PaymentWalletGetSessionError, ErrorCodes.PaymentWalletGetSessionError,
                ErrorCodes.PaymentWalletReceiptValidationError, ErrorCodes.PaymentWalletUpdateSessionError)), sorted(errors));
    }

    @Test
    public void walletAnswersThatCannotBeReadAreOnlyErrors() throws Exception {
        PaymentSessionApi api = new PaymentSessionApi(new SessionCallbacks());
        // The private field is reached by reflection and must match its name in PaymentSessionApi.
        // Its replacement answers synchronously with canned bodies.
        Field network = PaymentSessionApi.class.getDeclaredField("mCorporateSystemsNetworkRequest");
        network.setAccessible(true);
        network.set(api, new CorporateSystemsNetworkRequest("https://staging.payments.example") {
            @Override
            public void RequestSession(JSONObject postData, HashMap<String, String> header,
                    ICorporateSystemsNetworkRequestCallback callback) {
                // An HTML body cannot be read as the created session's JSON.
                callback.execute("<html>\n");
            }

            @Override
            public void GetSession(HashMap<String, String> header, PaymentPurchase purchase,
                    ICorporateSystemsNetworkRequestCallback callback) {
                // An empty JSON object carries no session to read.
                callback.execute("{}\n");
            }
        });
        PaymentPurchase purchase = new PaymentPurchase();
        purchase.Session = new PaymentSession(1, "token");

        api.createSession(new PaymentConfig(PaymentEnvironment.STAGING, 1, "g", "w", "m", "ua"), purchase, "t", "google-play");
        api.getSession(purchase);
        // Each unreadable answer gives exactly one PaymentJsonConvertingError, in call order, and
        // neither reaches onSessionForPurchaseReceived.
        assertEquals(Arrays.asList(ErrorCodes.PaymentJsonConvertingError, ErrorCodes.PaymentJsonConvertingError), errors);
        assertEquals(0, sessionsReceived);
    }

    @Test
    public void theProviderIsConnectedFromBillingSupportUntilDisconnect() {
        Activity activity = Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup().get();
        ProviderGoogle provider = new ProviderGoogle(activity, new ProviderCallbacks());
        provider.connect();
        // A billing-support response of 0 after connect is what makes isConnected true. disconnect
        // then makes it false.
        provider.ifBillingIsSupportedResponse(0);
        assertTrue(provider.isConnected());
        provider.disconnect();
        assertFalse(provider.isConnected());
    }

    @Test
    public void theRequestDataFactoryPicksThePayloadOfItsVersion() throws Exception {
        PaymentConfig config = new PaymentConfig(PaymentEnvironment.STAGING, 1, "g", "w", "m", "ua");
        PaymentPurchase purchase = new PaymentPurchase();
        // Each factory is fixed to one Session API version when it is built.
        PaymentSessionApiRequestDataFactory threeOne = new PaymentSessionApiRequestDataFactory(PaymentSessionApiVersions.THREE_POINT_ONE);
        PaymentSessionApiRequestDataFactory four = new PaymentSessionApiRequestDataFactory(PaymentSessionApiVersions.FOUR);

        // The version decides the create-session payload class: 3.1 gives the 3.1 payload and 4
        // gives the 4.0 payload.
        assertTrue(threeOne.getCreateSessionPayload(config, purchase, "t", "p") instanceof PaymentSessionApi31CreateSessionPayload);
        assertTrue(four.getCreateSessionPayload(config, purchase, "t", "p") instanceof PaymentSessionApi40CreateSessionPayload);
        // The same version sets the API-VERSION header, "3.1.0" or "4.0.0".
        assertEquals("3.1.0", threeOne.getCorporateSystemsCallHeaders(true).get("API-VERSION"));
        assertEquals("4.0.0", four.getCorporateSystemsCallHeaders(true).get("API-VERSION"));
    }

    @Test
    public void theReceiverClosesWhenNoPurchaseRuns() {
        // With the proxy's static instance cleared, no purchase is in progress, so the receiver
        // activity is already finishing after setup.
        Statics.reset(PaymentActivityProxy.class, "mInstance");
        assertTrue(Robolectric.buildActivity(ActivityResultReceiver.class).setup().get().isFinishing());
    }

    /**
     * Sorts a copy so the shared list keeps its order. Enum values sort in declaration order.
     */
    private static List<ErrorCodes> sorted(List<ErrorCodes> codes) {
        List<ErrorCodes> copy = new ArrayList<>(codes);
        Collections.sort(copy);
        return copy;
    }

    /**
     * Records only provider errors, and every other callback is left empty.
     */
    private class ProviderCallbacks implements IPaymentProviderCallbacks {
        public void onPaymentProviderError(ErrorCodes code, String message, PaymentPurchase purchase) { errors.add(code); }
        public void onProductsRequestedSuccessfully(PaymentProductList products) { }
        public void onPendingPurchasesRequestFailed(PaymentError error) { }
        public void onProductPurchasedSuccessfully(PaymentPurchase purchase) { }
        public void onPurchaseCompleted(PaymentPurchase purchase) { }
        public void onPurchaseCancelledByUser(PaymentPurchase purchase) { }
        public void onConnected() { }
        public void onDisconnected() { }
        public void onPendingPurchasesRequestedSuccessfully(List<PaymentPurchase> pendings) { }
    }

    /**
     * Records session errors and counts the sessions received for a purchase.
     */
    private class SessionCallbacks implements IPaymentSessionApiCallbacks {
        public void onSessionApiError(ErrorCodes code, String message, PaymentPurchase purchase) { errors.add(code); }
        public void onSessionCreated(PaymentPurchase purchase) { }
        public void onSessionUpdatedWithCancel(PaymentPurchase purchase) { }
        public void onProviderReceiptSent(PaymentPurchase purchase) { }
        public void onSessionForPurchaseReceived(PaymentPurchase purchase) { sessionsReceived++; }
    }
}
