package com.soldelin.testing;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Android gives a broadcast that names its component to that component alone. Robolectric also
 * gives it to receivers registered in code whose filter matches, so those are taken away here. The
 * manifest's receiver, which Robolectric registers first, when the application starts, stays.
 */
public final class Broadcasts {
    private Broadcasts() {
    }

    public static void onlyToNamedComponents(Class<?> receiverType) {
        boolean manifestReceiver = true;
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiverType.isInstance(registered.broadcastReceiver)) {
                if (!manifestReceiver) {
                    registered.context.unregisterReceiver(registered.broadcastReceiver);
                }
                manifestReceiver = false;
            }
        }
    }
}
