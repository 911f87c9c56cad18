/*
 * Request body for creating a payment session with the 31 session API, filled in one constructor
 * call from a PaymentConfig, a PaymentPurchase, a tracking id and a provider name. It covers a
 * smaller set than the 40 body and uses other names for shared data: player for the player id,
 * bonusFix for the absolute market bonus and targetId for the CRM tracking id. It has no
 * signature, developer payload, locale or market referrer field.
 */
package com.soldelin.core.frontend.payment.sessionapi.payload.threeone;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiCreateSessionPayload;

public class PaymentSessionApi31CreateSessionPayload implements IPaymentSessionApiCreateSessionPayload {
    @PaymentJsonField
    public String game;

    @PaymentJsonField
    public String market;

    @PaymentJsonField
    public int player;

    @PaymentJsonField
    public String world;

    @PaymentJsonField
    public String provider;

    @PaymentJsonField
    public String productId;

    @PaymentJsonField
    public int amount;

    @PaymentJsonField
    public String currency;

    @PaymentJsonField
    public String userAgent;

    @PaymentJsonField
    public int bonusPercental;

    @PaymentJsonField
    public int bonusFix;

    @PaymentJsonField
    public boolean oneTimeBonusApplicable;

    @PaymentJsonField
    public String paymentSessionTrackingId;

    @PaymentJsonField
    public String targetId;

    /**
     * Dereferences config, purchase and purchase.Product, so any of them being null throws
     * NullPointerException. Fields that are not assigned keep the Java defaults: null for strings
     * and 0 for the int amount.
     */
    public PaymentSessionApi31CreateSessionPayload(PaymentConfig config, PaymentPurchase purchase, String paymentSessionTrackingId, String providerName) {
        // market, world and amount are left unset for this API version
        this.game = config.GameName;

        this.player = config.PlayerId;

        this.productId = purchase.Product.ProductIdentifier;

        this.provider = providerName;

        // Both bonus values are copied from the purchase's market bonus fields, with
        // MarketBonusAbsolute becoming bonusFix.
        this.bonusPercental = purchase.MarketBonusPercental;
        this.bonusFix = purchase.MarketBonusAbsolute;
        this.oneTimeBonusApplicable = purchase.OneTimeBonusApplicable;
        this.targetId = purchase.CrmTrackingId;
        this.userAgent = config.UserAgent;

        this.currency = purchase.Product.CurrencyCode;
        this.paymentSessionTrackingId = paymentSessionTrackingId;
    }

    @Override
    public String toString() {
        // Prints all fourteen fields in declaration order, so the unassigned market, world and
        // amount show as null, null and 0.
        return "PaymentSessionApi31CreateSessionPayload{" +
                "game='" + game + '\'' +
                ", market='" + market + '\'' +
                ", player=" + player +
                ", world='" + world + '\'' +
                ", provider='" + provider + '\'' +
                ", productId='" + productId + '\'' +
                ", amount=" + amount +
                ", currency='" + currency + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", bonusPercental=" + bonusPercental +
                ", bonusFix=" + bonusFix +
                ", oneTimeBonusApplicable=" + oneTimeBonusApplicable +
                ", paymentSessionTrackingId='" + paymentSessionTrackingId + '\'' +
                ", targetId='" + targetId + '\'' +
                '}';
    }
}
