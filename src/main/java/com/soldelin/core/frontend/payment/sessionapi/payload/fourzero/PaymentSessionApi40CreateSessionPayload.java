/*
 * Request body for creating a payment session with the 40 session API. One constructor call fills
 * it from a PaymentConfig, a PaymentPurchase, a tracking id and a provider name. Every field is
 * public and tagged with PaymentJsonField. Because the class implements the create-session payload
 * interface, callers can hold it through that type alongside the 31 variant. Unlike the 31 body,
 * it also carries the signature, price, developer payload, locale and market referrer.
 */
package com.soldelin.core.frontend.payment.sessionapi.payload.fourzero;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiCreateSessionPayload;

public class PaymentSessionApi40CreateSessionPayload implements IPaymentSessionApiCreateSessionPayload {
    @PaymentJsonField
    public String game;

    @PaymentJsonField
    public String market;

    @PaymentJsonField
    public String worldId;

    @PaymentJsonField
    public int playerId;

    @PaymentJsonField
    public String productId;

    @PaymentJsonField
    public String provider;

    @PaymentJsonField
    public int marketBonusPercental;

    @PaymentJsonField
    public int marketBonusAbsolute;

    @PaymentJsonField
    public boolean oneTimeBonusApplicable;

    @PaymentJsonField
    public String crmTargetId;

    @PaymentJsonField
    public String currency;

    @PaymentJsonField
    public String paymentSessionTrackingId;

    @PaymentJsonField
    public String signature;

    @PaymentJsonField
    public String userAgent;

    @PaymentJsonField
    public int price;

    @PaymentJsonField
    public String payload;

    @PaymentJsonField
    public String locale;

    @PaymentJsonField
    public String marketReferrer;

    /**
     * Copies values straight across with no checks or conversions. A null config, purchase or
     * purchase.Product throws NullPointerException here, while null strings pass through as null
     * fields. Game, market, world, player, user agent and market referrer come from the config;
     * product, pricing, bonus and signature data come from the purchase.
     */
    public PaymentSessionApi40CreateSessionPayload(PaymentConfig config, PaymentPurchase purchase, String paymentSessionTrackingId, String providerName) {
        this.game = config.GameName;
        this.market = config.Market;
        this.worldId = config.WorldId;
        this.playerId = config.PlayerId;

        // Both productId and currency are read from purchase.Product, so the product must be set
        // before construction.
        this.productId = purchase.Product.ProductIdentifier;
        this.provider = providerName;

        // The bonus fields keep the purchase's names, but crmTargetId is filled from
        // CrmTrackingId.
        this.marketBonusPercental = purchase.MarketBonusPercental;
        this.marketBonusAbsolute = purchase.MarketBonusAbsolute;
        this.oneTimeBonusApplicable = purchase.OneTimeBonusApplicable;
        this.crmTargetId = purchase.CrmTrackingId;
        this.currency = purchase.Product.CurrencyCode;
        this.paymentSessionTrackingId = paymentSessionTrackingId;
        this.signature = purchase.Signature;
        this.userAgent = config.UserAgent;

        // The int is copied from PriceInCents with no scaling or rounding, so 499 stays 499 here.
        this.price = purchase.Product.PriceInCents;
        this.payload = purchase.DeveloperPayload;
        this.locale = purchase.Locale;
        this.marketReferrer = config.MarketReferrer;
    }

    /**
     * Lists all eighteen fields in a fixed order that differs from the declaration order.
     */
    @Override
    public String toString() {
        return "PaymentSessionApi40CreateSessionPayload{" +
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
                ", locale=" + locale +
                '}';
    }
}
