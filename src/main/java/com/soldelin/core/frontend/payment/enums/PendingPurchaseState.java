package com.soldelin.core.frontend.payment.enums;

/**
 * Enum for Pending Purchase States
 */
public enum PendingPurchaseState {
    /** not a pending purchase */
    NOT_A_PENDING_PURCHASE,
    /** pending purchase before receipt sent to wallet */
    BEFORE_SENT_TO_WALLET,
    /** pending purchase after receipt send to wallet */
    AFTER_SENT_TO_WALLET
}
