/*
 * A minimal contract for a provider-side purchase that exposes only a session id.
 */
package com.soldelin.core.frontend.payment.data;

public interface IProviderPurchase
{
	String getSessionId();
}
