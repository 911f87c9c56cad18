/*
 * Helpers shared across the package: logger constants, a Context lookup that works without a
 * direct activity reference, a lookup of a package's launcher activity class, an overdue check for
 * scheduled notifications, and verbose dumps of bundles and maps.
 */
package com.soldelin.core.frontend.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotificationsUtils {

    // * ----------------------------------------------------------------
    // * Constants
    public static final String LOGGER_ENUM_NAME = "Com.Soldelin.Core.Frontend.Logger.NotificationsLogger";
    public static final String LOGGER_TAG = "Notifications_Native";

    // * ----------------------------------------------------------------
    // * Context

    public static Context context;

    /**
     * Prefers the explicitly assigned static context, otherwise the Unity activity's application
     * context. It returns null when neither exists, and callers such as CancelLocalNotification
     * use the result without checking.
     */
    public static Context GetUnityContext() {
        return ((context != null) ? context : ((UnityPlayer.currentActivity == null) ? null : UnityPlayer.currentActivity
                .getApplicationContext()));
    }

    /**
     * Queries every launcher activity on the device and keeps the last one whose package matches.
     * With several matching activities, the one whose label sorts last wins. A later match whose
     * class fails to load resets the result to null.
     */
    static Class GetAppMainActivity(Context context, String packageName) {
        Class classToResolve = null;
        PackageManager packageManager = context.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = packageManager.queryIntentActivities(mainIntent, 0);

        Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(packageManager));

        for (ResolveInfo resolveInfo : launchables) {

            // Resolve information from Main Activity
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                try {
                    classToResolve = Class.forName(resolveInfo.activityInfo.name);
                } catch (ClassNotFoundException ex) {
                    classToResolve = null;
                }
            }
        }

        return classToResolve;
    }

    /**
     * True only when the scheduled time is strictly earlier than now. Scheduled 1,000 ms against a
     * clock of 1,001 ms is overdue; equal times are not.
     */
    public static boolean IsNotificationOverdue(NotificationParameters parameters) {
        Date now = new Date();
        long nowMillis_RTC = now.getTime();

        return parameters.requestedUTCScheduledTime < nowMillis_RTC;
    }

    @SuppressWarnings("StringConcatenationInLoop")
    public static void PrintBundleKeys(Bundle bundle) {
        if (bundle != null) {
            String bundleAsString = "Bundle: {";

            // Each entry appends " key => value;", so a bundle holding a=1 logs "Bundle: { a =>
            // 1;}".
            for (String key : bundle.keySet())
                bundleAsString += " " + key + " => " + bundle.get(key) + ";";
            bundleAsString += "}";

            CoreLogger.Verbose(LOGGER_ENUM_NAME, LOGGER_TAG, bundleAsString);
        }
    }

    @SuppressWarnings({"rawtypes", "StringConcatenationInLoop"})
    public static void PrintMap(Map map) {
        String mapAsString = "Map: {";

        for (Object key : map.keySet())
            mapAsString += " " + key.toString() + " => " + map.get(key) + ";";
        mapAsString += "}";

        CoreLogger.Verbose(LOGGER_ENUM_NAME, LOGGER_TAG, mapAsString);
    }

}
