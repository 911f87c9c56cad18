/*
 * Builds Android notifications from NotificationParameters, posts them, or hands them to Unity
 * while the app is in the foreground. displayNotification is the entry point: it may forward the
 * event through Notifications.sendMessageToUnity and stop, otherwise it calls buildNotification,
 * posts the result through the shared static NotificationManager and updates the launcher badge.
 * buildNotification fills that manager on first use, and CreateChannel and the later notify call
 * both rely on it already being set. Tapping a notification opens mainActivityClass, which
 * cacheMainActivityClass sets.
 */
package com.soldelin.core.frontend.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;

import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_ENUM_NAME;
import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_TAG;

public class CoreNotificationBuilder {

    /**
     * Shared by every call. It is assigned lazily in buildNotification and read by CreateChannel
     * and displayNotification, which both run only after that assignment.
     */
    private static NotificationManager notificationManager;
    /**
     * Activity launched when a notification is tapped. It stays null until cacheMainActivityClass
     * resolves one.
     */
    private static Class mainActivityClass;

    /**
     * Returns null when no small icon resolves or when any exception is thrown.
     * displayNotification treats null as "do not display".
     */
    public static Notification buildNotification(Context context, NotificationParameters parameters) {
        Notification notification = null;

        try {
            CoreLogger.Warning(LOGGER_ENUM_NAME, LOGGER_TAG, "buildNotification with id: " + parameters.userInfo.notification_id);

            // ---- Managers
            if (notificationManager == null)
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // ---- Pending intent
            Intent result_intent = new Intent(context, mainActivityClass);
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing activity instance forward
            // instead of stacking a new one, so a tap reaches the running activity.
            result_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            result_intent.setAction(Intent.ACTION_MAIN);
            result_intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NotificationsFragment.CheckOpenedFromLocal later reads the user info under this same
            // key to report the tap to Unity.
            result_intent.putExtra(UserInfoParser.INTENT_USER_INFO, parameters.userInfo);

            // The request code is the id's hash, so different ids get separate pending intents.
            // With FLAG_UPDATE_CURRENT, a repeat of the same id replaces the extras of the earlier
            // one.
            PendingIntent pending_intent = PendingIntent.getActivity(context,
                    parameters.userInfo.notification_id.hashCode(), result_intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // ---- Notification
            NotificationCompat.Builder builder;
            // Android O and later require a channel. CreateChannel registers it on every build,
            // and re-registering the same channel id does not create a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = CreateChannel();
                builder = new NotificationCompat.Builder(context, notificationChannel.getId());
            } else {
                builder = new NotificationCompat.Builder(context);
            }

            builder.setContentIntent(pending_intent);
            builder.setContentTitle(parameters.contentTitle)
                    .setContentText(parameters.contentFirstLine)
                    .setTicker(parameters.tickerText);

            // ---- Icons
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when no drawable of that name exists, and the checks below
            // treat 0 as "not found".
            int smallIconId = resources.getIdentifier(parameters.smallIcon, "drawable", packageName);
            int largeIconId = resources.getIdentifier(parameters.largeIcon, "drawable", packageName);

            if (resources != null) {
                if (smallIconId != 0) builder.setSmallIcon(smallIconId);
                else {
                    // Fallback to the mipmap named app_icon. If that is also missing, smallIconId
                    // stays 0 and no notification is built.
                    smallIconId = resources.getIdentifier("app_icon", "mipmap", packageName);

                    if (smallIconId != 0) builder.setSmallIcon(smallIconId);
                }

                if (largeIconId != 0) {
                    // The cast expects a BitmapDrawable. Any other drawable type throws, the catch
                    // below logs it, and the method returns null.
                    builder.setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(context, largeIconId)).getBitmap());
                }
            }

            if (smallIconId == 0) {
                CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG,
                        "Error building notifications. No Small Icon could be set! notification will not be scheduled!");
            } else {
                // Turns on the system's default sound, vibration and lights for this notification.
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                notification = builder.build();
            }
        } catch (Exception e) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "Error building notifications.");
        }

        return notification;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel CreateChannel() {

        // Every notification uses the fixed channel id "default", so all of them share one
        // channel's user settings.
        NotificationChannel mChannel = new NotificationChannel("default", "misc",
                NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // Needs notificationManager to be set already, which buildNotification does before calling
        // here.
        notificationManager.createNotificationChannel(mChannel);

        return mChannel;
    }

    /**
     * While the app is in the foreground, the user info goes to Unity as JSON, and a system
     * notification follows only if displayedInForeground is set. A badgeNumber of -1 or less
     * increments the stored count instead, so a stored 3 becomes 4.
     */
    public static void displayNotification(Context context, NotificationParameters parameters) {
        if (Notifications.IsAppInForeground()) {
            Notifications.sendMessageToUnity("Native_NotificationReceivedInForeground",
                    UserInfoParser.toJson(parameters.userInfo).toString());

            // Returning here means a foreground notification reaches Unity only as a message, with
            // no system notification and no badge change.
            if (!parameters.displayedInForeground)
                return;
        }

        Notification notification = buildNotification(context, parameters);
        if (notification == null) {
            CoreLogger.Verbose(LOGGER_ENUM_NAME, LOGGER_TAG,
                    "Something went wrong building the notification, it will not be displayed");
            return;
        }

        // FLAG_AUTO_CANCEL removes the notification from the shade once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Posting twice with the same id replaces the earlier notification. Single-notification
        // mode forces the id to 1, so each new notification replaces the previous one whatever its
        // id.
        int notificationID = parameters.userInfo.notification_id.hashCode();
        if (Notifications.GetShowSingleNotificationOnly(context))
            notificationID = 1;

        // notificationManager is non-null here, because buildNotification set it before returning
        // a non-null notification.
        notificationManager.notify(notificationID, notification);

        // Set Badge
        if (parameters.badgeNumber > -1)
            Notifications.SharedInstance().SetBadgeNumber(parameters.badgeNumber, context);
        else
            Notifications.SharedInstance().SetBadgeNumber(Notifications.SharedInstance().GetBadgeNumber(context) + 1, context);
    }

    /** Caches the app's main activity class. */
    public static void cacheMainActivityClass(Context context, String packageName) {
        if (mainActivityClass == null) { // Static, so the class is only looked up once
            Class mainClass = NotificationsUtils.GetAppMainActivity(context, packageName);
            // If the lookup fails, the field stays null and a later call tries again.
            if (mainClass != null)
                mainActivityClass = mainClass;
        }
    }
}
