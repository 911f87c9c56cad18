/*
 * Receives the outcomes of provider work: connection changes, product and pending-purchase
 * queries, and the stages of a purchase.
 */
package com.soldelin.core.frontend.payment.provider;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProductList;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;

import java.util.List;

/**
 * You need to handle the Connect/Disconnect Delegates, to check the current Service state of your Provider.
 *
 */
public interface IPaymentProviderCallbacks
{
	void onProductsRequestedSuccessfully(PaymentProductList p_AvailableProducts);
	/**
	 * A pending-purchase request reports either through this failure or through
	 * onPendingPurchasesRequestedSuccessfully with the purchases found.
	 */
	void onPendingPurchasesRequestFailed(PaymentError p_Error);
	void onProductPurchasedSuccessfully(PaymentPurchase p_Purchase);
	void onPurchaseCompleted(PaymentPurchase p_Purchase);
	void onPurchaseCancelledByUser(PaymentPurchase p_Purchase);
	/**
	 * Errors arrive as an ErrorCodes value plus a message, together with the purchase they belong
	 * to.
	 */
	void onPaymentProviderError(ErrorCodes p_ErrorCode, String p_ErrorMessage, PaymentPurchase p_FailedPurchase);
	void onConnected();
	void onDisconnected();
	void onPendingPurchasesRequestedSuccessfully(List<PaymentPurchase> p_PendingPurchases);
}
