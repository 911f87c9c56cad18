/*
 * Receives the broadcast fired for a local notification, rebuilds its parameters from the intent
 * and hands them to CoreNotificationBuilder for display. The main activity class is cached from
 * the intent's target package before display.
 */
package com.soldelin.core.frontend.notifications.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.CoreNotificationBuilder;
import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.NotificationParserLocal;

import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_ENUM_NAME;
import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_TAG;

/**
 * Defines whom will be notified when local notifications are meant to be displayed.
 */
public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        CoreLogger.Verbose(LOGGER_ENUM_NAME, LOGGER_TAG, "LocalNotificationBroadcastReceiver");

        // The intent must be explicit, because getComponent returns null for an implicit intent.
        String packageName = intent.getComponent().getPackageName();
        CoreNotificationBuilder.cacheMainActivityClass(context, packageName);

        // Reads the bundle that NotificationParserLocal.populateIntent nested under INTENT_EXTRA.
        Bundle extras = intent.getBundleExtra(NotificationParserLocal.INTENT_EXTRA);
        NotificationParameters notificationParameters = NotificationParserLocal.parse(extras);
        CoreNotificationBuilder.displayNotification(context, notificationParameters);
    }
}
