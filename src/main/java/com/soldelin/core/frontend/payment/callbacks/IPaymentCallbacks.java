/*
 * The interface through which the payment layer reports outcomes: connection and disconnection,
 * configuration failure, product queries, purchase progress through submission, completion,
 * failure or cancellation, and pending-purchase queries. Success paths carry data objects such as
 * PaymentProductList and PaymentPurchase. Failures carry a PaymentError, or a PaymentPurchaseError
 * that pairs the error with its purchase.
 */
package com.soldelin.core.frontend.payment.callbacks;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProductList;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentPurchaseError;

import java.util.List;

public interface IPaymentCallbacks
{
	void onConnected();

	void onSetConfigurationFailed(PaymentError error);

	void onProductRequestSuccess(PaymentProductList productList);

	void onProductRequestFailed(PaymentError error);

	void onPurchaseSubmittedToWallet(PaymentPurchase purchase);

	void onPurchaseCompleted(PaymentPurchase purchase);

	void onPurchaseFailed(PaymentPurchaseError purchaseError);

	void onPurchaseCancelled(PaymentPurchase purchase);

	void onReceivedPendingPurchasesSuccess(List<PaymentPurchase> pendingPurchaseList);

	void onReceivedPendingPurchasesFailed(PaymentError error);

	void onDisconnected(PaymentError error);
}
