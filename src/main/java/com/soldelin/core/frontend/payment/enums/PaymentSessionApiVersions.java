/*
 * Lists the payment session API versions that PaymentSessionApiRequestDataFactory switches on.
 */
package com.soldelin.core.frontend.payment.enums;

public enum PaymentSessionApiVersions {
    THREE_POINT_ONE,
    FOUR
}
