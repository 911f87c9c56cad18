/*
 * Builds version-specific payloads and headers for payment session API calls from one version
 * chosen at construction. Each payload method switches on that version. Create-session payloads
 * and response parsing have separate 3.1 and 4.0 classes, while send-receipt and update-session
 * use the 3.1 classes for both versions. A version with no case makes the payload methods throw
 * NoPaymentSessionApiVersionSetException, while the header method just omits the version header.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.PaymentSessionApiVersions;
import com.soldelin.core.frontend.payment.json.PaymentJsonConverter;
import com.soldelin.core.frontend.payment.sessionapi.exceptions.NoPaymentSessionApiVersionSetException;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiCreateSessionPayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiCreateSessionResponse;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiSendReceiptPayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiUpdateSessionPayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.fourzero.PaymentSessionApi40CreateSessionPayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.fourzero.PaymentSessionApi40CreateSessionResponsePayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.threeone.PaymentSessionApi31CreateSessionPayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.threeone.PaymentSessionApi31CreateSessionResponsePayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.threeone.PaymentSessionApi31SendReceiptPayload;
import com.soldelin.core.frontend.payment.sessionapi.payload.threeone.PaymentSessionApi31UpdateSessionPayload;

import java.util.HashMap;

public class PaymentSessionApiRequestDataFactory {

    /**
     * Fixed for the factory's lifetime and read by every switch. A null value makes a switch throw
     * NullPointerException instead of reaching its default branch.
     */
    private PaymentSessionApiVersions mApiVersion;

    public PaymentSessionApiRequestDataFactory(PaymentSessionApiVersions apiVersion) {
        mApiVersion = apiVersion;
    }

    public IPaymentSessionApiCreateSessionPayload getCreateSessionPayload(
            PaymentConfig paymentConfig,
            PaymentPurchase purchase,
            String paymentSessionTrackingId,
            String providerName) throws NoPaymentSessionApiVersionSetException {
        IPaymentSessionApiCreateSessionPayload createSessionPayload;

        switch (mApiVersion){
            case THREE_POINT_ONE:
                // Both versions' create-session payloads take the same four arguments, so callers
                // need not know which version is active.
                createSessionPayload = new PaymentSessionApi31CreateSessionPayload(paymentConfig, purchase, paymentSessionTrackingId, providerName);
                break;

            case FOUR:
                createSessionPayload = new PaymentSessionApi40CreateSessionPayload(paymentConfig, purchase, paymentSessionTrackingId, providerName);
                break;

            // Reached only by a constant with no case above; both current constants are handled.
            default:
                throw new NoPaymentSessionApiVersionSetException();
        }

        return createSessionPayload;
    }

    public IPaymentSessionApiCreateSessionResponse getCreateSessionResponsePayload(String responseData) throws
            NoPaymentSessionApiVersionSetException {
        IPaymentSessionApiCreateSessionResponse paymentSessionApiCreateSessionResponse;
        switch (mApiVersion){

            case THREE_POINT_ONE:
                // Deserializes the raw response text into the response class for the factory's
                // version via PaymentJsonConverter.
                paymentSessionApiCreateSessionResponse = PaymentJsonConverter.CreateFromJson(
                        PaymentSessionApi31CreateSessionResponsePayload.class, responseData);
                break;
            case FOUR:
                paymentSessionApiCreateSessionResponse =  PaymentJsonConverter.CreateFromJson(
                        PaymentSessionApi40CreateSessionResponsePayload.class, responseData);
                break;

            default:
                throw new NoPaymentSessionApiVersionSetException();
        }

        return paymentSessionApiCreateSessionResponse;
    }

    public IPaymentSessionApiSendReceiptPayload getSendReceiptPayload(PaymentPurchase paymentPurchase) throws
            NoPaymentSessionApiVersionSetException {
        IPaymentSessionApiSendReceiptPayload sendReceiptPayload;
        switch (mApiVersion){

            // Both versions share the 3.1 receipt payload, so giving 4.0 its own receipt format
            // needs a separate case here.
            case THREE_POINT_ONE:
            case FOUR:
                sendReceiptPayload = new PaymentSessionApi31SendReceiptPayload(paymentPurchase);
                break;

            default:
                throw new NoPaymentSessionApiVersionSetException();
        }

        return sendReceiptPayload;
    }

    public IPaymentSessionApiUpdateSessionPayload getUpdateSessionPayload(PaymentPurchase paymentPurchase) throws
            NoPaymentSessionApiVersionSetException {

        IPaymentSessionApiUpdateSessionPayload updateSessionPayload;
        switch (mApiVersion){

            // Like send-receipt, update-session uses the 3.1 payload for both versions.
            case THREE_POINT_ONE:
            case FOUR:
                updateSessionPayload = new PaymentSessionApi31UpdateSessionPayload(paymentPurchase);
                break;

            default:
                throw new NoPaymentSessionApiVersionSetException();
        }

        return updateSessionPayload;
    }

    /**
     * Content-Type is always form-encoded, and API-VERSION is added only on request. For example,
     * FOUR with true gives two headers, Content-Type and API-VERSION 4.0.0, while false gives only
     * Content-Type.
     */
    public HashMap<String, String> getCorporateSystemsCallHeaders(boolean addApiVersionHeader) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        if(addApiVersionHeader){
            switch (mApiVersion){
                case THREE_POINT_ONE:
                    headers.put("API-VERSION","3.1.0");
                    break;
                case FOUR:
                    headers.put("API-VERSION","4.0.0");
                    break;
                // A version with no case here just leaves out API-VERSION instead of throwing like
                // the payload methods.
                default:
                    break;
            }
        }

        return headers;
    }
}
