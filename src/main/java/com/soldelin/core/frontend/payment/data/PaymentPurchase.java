/*
 * Gathers what is known about one purchase: the product, the payment session, the provider
 * receipt, a signature, bonus and tracking values, and feature types. Fields marked
 * @PaymentJsonField form its JSON shape. PendingState carries no such mark and is set to
 * NOT_A_PENDING_PURCHASE by both constructors.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.enums.PendingPurchaseState;
import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;
import com.soldelin.core.frontend.payment.log.PayLog;

public class PaymentPurchase implements IJsonConvertable
{
	private static final String TAG =  PaymentPurchase.class.getSimpleName();

	@PaymentJsonField
	public String Signature;

	@PaymentJsonField
	public boolean OneTimeBonusApplicable;

	@PaymentJsonField
	public int MarketBonusPercental;

	@PaymentJsonField
	public int MarketBonusAbsolute;

	@PaymentJsonField
	public String Locale;

	@PaymentJsonField
	public String CrmTrackingId;

	@PaymentJsonField
	public String DeveloperPayload;

	@PaymentJsonField
	public ProviderReceipt ProviderReceipt;

	@PaymentJsonField
	public PaymentSession Session;

	@PaymentJsonField
	public PaymentProduct Product;

	@PaymentJsonField
	public String FeatureMainType;

	@PaymentJsonField
	public String FeatureSubType;

	public PendingPurchaseState PendingState;

	/**
	 * Creates Session, ProviderReceipt and Product up front, so their nested fields can be written
	 * at once without null checks.
	 */
	public PaymentPurchase()
	{
		PendingState = PendingPurchaseState.NOT_A_PENDING_PURCHASE;
		Session = new PaymentSession();
		ProviderReceipt = new ProviderReceipt();
		Product = new PaymentProduct();
		PayLog.v(TAG, "initialized empty purchase");
	}

	/**
	 * Unlike the empty constructor, this one leaves Session and ProviderReceipt null, so callers
	 * must assign them before using nested fields.
	 */
	public PaymentPurchase(PaymentProduct product)
	{
		PendingState = PendingPurchaseState.NOT_A_PENDING_PURCHASE;
		// Logs before assigning and calls product.toString(), so a null product throws
		// NullPointerException here.
		PayLog.v(TAG, "initialized purchase with product " + product.toString());
		Product = product;
	}

	@Override
	public String toString()
	{
		return "PaymentPurchase{\n" +
				"Product=" + Product + ",\n" +
				"DeveloperPayload='" + DeveloperPayload + '\'' + ",\n" +
				"CrmTrackingId='" + CrmTrackingId + '\'' + ",\n" +
				"OneTimeBonusApplicable=" + OneTimeBonusApplicable + ",\n" +
				"MarketBonusPercental=" + MarketBonusPercental + ",\n" +
				"MarketBonusAbsolute=" + MarketBonusAbsolute + ",\n" +
				"Locale='" + Locale + '\'' + ",\n" +
				"ProviderReceipt=" + ProviderReceipt + ",\n" +
				"Session=" + Session + ",\n" +
				"Signature=" + Signature + ",\n" +
				"FeatureMainType=" + FeatureMainType + ",\n" +
				"FeatureSubType=" + FeatureSubType +
				'}';
	}
}
