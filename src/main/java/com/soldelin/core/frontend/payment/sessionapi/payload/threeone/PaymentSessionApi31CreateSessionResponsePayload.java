/*
 * Holds the reply to a 31 create-session request as public fields tagged with PaymentJsonField. It
 * covers echoed request data, server values such as sessionId, status, token, ref and message, and
 * timestamps kept as strings. Through the create-session response interface it offers getSession,
 * which yields the same PaymentSession type as the 40 reply. Code holding the interface therefore
 * gets one result type from either version.
 */
package com.soldelin.core.frontend.payment.sessionapi.payload.threeone;

import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiCreateSessionResponse;

import org.json.JSONObject;

public class PaymentSessionApi31CreateSessionResponsePayload implements IPaymentSessionApiCreateSessionResponse {
    @PaymentJsonField
    public int amount;

    @PaymentJsonField
    public String country;

    @PaymentJsonField
    public String created;

    @PaymentJsonField
    public String currency;

    @PaymentJsonField
    public String game;

    @PaymentJsonField
    public String ipAddress;

    @PaymentJsonField
    public String market;

    @PaymentJsonField
    public String message;

    /**
     * Unlike in the 40 reply, payload is held as an org.json JSONObject rather than a String.
     */
    @PaymentJsonField
    public JSONObject payload;

    @PaymentJsonField
    public String paymentSessionTrackingId;

    @PaymentJsonField
    public int player;

    /**
     * The int product sits beside the string productId, and both are kept as received.
     */
    @PaymentJsonField
    public int product;

    @PaymentJsonField
    public String productId;

    @PaymentJsonField
    public String provider;

    @PaymentJsonField
    public String ref;

    @PaymentJsonField
    public int sessionId;

    @PaymentJsonField
    public String signature;

    @PaymentJsonField
    public String status;

    @PaymentJsonField
    public String targetId;

    @PaymentJsonField
    public String token;

    @PaymentJsonField
    public String updated;

    @PaymentJsonField
    public String world;

    /**
     * Copies only status (as State), token and sessionId into a new PaymentSession on each call.
     * Amount, message and the remaining fields stay on this object.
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
     * Lists every field in declaration order except payload, which is left out of the text.
     */
    @Override
    public String toString() {
        return "PaymentSessionApi31CreateSessionResponsePayload{" +
                "amount=" + amount +
                ", country='" + country + '\'' +
                ", created='" + created + '\'' +
                ", currency='" + currency + '\'' +
                ", game='" + game + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", market='" + market + '\'' +
                ", message='" + message + '\'' +
                ", paymentSessionTrackingId='" + paymentSessionTrackingId + '\'' +
                ", player=" + player +
                ", product=" + product +
                ", productId='" + productId + '\'' +
                ", provider='" + provider + '\'' +
                ", ref='" + ref + '\'' +
                ", sessionId=" + sessionId +
                ", signature='" + signature + '\'' +
                ", status='" + status + '\'' +
                ", targetId='" + targetId + '\'' +
                ", token='" + token + '\'' +
                ", updated='" + updated + '\'' +
                ", world='" + world + '\'' +
                '}';
    }
}
