/*
 * A minimal contract for a provider-side product that exposes only its id.
 */
package com.soldelin.core.frontend.payment.data;

public interface IProviderProducts
{
	String getProductId();
}
