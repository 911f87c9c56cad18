/*
 * Purchase states as plain constants, without integer codes or a lookup map.
 */
package com.soldelin.core.frontend.payment.enums;

public enum PaymentPurchaseState {
    NO_PURCHASE_PRESENT,
    RESOLVING_PENDINGS,
    PURCHASING,
    PURCHASED,
    RECEIPT_SENT,
    WAITING_FOR_GAME_BACKEND,
    FINISHED
}
