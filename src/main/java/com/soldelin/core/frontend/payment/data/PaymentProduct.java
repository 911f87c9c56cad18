/*
 * Describes a purchasable product by identifier, localized title, description and price fields,
 * all marked @PaymentJsonField for JSON conversion.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public  class PaymentProduct implements IJsonConvertable
{
    @PaymentJsonField
	public String ProductIdentifier;

    @PaymentJsonField
	public String LocalizedTitle;

    @PaymentJsonField
	public String Description;

    /**
     * Defaults to 0 when the product is built with only an id or with no arguments.
     */
    @PaymentJsonField
	public int PriceInCents;

    @PaymentJsonField
	public String LocalizedPrice;

    @PaymentJsonField
	public String CurrencyCode;

	/**
	 * Sets only the identifier; every other field stays null or 0 until it is filled in.
	 */
	public PaymentProduct(String productId)
    {
        ProductIdentifier = productId;
    }

    public PaymentProduct()
    {

    }

	@Override
	public String toString()
	{
		return "PaymentProduct {" +
				"ProductIdentifier='" + ProductIdentifier + '\'' +
				", LocalizedTitle='" + LocalizedTitle + '\'' +
				", Description='" + Description + '\'' +
				", PriceInCents=" + PriceInCents +
				", LocalizedPrice='" + LocalizedPrice + '\'' +
				", CurrencyCode='" + CurrencyCode + '\'' +
				'}';
	}
}
