/*
 * Singleton that Unity calls to register for Firebase push, schedule or cancel local notifications
 * through AlarmManager, and manage the launcher badge and a single-notification flag kept in
 * SharedPreferences. Events for Unity go through sendMessageToUnity, which sends to the listener
 * GameObject once SetListener names one and queues them until then. SharedInstance creates the
 * object once, marks the app as foreground, and attaches NotificationsFragment to the current
 * Unity activity so that notification taps get reported. Scheduled alarms target
 * LocalNotificationBroadcastReceiver, keyed by the hash of the notification id, which is also how
 * CancelLocalNotification finds them again.
 */
package com.soldelin.core.frontend.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.NotificationParserLocal;
import com.soldelin.core.frontend.notifications.data.UnityMessage;
import com.soldelin.core.frontend.notifications.receivers.LocalNotificationBroadcastReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_ENUM_NAME;
import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_TAG;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public class Notifications {

    // * ----------------------------------------------------------------
    // * Private Class Variables
    private static final String FRAGMENT_TAG = "Soldelin_NotificationsFragment";
    // Name of the preferences file that holds both the badge count and the single-notification
    // flag.
    private static final String PREFERENCES_TOKEN = "NotificationsPreferences";
    private static final String BadgeNumberKey = "BadgeNumber";
    private static final String ShowSingleNotificationOnlyKey = "ShowSingleNotificationOnly";

    // Name of the Unity GameObject that receives UnitySendMessage calls. It is null until
    // SetListener runs.
    private static String _listenerGameObject = null;
    // False until SharedInstance first runs, then toggled by SetAppInBackground.
    // CoreNotificationBuilder reads it to decide whether to route a notification to Unity.
    private static boolean _isAppInForeground = false;
    // Messages for Unity raised before a listener is set are queued here and replayed once, in
    // order, by SetListener.
    private static ArrayList<UnityMessage> messageStack = new ArrayList<>();

    private static Notifications _singleton = null;

    // Firebase registration token. Once it is non-empty, later RegisterForRemoteNotifications
    // calls reuse it without fetching again.
    public String Token;

    protected Notifications() {
    }

    // ----------------- Singleton

    public static Notifications SharedInstance() {
        // Only the first call creates the instance and attaches the fragment and receiver; later
        // calls return the same object.
        if (_singleton == null) {
            _singleton = new Notifications();
            _isAppInForeground = true;

            // Create Fragment
            if (UnityPlayer.currentActivity != null) {
                UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                        .add(new NotificationsFragment(), FRAGMENT_TAG).commit();
                UnityPlayer.currentActivity.getApplicationContext().registerReceiver(new LocalNotificationBroadcastReceiver(), new IntentFilter());
            }
        }

        return _singleton;
    }

    // ----------------- PUBLIC

    public void RegisterForRemoteNotifications(String senderID, String apiKey, String applicationID, String appName) {

        // Check if Current device is Amazon
        if (Build.MANUFACTURER.equals("Amazon")) {
            // Devices from the checked manufacturer skip Firebase entirely, and Unity receives
            // neither a success nor a failure message.
            CoreLogger.Warning(LOGGER_ENUM_NAME, LOGGER_TAG, "Push notifications are disabled on Amazon devices.");

            return;
        }

        Context appContext = NotificationsUtils.GetUnityContext();
        FirebaseOptions firebaseOptions = new FirebaseOptions.Builder().setApiKey(apiKey).setApplicationId(applicationID)
                .setGcmSenderId(senderID).build();
        // This call sits outside the try below, so a failure here reaches the caller instead of
        // producing Native_RegistrationFailed.
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(appContext, firebaseOptions, appName);

        try {
            if ((Token == null) || (Token.isEmpty())) {
                // getToken blocks on network I/O and throws when the token cannot be fetched,
                // which the catch turns into Native_RegistrationFailed.
                Token = FirebaseInstanceId.getInstance(firebaseApp).getToken(senderID, "FCM");
            }

            sendMessageToUnity("Native_RegistrationSucceeded", Token);
        } catch (Exception exception) {
            sendMessageToUnity("Native_RegistrationFailed", "Firebase could not be Initialized. Is the device connected?");
        }
    }

    // Overload for Unity. timestamp counts seconds from now, not an absolute time. A null
    // contentLine or a timestamp of 0 or less drops the request silently. Title and ticker fall
    // back to contentLine, and null icons keep the values NotificationParameters already holds.
    public void ScheduleLocalNotification(String contentTitle, String contentLine, String largeIcon, String smallIcon,
            String notificationId, int timestamp, String userInfo, boolean displayedInForeground, String tickerText,
            int recurrenceType) {

        // Check if Current device is Amazon
        if (Build.MANUFACTURER.equals("Amazon")) {
            CoreLogger.Info(LOGGER_ENUM_NAME, LOGGER_TAG, "Notifications are disabled on amazon devices.");

            return;
        }

        // Validate Parameters
        if (contentLine == null || timestamp <= 0) return;

        NotificationParameters notificationParameters = new NotificationParameters();
        notificationParameters.userInfo.notification_id = notificationId;
        notificationParameters.userInfo.user_data = userInfo;
        notificationParameters.contentFirstLine = contentLine;
        notificationParameters.contentTitle = (contentTitle == null) ? contentLine : contentTitle;
        notificationParameters.tickerText = (tickerText == null) ? contentLine : tickerText;
        if (smallIcon != null) notificationParameters.smallIcon = smallIcon;
        if (largeIcon != null) notificationParameters.largeIcon = largeIcon;
        notificationParameters.displayedInForeground = displayedInForeground;
        notificationParameters.recurrenceType = recurrenceType;
        // For example, timestamp 60 with the clock at 1,000,000 ms gives 1,060,000 ms.
        notificationParameters.requestedUTCScheduledTime = convertTimestampToRTC(timestamp);

        ScheduleLocalNotification(notificationParameters);
    }

    public void ScheduleLocalNotification(NotificationParameters parameters) {
        ScheduleLocalNotification(parameters, null);
    }

    // A null context falls back to the Unity context.
    public void ScheduleLocalNotification(NotificationParameters parameters, Context context) {
        CoreLogger.Warning(LOGGER_ENUM_NAME, LOGGER_TAG, "Schedule local notification with id: "
                + parameters.userInfo.notification_id);

        int recurrenceType = parameters.recurrenceType;

        // Validate Context
        Context appContext = context != null ? context : NotificationsUtils.GetUnityContext();

        // Schedule Notification
        Intent intent = new Intent(appContext, LocalNotificationBroadcastReceiver.class);
        // The parameters are written into the intent extras so the receiver can rebuild them when
        // the alarm fires.
        NotificationParserLocal.populateIntent(intent, parameters);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // This runs after populateIntent, so the extras keep the original id and only the request
        // code uses the replacement. All id-less notifications share the hash of "null", so each
        // new one replaces the last.
        if (parameters.userInfo.notification_id == null || parameters.userInfo.notification_id.isEmpty()) {
            parameters.userInfo.notification_id = "null";
        }
        // With FLAG_UPDATE_CURRENT, scheduling the same id again reuses this PendingIntent and
        // carries the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
                parameters.userInfo.notification_id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG,
                    "The Alarm service can not be found. Abort scheduling local notification.");
        } else {
            // Cancelling first drops any earlier alarm for the same id, so rescheduling leaves
            // only one. Monthly and yearly repeats use fixed intervals, for example 30 ×
            // 86,400,000 ms = 2,592,000,000 ms for monthly.
            alarmManager.cancel(pendingIntent);

            // Recurrence: 1 = daily, 2 = weekly, 3 = monthly, 4 = yearly, otherwise once
            if (recurrenceType == 1)
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime,
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            else if (recurrenceType == 2)
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime,
                        AlarmManager.INTERVAL_DAY * 7, pendingIntent);
            else if (recurrenceType == 3)
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime,
                        AlarmManager.INTERVAL_DAY * 30, pendingIntent);
            else if (recurrenceType == 4)
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime,
                        AlarmManager.INTERVAL_DAY * 365, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, parameters.requestedUTCScheduledTime, pendingIntent);
        }

    }

    // Rebuilds an intent to the same receiver with the id's hash as request code. PendingIntent
    // matching ignores extras, so this finds the scheduled alarm and cancels it. A null id throws.
    // An id scheduled as empty was stored under "null", so cancelling with "" hashes differently
    // and does not match it.
    public void CancelLocalNotification(String notificationID) {
        // Validate Context
        Context appContext = NotificationsUtils.GetUnityContext();

        Intent intent = new Intent(appContext, LocalNotificationBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notificationID.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager == null) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG,
                    "The Alarm service can not be found. Abort scheduling local notification.");
        } else
            alarmManager.cancel(pendingIntent);
    }

    public int GetBadgeNumber() {
        return GetBadgeNumber(NotificationsUtils.GetUnityContext());
    }

    // Reads 0 when no count has been stored yet.
    public int GetBadgeNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_TOKEN, Context.MODE_PRIVATE);

        return sharedPreferences.getInt(BadgeNumberKey, 0);
    }

    public void SetBadgeNumber(int number) {
        SetBadgeNumber(number, NotificationsUtils.GetUnityContext());
    }

    public void SetBadgeNumber(int number, Context context) {
        // commit writes synchronously, so a following GetBadgeNumber sees the new value. The count
        // is stored even when the launcher cannot show badges.
        context.getSharedPreferences(PREFERENCES_TOKEN, Context.MODE_PRIVATE).edit().putInt(BadgeNumberKey, number).commit();

        try {
            // Launchers without badge support throw here. That is logged at info level, and the
            // stored count stays as written.
            ShortcutBadger.applyCountOrThrow(context, number);
        } catch (ShortcutBadgeException e) {
            CoreLogger.Info(LOGGER_ENUM_NAME, LOGGER_TAG, "Badge number are not supported on this device. ");
        }
    }

    public static void SetShowSingleNotificationOnly(boolean showSingleNotificationOnly) {
        NotificationsUtils.GetUnityContext().getSharedPreferences(PREFERENCES_TOKEN, Context.MODE_PRIVATE).edit()
                .putBoolean(ShowSingleNotificationOnlyKey, showSingleNotificationOnly).commit();
    }

    public static boolean GetShowSingleNotificationOnly(Context context) {
        // Defaults to false when the flag was never set.
        return context.getSharedPreferences(PREFERENCES_TOKEN, Context.MODE_PRIVATE).getBoolean(ShowSingleNotificationOnlyKey, false);
    }

    // Removes every notification this app has posted; scheduled alarms are left alone.
    public void ClearReceivedNotifications() {
        Context appContext = NotificationsUtils.GetUnityContext();

        if (appContext != null) {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) notificationManager.cancelAll();
        }
    }

    // Returns true when the message is delivered now, or false when it is queued for SetListener
    // to replay.
    public static boolean sendMessageToUnity(String methodeName, String parameters) {
        if (GetListener() != null) {
            UnityPlayer.UnitySendMessage(GetListener(), methodeName, parameters);
            return true;
        } else {
            pushWaitingMessage(methodeName, parameters);
            return false;
        }
    }

    public static void pushWaitingMessage(String methodeName, String parameters) {
        messageStack.add(new UnityMessage(methodeName, parameters));
    }

    private void sendWaitingMessages() {
        // Replays in insertion order.
        for (int i = 0; i < messageStack.size(); i++) {
            UnityMessage m = messageStack.get(i);
            UnityPlayer.UnitySendMessage(GetListener(), m.method, m.parameters);
        }
        // Cleared after the replay, so each queued message is delivered only once.
        messageStack.clear();
    }

    public void SetListener(String listenerGameObjectName) {
        // Calling it again replaces the listener. The queue is already empty by then, so nothing
        // is replayed twice.
        if (_listenerGameObject != null)
            CoreLogger.Warning(LOGGER_ENUM_NAME, LOGGER_TAG, "Already had a listener object! Something may be wrong on the setup!");
        _listenerGameObject = listenerGameObjectName;
        sendWaitingMessages();
    }

    // ----------------- GETTERS && SETTERS
    public String GetToken() {
        return Token;
    }

    public static String GetListener() {
        return _listenerGameObject;
    }

    public static boolean IsAppInForeground() {
        return _isAppInForeground;
    }

    public void SetAppInBackground(boolean value) {
        // A value of true means the app is in the background, so the stored foreground flag is its
        // inverse.
        _isAppInForeground = !value;
    }

    private long convertTimestampToRTC(int secondsInFuture) {
        Date now = new Date();
        long nowMillis_RTC = now.getTime();

        // The 1000L literal forces long arithmetic. In int, 3,000,000 seconds × 1000 would exceed
        // the int range.
        return secondsInFuture * 1000L + nowMillis_RTC;
    }

}
