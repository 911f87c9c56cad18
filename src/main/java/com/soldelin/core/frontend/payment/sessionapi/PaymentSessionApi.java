/*
 * Wraps four payment-session requests (create, cancel update, send provider receipt and get
 * status) around one CorporateSystemsNetworkRequest, and reports every outcome through the
 * IPaymentSessionApiCallbacks given at construction. setEnvironment must run first: it picks the
 * production or staging base URL and creates the request object. While that object is null, each
 * request method reports an error callback instead of sending. Each method builds form-encoded
 * headers and hands the request to the network object with an anonymous callback, which may change
 * the shared PaymentPurchase before forwarding it. createSession stores the returned session on
 * the purchase, and the other three methods read purchase.Session.Token for their TOKEN header, so
 * a session must exist before they are called.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.enums.PendingPurchaseState;
import com.soldelin.core.frontend.payment.json.PaymentJsonConverter;
import com.soldelin.core.frontend.payment.log.PayLog;
import com.soldelin.core.frontend.payment.network.CorporateSystemsNetworkRequest;
import com.soldelin.core.frontend.payment.network.ICorporateSystemsNetworkRequestCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state of its own; data moves between calls only through the PaymentPurchase
 * passed into each method.
 */
public class PaymentSessionApi
{
    private final String TAG = PaymentSessionApi.class.getSimpleName();

    /**
     * Sent as the API-VERSION header by the create, receipt and get calls; updateSessionFromCancel
     * does not send it.
     */
    private static final String API_VERSION = "4.1.0";
    private final String STAGING_URL = "https://staging.payments.example";
    private final String PRODUCTION_URL = "https://www.payments.example";

    /**
     * Null until setEnvironment runs, and replaced by a new instance on every later setEnvironment
     * call.
     */
    private CorporateSystemsNetworkRequest mCorporateSystemsNetworkRequest;
    /**
     * Receives every success and error report, and each report passes back the same purchase
     * object that the request was made for.
     */
    private final IPaymentSessionApiCallbacks mCallbacks;

    /**
     * Does not create the network request object, so setEnvironment must follow before any request
     * method can send.
     */
    public PaymentSessionApi(IPaymentSessionApiCallbacks callbacks)
    {
        mCallbacks = callbacks;
    }

    public void setEnvironment(PaymentEnvironment environment)
    {
        PayLog.v(TAG, "setting payment environment to " + environment);
        // Any environment other than PRODUCTION, including null, selects the staging URL.
        String environmentUrl = environment == PaymentEnvironment.PRODUCTION ? PRODUCTION_URL : STAGING_URL;
        mCorporateSystemsNetworkRequest = new CorporateSystemsNetworkRequest(environmentUrl);
    }

    /**
     * Sends the session-creation request. On success it replaces purchase.Session with the id,
     * status and token from the response and calls onSessionCreated. On failure it calls
     * onSessionApiError and leaves purchase.Session as it was.
     */
    public void createSession(PaymentConfig config,
                              final PaymentPurchase purchase,
                              String paymentSessionTrackingId,
                              String providerDescriptor)
    {
        PayLog.v(TAG, "create session");

        // There is no TOKEN header here, because the token is only obtained from this call's
        // response.
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("API-VERSION", API_VERSION);

        // The payload is built and logged before the environment check, so a null config, purchase
        // or purchase.Product throws NullPointerException even when no request would be sent.
        final JSONObject payload = PaymentJsonConverter.ConvertToJson(
                new PaymentSessionCreateSessionPayload(config, purchase, paymentSessionTrackingId, providerDescriptor)
        );
        PayLog.v(TAG, "created payload for creating session " + payload.toString());

        // A missing environment is reported directly on the caller's thread, with the
        // create-session error code.
        if (mCorporateSystemsNetworkRequest == null)
        {
            mCallbacks.onSessionApiError(
                    ErrorCodes.PaymentWalletCreateSessionError,
                    "network request instance null; did you set the environment before?",
                    purchase);
        }
        else
        {
            mCorporateSystemsNetworkRequest.RequestSession(
                    payload,
                    headers,
                    new ICorporateSystemsNetworkRequestCallback()
                    {
                        @Override
                        public void execute(String response)
                        {
                            // A null result from the converter counts as a parse failure and is
                            // reported as PaymentJsonConvertingError, and onSessionCreated is not
                            // called.
                            PaymentSessionCreateSessionResponsePayload responsePayload =
                                    PaymentJsonConverter.CreateFromJson(PaymentSessionCreateSessionResponsePayload.class, response);
                            if (responsePayload == null)
                            {
                                mCallbacks.onSessionApiError(
                                        ErrorCodes.PaymentJsonConvertingError,
                                        "failed to parse create session response",
                                        purchase);
                                return;
                            }
                            // Only status, token and sessionId are kept from the reply, and the
                            // later update, receipt and get calls read Session.Token from here.
                            purchase.Session = responsePayload.getSession();
                            mCallbacks.onSessionCreated(purchase);
                        }

                        @Override
                        public void onUnexpectedResponseCode(int responseCode, String responseMessage)
                        {
                            // Unexpected HTTP codes and I/O failures share
                            // PaymentWalletCreateSessionError, so only the message text tells them
                            // apart. For example, code 500 with message "Server Error" gives
                            // "session creation failed with http response code 500 message: Server
                            // Error".
                            mCallbacks.onSessionApiError(
                                    ErrorCodes.PaymentWalletCreateSessionError,
                                    "session creation failed with http response code " + responseCode
                                            + " message: " + responseMessage,
                                    purchase);
                        }

                        @Override
                        public void onIoException(String errorMessage)
                        {
                            mCallbacks.onSessionApiError(
                                    ErrorCodes.PaymentWalletCreateSessionError,
                                    "session creation failed with io exception and message: " + errorMessage,
                                    purchase);
                        }
                    }
            );
        }
    }

    /**
     * Marks the session as cancelled on the backend. On success it only calls
     * onSessionUpdatedWithCancel: the response body is ignored and purchase is not changed.
     */
    public void updateSessionFromCancel(final PaymentPurchase purchase)
    {
        PayLog.v(TAG, "update session");

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // purchase.Session must already be set, normally by createSession. It is dereferenced
        // before the environment check, so a missing session throws NullPointerException instead
        // of reaching onSessionApiError.
        headers.put("TOKEN", purchase.Session.Token);

        // The body always carries status cancel, whatever purchase holds.
        final JSONObject payload = PaymentJsonConverter.ConvertToJson(
                new PaymentSessionUpdateSessionPayload(purchase)
        );
        PayLog.v(TAG, "created payload for updating session " + payload.toString());

        if (mCorporateSystemsNetworkRequest == null)
        {
            mCallbacks.onSessionApiError(
                    ErrorCodes.PaymentWalletUpdateSessionError,
                    "network request instance null; did you set the environment before?",
                    purchase);
        }
        else
        {
            // Unlike RequestSession, CancelSession is also handed the purchase itself.
            mCorporateSystemsNetworkRequest.CancelSession(
                    payload,
                    headers,
                    purchase,
                    new ICorporateSystemsNetworkRequestCallback()
                    {
                        @Override
                        public void execute(String response)
                        {
                            mCallbacks.onSessionUpdatedWithCancel(purchase);
                        }

                        @Override
                        public void onUnexpectedResponseCode(int responseCode, String responseMessage)
                        {
                            // Both failure kinds map to PaymentWalletUpdateSessionError and differ
                            // only in their message.
                            mCallbacks.onSessionApiError(
                                    ErrorCodes.PaymentWalletUpdateSessionError,
                                    "updating session failed with http response code " + responseCode
                                            + " message: " + responseMessage,
                                    purchase);
                        }

                        @Override
                        public void onIoException(String errorMessage)
                        {
                            mCallbacks.onSessionApiError(
                                    ErrorCodes.PaymentWalletUpdateSessionError,
                                    "updating creation failed with io exception and message: " + errorMessage,
                                    purchase);
                        }
                    });
        }
    }

    /**
     * Forwards providerResponse unchanged as the request body, with the session token as the TOKEN
     * header, and passes providerDescriptor to SendReceipt. Success calls onProviderReceiptSent
     * without parsing the reply.
     */
    public void sendProviderReceipt(final PaymentPurchase purchase, String providerDescriptor, JSONObject providerResponse)
    {
        // purchase.toString() is called here, so a null purchase throws before any callback runs.
        PayLog.v(TAG, "prepare sending of provider receipt for provider "
                + providerDescriptor
                + " and purchase "
                + purchase.toString()
                + " payload is "
                + providerResponse);

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("API-VERSION", API_VERSION);
        // As in updateSessionFromCancel, purchase.Session must be non-null before this line.
        headers.put("TOKEN", purchase.Session.Token);

        if (mCorporateSystemsNetworkRequest == null)
        {
            PayLog.v(TAG, "corporate systems network request null" );

            mCallbacks.onSessionApiError(
                    ErrorCodes.PaymentWalletReceiptValidationError,
                    "network request instance null; did you set the environment before?",
                    purchase);
        }
        else
        {
            mCorporateSystemsNetworkRequest.SendReceipt(
                    providerResponse,
                    headers,
                    providerDescriptor,
                    new ICorporateSystemsNetworkRequestCallback()
                    {
                        @Override
                        public void execute(String response)
                        {
                            // The reply body is only logged, so any body delivered to execute
                            // counts as a sent receipt.
                            PayLog.d(TAG, "provider receipt send response: " + response);
                            mCallbacks.onProviderReceiptSent(purchase);
                        }

                        @Override
                        public void onUnexpectedResponseCode(int responseCode, String responseMessage)
                        {
                            PayLog.v(TAG, "unexpected response on sending provider receipt");

                            // All three failure paths of this method share
                            // PaymentWalletReceiptValidationError, and only the message says which
                            // one occurred.
                            mCallbacks.onSessionApiError(
                                    ErrorCodes.PaymentWalletReceiptValidationError,
                                    "sending provider receipt failed with response code " + responseCode
                                            + " message: " + responseMessage, purchase);
                        }

                        @Override
                        public void onIoException(String errorMessage)
                        {
                            mCallbacks.onSessionApiError(
                                    ErrorCodes.PaymentWalletReceiptValidationError,
                                    "sending provider receipt failed with io exception and message: " + errorMessage,
                                    purchase);
                        }
                    });
        }
    }

    /**
     * Fetches the session's current status and records it in purchase.PendingState before calling
     * onSessionForPurchaseReceived. purchase.Session itself is not updated from the reply.
     */
    public void getSession(final PaymentPurchase purchase)
    {
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("API-VERSION", API_VERSION);
        headers.put("TOKEN", purchase.Session.Token);

        if (mCorporateSystemsNetworkRequest == null)
        {
            mCallbacks.onSessionApiError(
                    ErrorCodes.PaymentWalletGetSessionError,
                    "network request instance null; did you set the environment before?",
                    purchase
            );
        }
        else
        {
            // No body is built for this call; only the headers, the purchase and the callback are
            // passed.
            mCorporateSystemsNetworkRequest.GetSession(headers,
                                                       purchase,
                                                       new ICorporateSystemsNetworkRequestCallback()
                                                       {
                                                           @Override
                                                           public void execute(String response)
                                                           {
                                                               PayLog.v(TAG, "get session response " + response);

                                                               try
                                                               {
                                                                   // A body that is not a JSON object, or that has no
                                                                   // status key, throws JSONException. That ends in
                                                                   // PaymentJsonConvertingError, and
                                                                   // onSessionForPurchaseReceived is not called.
                                                                   JSONObject responseObject = new JSONObject(response);
                                                                   String sessionStatus = responseObject.getString("status");

                                                                   // "done" maps to AFTER_SENT_TO_WALLET, while "open"
                                                                   // and "cancel" map to BEFORE_SENT_TO_WALLET.
                                                                   // Matching is exact and case-sensitive, so "DONE"
                                                                   // matches nothing; any unmatched status leaves
                                                                   // PendingState as it was and still reports success
                                                                   // below.
                                                                   if (sessionStatus.equals("done"))
                                                                   {
                                                                       purchase.PendingState = PendingPurchaseState.AFTER_SENT_TO_WALLET;
                                                                   }
                                                                   else if (sessionStatus.equals("open"))
                                                                   {
                                                                       purchase.PendingState = PendingPurchaseState.BEFORE_SENT_TO_WALLET;
                                                                   }
                                                                   else if (sessionStatus.equals("cancel"))
                                                                   {
                                                                       PayLog.v(TAG, "cancel tracked, will be treated as before sent to wallet");
                                                                       // A cancelled session is handled the same as an open
                                                                       // one.
                                                                       purchase.PendingState = PendingPurchaseState.BEFORE_SENT_TO_WALLET;
                                                                   }
                                                               }
                                                               catch (JSONException e)
                                                               {
                                                                   mCallbacks.onSessionApiError(
                                                                           ErrorCodes.PaymentJsonConvertingError,
                                                                           "failed to parse get session response",
                                                                           purchase
                                                                   );
                                                                   return;
                                                               }

                                                               // Reached whenever parsing succeeded, whichever
                                                               // branch ran or if none did.
                                                               mCallbacks.onSessionForPurchaseReceived(purchase);
                                                           }

                                                           @Override
                                                           public void onUnexpectedResponseCode(int responseCode, String responseMessage)
                                                           {
                                                               // HTTP and I/O failures both map to
                                                               // PaymentWalletGetSessionError.
                                                               mCallbacks.onSessionApiError(
                                                                       ErrorCodes.PaymentWalletGetSessionError,
                                                                       "failed to get session with response code " + responseCode
                                                                               + " message: " + responseMessage,
                                                                       purchase);
                                                           }

                                                           @Override
                                                           public void onIoException(String errorMessage)
                                                           {
                                                               mCallbacks.onSessionApiError(
                                                                       ErrorCodes.PaymentWalletGetSessionError,
                                                                       "failed to get session with io exception and message: " + errorMessage,
                                                                       purchase
                                                               );
                                                           }
                                                       }
            );
        }
    }
}
