/*
 * Update-session body for the 31 session API whose only field is a status string.
 */
package com.soldelin.core.frontend.payment.sessionapi.payload.threeone;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiUpdateSessionPayload;

public class PaymentSessionApi31UpdateSessionPayload implements IPaymentSessionApiUpdateSessionPayload {
    @PaymentJsonField
    public String status;

    /**
     * Sets status to the fixed value cancel for any purchase passed in.
     */
    public PaymentSessionApi31UpdateSessionPayload(PaymentPurchase purchase) {
        this.status = "cancel";
    }
}
