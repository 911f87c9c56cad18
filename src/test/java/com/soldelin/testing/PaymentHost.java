package com.soldelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreService;
import com.soldelin.core.frontend.payment.activities.ActivityResultReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Android's part in a payment: the billing service's binding, the receiver activity, the buy dialog. */
public final class PaymentHost {
    private PaymentHost() {
    }

    /** The store answers the billing service's bind intent. */
    public static void bindStore(StoreService store) {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** Starts the receiver activity that the purchase asked for; it opens the store's buy dialog. */
    public static Activity openBuyDialog(Activity main) {
        // Other activities that were started, such as an earlier buy dialog, are passed over.
        ComponentName receiverActivity = new ComponentName(main, ActivityResultReceiver.class);
        Intent receiverIntent = Await.until(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && receiverActivity.equals(started.getComponent()) ? started : null;
        });
        Activity receiver = Robolectric.buildActivity(ActivityResultReceiver.class, receiverIntent).setup().get();
        Await.until(() -> shadowOf(receiver).getLastIntentSenderRequest());
        return receiver;
    }

    /** Opens the buy dialog and gives the receiver the store user's answer. */
    public static void answerBuyDialog(Activity main, StoreService store) {
        Activity receiver = openBuyDialog(main);
        Instrumentation.ActivityResult answer = store.answerBuyDialog();
        shadowOf(receiver).callOnActivityResult(shadowOf(receiver).getLastIntentSenderRequest().requestCode,
                answer.getResultCode(), answer.getResultData());
    }
}
