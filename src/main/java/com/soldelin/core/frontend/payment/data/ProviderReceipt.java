/*
 * Holds a provider receipt. Only TransactionId and Token carry @PaymentJsonField. Signature,
 * PurchaseState, DeveloperPayload and PlainData are plain fields without that mark, though
 * toString prints all six.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public class ProviderReceipt implements IJsonConvertable
{
	@PaymentJsonField
	public String TransactionId;

	@PaymentJsonField
	public String Token;

	public String Signature;

	public int PurchaseState;

	public String DeveloperPayload;

	public String PlainData;

	@Override
	public String toString()
	{
		return  "ProviderReceipt{" +
				"TransactionId='" + TransactionId + '\'' +
				", Token='" + Token + '\'' +
				", Signature='" + Signature + '\'' +
				", PurchaseState=" + PurchaseState +
				", DeveloperPayload='" + DeveloperPayload + '\'' +
				", PlainData=" + PlainData +
				'}';
	}
}
