/*
 * Factory whose every call builds a new ProviderGoogle for the given activity and callbacks, so
 * each caller gets a separate instance.
 */
package com.soldelin.core.frontend.payment.provider;

import android.app.Activity;

import com.soldelin.core.frontend.payment.provider.google.ProviderGoogle;

public class ProviderFactory implements IProviderFactory
{

    @Override
    public IPaymentProvider GetPaymentProviderInstance(Activity p_MainActivity, IPaymentProviderCallbacks p_Callbacks)
    {
        return new ProviderGoogle(p_MainActivity, p_Callbacks);
    }
}
