package com.soldelin.core.frontend.payment.unity;

/**
 * Interface for the frontend IPaymentService in order to make the public methods available to Unity.
 */
public interface IPaymentServiceUnity {

	/**
	 * The bridge parses this argument as PaymentPurchase JSON, not a bare product id.
	 * completePurchase does the same.
	 */
	public void connect(String json);

	public void disconnect();

	public boolean isConnected();

	public void setConfiguration(String json);

	public void requestProducts(String productList);

	public void purchase(String productId);

	public void completePurchase(String productId);

	public void requestPendingPurchases(boolean onlyAfterConnect);

	public void continuePendingPurchases();

	public String createPaymentSessionTrackingId();
}
