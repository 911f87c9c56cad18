/*
 * Abstract base for payment providers that keeps the host activity and the callback receiver for
 * subclasses; it implements none of the IPaymentProvider methods itself.
 */
package com.soldelin.core.frontend.payment.provider;

import android.app.Activity;

public abstract class ProviderBase implements IPaymentProvider
{
    // ---------------------- VARIABLES
    protected Activity mMainActivity;
    protected IPaymentProviderCallbacks mCallbacks;

    // ------------------ METHODS

    /**
     * Simple Constructor for Provider base
     */
    public ProviderBase(Activity p_MainActivity, IPaymentProviderCallbacks p_Callbacks)
    {
        mCallbacks = p_Callbacks;
        mMainActivity = p_MainActivity;
    }
}
