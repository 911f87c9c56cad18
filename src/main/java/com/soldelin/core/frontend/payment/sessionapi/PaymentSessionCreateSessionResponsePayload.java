/*
 * Holds the parsed reply to the create-session request, which PaymentSessionApi.createSession
 * fills through PaymentJsonConverter.CreateFromJson. It then calls getSession to turn the reply
 * into the PaymentSession stored on the purchase. Only status, token and sessionId survive that
 * step, while the other fields stay on this object and appear only in toString.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public class PaymentSessionCreateSessionResponsePayload implements IJsonConvertable
{
    /**
     * Read as an int and copied to PaymentSession.SessionId.
     */
    @PaymentJsonField
    public int sessionId;

    @PaymentJsonField
    public String status;

    @PaymentJsonField
    public String game;

    @PaymentJsonField
    public String market;

    @PaymentJsonField
    public int playerId;

    @PaymentJsonField
    public String provider;

    @PaymentJsonField
    public int premiumAmount;

    @PaymentJsonField
    public String country;

    @PaymentJsonField
    public String productId;

    @PaymentJsonField
    public int price;

    @PaymentJsonField
    public String currency;

    @PaymentJsonField
    public String payload;

    @PaymentJsonField
    public String ipAddress;

    @PaymentJsonField
    public String marketReferrer;

    @PaymentJsonField
    public String paymentSessionTrackingId;

    @PaymentJsonField
    public String crmTargetId;

    @PaymentJsonField
    public String locale;

    @PaymentJsonField
    public String created;

    @PaymentJsonField
    public String updated;

    /**
     * Copied to PaymentSession.Token, which the update, receipt and get calls later send as their
     * TOKEN header.
     */
    @PaymentJsonField
    public String token;

    /**
     * Builds a new PaymentSession on each call, mapping status to State, token to Token and
     * sessionId to SessionId; none of the other fields are copied.
     */
    public PaymentSession getSession()
    {
        PaymentSession session = new PaymentSession();
        session.State = this.status;
        session.Token = this.token;
        session.SessionId = this.sessionId;

        return session;
    }

    @Override
    public String toString()
    {
        return "PaymentSessionCreateSessionResponsePayload{" +
                "sessionId=" + sessionId +
                ", status='" + status + '\'' +
                ", game='" + game + '\'' +
                ", market='" + market + '\'' +
                ", playerId=" + playerId +
                ", provider='" + provider + '\'' +
                ", premiumAmount=" + premiumAmount +
                ", country='" + country + '\'' +
                ", productId='" + productId + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", payload='" + payload + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", marketReferrer='" + marketReferrer + '\'' +
                ", paymentSessionTrackingId='" + paymentSessionTrackingId + '\'' +
                ", crmTargetId='" + crmTargetId + '\'' +
                ", locale='" + locale + '\'' +
                ", created='" + created + '\'' +
                ", updated='" + updated + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
