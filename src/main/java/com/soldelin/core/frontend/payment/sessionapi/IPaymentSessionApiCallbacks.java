/*
 * Receives the outcome of each PaymentSessionApi request: one success method per request kind,
 * plus onSessionApiError, which carries an error code, a readable message and the affected
 * purchase.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;

public interface IPaymentSessionApiCallbacks
{
    void onSessionCreated(PaymentPurchase purchase);

    void onSessionUpdatedWithCancel(PaymentPurchase purchase);

    void onProviderReceiptSent(PaymentPurchase purchase);

    void onSessionForPurchaseReceived(PaymentPurchase purchase);

    void onSessionApiError(ErrorCodes errorCode, String errorMessage, PaymentPurchase purchase);
}
