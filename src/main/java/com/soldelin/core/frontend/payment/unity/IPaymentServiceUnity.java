package com.soldelin.core.frontend.payment.unity;

/**
 * Interface for the frontend IPaymentService in order to make the public methods available to Unity.
 */
public interface IPaymentServiceUnity {

	public void connect(String json);

	public void disconnect();

	public boolean isConnected();

	public void setConfiguration(String json);

	public void requestProducts(String productList);

	public void purchase(String purchaseJson);

	public void completePurchase(String purchaseJson);

	public void requestPendingPurchases(boolean autoResolvePendingPurchases);

	public void continuePendingPurchases();

	public String createPaymentSessionTrackingId();
}
