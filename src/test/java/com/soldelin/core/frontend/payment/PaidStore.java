package com.soldelin.core.frontend.payment;

import android.content.Context;

import com.android.vending.billing.StoreService;

/** The store's user pays in the buy dialog: for tests alone. */
public class PaidStore extends StoreService {
    public PaidStore(Context context) {
        super(context);
    }

    @Override
    protected boolean paysInBuyDialog() {
        return true;
    }
}
