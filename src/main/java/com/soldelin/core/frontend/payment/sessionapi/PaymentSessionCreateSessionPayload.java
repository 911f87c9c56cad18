/*
 * Collects the values sent to create a payment session, copied from the PaymentConfig, the
 * PaymentPurchase and its Product, a tracking id and the provider descriptor.
 * PaymentSessionApi.createSession converts an instance with PaymentJsonConverter.ConvertToJson and
 * sends the result as the request body. Every public field carries the PaymentJsonField annotation
 * that the converter is given. The constructor copies values as they are, without defaults or
 * checks, so null strings in the sources stay null here.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public class PaymentSessionCreateSessionPayload implements IJsonConvertable
{
    @PaymentJsonField
    public String game;

    @PaymentJsonField
    public String market;

    @PaymentJsonField
    public String worldId;

    @PaymentJsonField
    public int playerId;

    /**
     * Taken from the providerDescriptor argument, not from the purchase.
     */
    @PaymentJsonField
    public String provider;

    @PaymentJsonField
    public String productId;

    /**
     * Integer taken unchanged from purchase.Product.PriceInCents, with no conversion or rounding
     * here.
     */
    @PaymentJsonField
    public int price;

    @PaymentJsonField
    public String currency;

    @PaymentJsonField
    public int marketBonusPercental;

    @PaymentJsonField
    public int marketBonusAbsolute;

    @PaymentJsonField
    public boolean oneTimeBonusApplicable;

    /**
     * The only assignment that needs this., because the constructor parameter has the same name
     * and would otherwise shadow the field.
     */
    @PaymentJsonField
    public String paymentSessionTrackingId;

    /**
     * Holds purchase.DeveloperPayload, not the JSON body that is built from this object.
     */
    @PaymentJsonField
    public String payload;

    @PaymentJsonField
    public String signature;

    @PaymentJsonField
    public String userAgent;

    @PaymentJsonField
    public String crmTargetId;

    @PaymentJsonField
    public String locale;

    @PaymentJsonField
    public String marketReferrer;

    @PaymentJsonField
    public String featureMainType;

    @PaymentJsonField
    public String featureSubType;

    /**
     * config, purchase and purchase.Product are all dereferenced, so each must be non-null or a
     * NullPointerException is thrown; createSession builds this object before it checks the
     * environment.
     */
    public PaymentSessionCreateSessionPayload(PaymentConfig config, PaymentPurchase purchase, String paymentSessionTrackingId, String providerDescriptor)
    {
        game = config.GameName;
        market = config.Market;
        worldId = config.WorldId;
        playerId = config.PlayerId;
        productId = purchase.Product.ProductIdentifier;
        provider = providerDescriptor;
        marketBonusPercental = purchase.MarketBonusPercental;
        marketBonusAbsolute = purchase.MarketBonusAbsolute;
        // The two market bonus values and this flag are copied straight from the purchase, with
        // nothing computed from them here.
        oneTimeBonusApplicable = purchase.OneTimeBonusApplicable;
        crmTargetId = purchase.CrmTrackingId;
        currency = purchase.Product.CurrencyCode;
        this.paymentSessionTrackingId = paymentSessionTrackingId;
        signature = purchase.Signature;
        userAgent = config.UserAgent;
        price = purchase.Product.PriceInCents;
        payload = purchase.DeveloperPayload;
        locale = purchase.Locale;
        marketReferrer = config.MarketReferrer;
        featureMainType = purchase.FeatureMainType;
        featureSubType = purchase.FeatureSubType;
    }

    /**
     * Prints all twenty fields, including signature and payload, for debugging output.
     */
    @Override
    public String toString()
    {
        return "PaymentSessionCreateSessionPayload{" +
                "game='" + game + '\'' +
                ", market='" + market + '\'' +
                ", playerId=" + playerId +
                ", worldId='" + worldId + '\'' +
                ", provider='" + provider + '\'' +
                ", productId='" + productId + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", marketReferrer='" + marketReferrer + '\'' +
                ", marketBonusPercental=" + marketBonusPercental +
                ", marketBonusAbsolute=" + marketBonusAbsolute +
                ", oneTimeBonusApplicable=" + oneTimeBonusApplicable +
                ", paymentSessionTrackingId='" + paymentSessionTrackingId + '\'' +
                ", payload='" + payload + '\'' +
                ", signature='" + signature + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", crmTargetId='" + crmTargetId + '\'' +
                ", locale=" + locale + '\'' +
                ", featureMainType=" + featureMainType + '\'' +
                ", featureSubType=" + featureSubType +
                '}';
    }
}
