/*
 * Declares the calls the game drives payments with: connecting with a PaymentConfig or swapping
 * it, requesting products by id, purchasing and completing purchases, requesting pending purchases
 * with or without auto-resolving them, and creating a session tracking id.
 */
package com.soldelin.core.frontend.payment;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

/**
 * The payment API that the game calls. Results come back through IPaymentCallbacks.
 */
public interface IPaymentService
{
	void connect(PaymentConfig config);

	void disconnect();

	boolean isConnected();

	void setConfiguration(PaymentConfig configuration);

	void requestProducts(List<String> productsIds);

	void purchase(PaymentPurchase purchase);

	void completePurchase(PaymentPurchase purchase);

	void requestPendingPurchases(boolean autoResolvePendingPurchases);

	void continuePendingPurchases();

	String createPaymentSessionTrackingId();
}
