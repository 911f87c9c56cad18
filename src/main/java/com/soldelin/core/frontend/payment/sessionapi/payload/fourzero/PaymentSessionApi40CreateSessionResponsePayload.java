/*
 * Holds the reply to a 40 create-session request as public fields tagged with PaymentJsonField. It
 * mirrors most of the request and adds server-side values such as sessionId, status, token,
 * premiumAmount, country, ipAddress and timestamps. The response interface exposes only
 * getSession, which reduces the reply to the PaymentSession shape shared with the 31 reply.
 */
package com.soldelin.core.frontend.payment.sessionapi.payload.fourzero;

import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiCreateSessionResponse;

public class PaymentSessionApi40CreateSessionResponsePayload implements IPaymentSessionApiCreateSessionResponse {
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

    /**
     * The created and updated timestamps are kept as the raw strings received, and nothing here
     * parses them.
     */
    @PaymentJsonField
    public String created;

    @PaymentJsonField
    public String updated;

    @PaymentJsonField
    public String token;

    /**
     * Builds a fresh PaymentSession on each call from status, token and sessionId alone, mapping
     * status to State. The other fields are read only by toString, so nothing else from the reply
     * reaches the PaymentSession.
     */
    @Override
    public PaymentSession getSession() {
        PaymentSession res = new PaymentSession();
        res.State = this.status;
        res.Token = this.token;
        res.SessionId = this.sessionId;
        return res;
    }

    /**
     * Lists all twenty fields in declaration order.
     */
    @Override
    public String toString() {
        return "PaymentSessionApi40CreateSessionResponsePayload{" +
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
