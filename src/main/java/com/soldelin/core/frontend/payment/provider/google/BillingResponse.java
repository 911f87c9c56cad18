/*
 * Integer result codes of the in-app billing service; GoogleServiceConnection treats OK as success
 * and hands any other code on.
 */
package com.soldelin.core.frontend.payment.provider.google;

public @interface BillingResponse
{
	int SERVICE_DISCONNECTED = -1;
	int FEATURE_NOT_SUPPORTED = -2;
	int OK = 0;
	int USER_CANCELED = 1;
	int SERVICE_UNAVAILABLE = 2;
	int BILLING_UNAVAILABLE = 3;
	int ITEM_UNAVAILABLE = 4;
	int DEVELOPER_ERROR = 5;
	int ERROR = 6;
	int ITEM_ALREADY_OWNED = 7;
	int ITEM_NOT_OWNED = 8;
}
