/*
 * Robolectric tests that drive Notifications through a real activity. They check alarms in the
 * shadow AlarmManager, posted notifications in the shadow NotificationManager and the lines
 * UnityMessages records as sent to Unity. Each test starts from reset statics: setUp builds the
 * activity, idles the main looper and limits broadcasts to LocalNotificationBroadcastReceiver.
 * fire stands in for the system delivering an alarm. startFrom stands in for a cold start from a
 * tapped notification, with the listener set only after the activity is up.
 */
package com.soldelin.core.frontend.notifications;

import static com.soldelin.testing.UnityMessages.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.soldelin.core.frontend.notifications.data.NotificationParameters;
import com.soldelin.core.frontend.notifications.data.NotificationParserFCM;
import com.soldelin.core.frontend.notifications.data.NotificationParserLocal;
import com.soldelin.core.frontend.notifications.data.UserInfo;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;
import com.soldelin.core.frontend.notifications.receivers.LocalNotificationBroadcastReceiver;
import com.soldelin.testing.Broadcasts;
import com.soldelin.testing.Statics;
import com.soldelin.testing.UnityMessages;
import com.soldelin.unity.androidactivityinterfaces.AndroidActivityInterfacesUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The JSON Unity receives for notification "id1" with user data "data". Tests that schedule
     * id1 with "data" compare their messages against it.
     */
    private static final String USER_INFO = UserInfoParser.toJson(new UserInfo("id1", "data")).toString();

    private ActivityController<AndroidActivityInterfacesUnityPlayerActivity> app;
    private Activity activity;
    private Notifications notifications;
    private AlarmManager alarms;
    private NotificationManager posted;

    @Before
    public void setUp() {
        // Statics outlive a single test in the same JVM, so they are cleared before the activity
        // is built, as a new process would have them.
        resetProcess();
        app = Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup();
        activity = app.get();
        notifications = Notifications.SharedInstance();
        // Runs the main-thread work posted during setup, so every test begins with the activity's
        // initialisation done.
        idle();
        Broadcasts.onlyToNamedComponents(LocalNotificationBroadcastReceiver.class);
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        posted = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messagesBeforeTheListenerAreReplayedInOrder() {
        // Without a listener both registrations only queue their results, and nothing is sent yet.
        notifications.RegisterForRemoteNotifications("1234", "key", "1:1234:android:1", "game");
        notifications.RegisterForRemoteNotifications("1234", "key", "1:1234:android:1", "game");
        assertEquals(0, UnityMessages.all().size());

        // Setting the listener replays the queue in arrival order. Both replayed lines carry the
        // same token that GetToken returns.
        notifications.SetListener("Push");
        String token = notifications.GetToken();
        assertTrue(token.length() > 0);
        List<String> registered = Arrays.asList(
                line("Push", "Native_RegistrationSucceeded", token), line("Push", "Native_RegistrationSucceeded", token));
        assertEquals(registered, UnityMessages.all());
    }

    @Test
    public void registrationFailureIsReportedAndAmazonIsRefused() {
        notifications.SetListener("Push");
        // An empty first argument makes registration fail, and the failure text goes straight to
        // the already-set listener.
        notifications.RegisterForRemoteNotifications("", "key", "1:1234:android:1", "game");
        assertEquals(Collections.singletonList(line("Push", "Native_RegistrationFailed",
                "Firebase could not be Initialized. Is the device connected?")), UnityMessages.all());

        // After the manufacturer is changed, registration sends nothing and scheduling sets no
        // alarm. The message count stays at the single earlier failure.
        ShadowBuild.setManufacturer("Amazon");
        notifications.RegisterForRemoteNotifications("1234", "key", "1:1234:android:1", "game");
        notifications.ScheduleLocalNotification("Title", "Line", null, null, "id1", 60, "data", true, null, 0);
        assertEquals(1, UnityMessages.all().size());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void firedAlarmPostsTheNotificationAndRaisesTheBadge() {
        notifications.SetListener("Push");
        // The app counts as backgrounded, so a fired notification is posted and Unity is not told.
        notifications.SetAppInBackground(true);
        long now = System.currentTimeMillis();
        // The icon names resolve to no resource, so the small icon falls back to the app_icon
        // mipmap checked below.
        notifications.ScheduleLocalNotification("Title", "Line", "no_such_icon", "no_such_icon", "id1", 60, "data", false, "Ticker", 0);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A 60-second delay becomes a trigger 60000 ms after now, with 1000 ms of slack for the
        // time the call takes.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        // An interval of 0 marks a one-off alarm, which recurrence 0 gives.
        assertEquals(0, alarm.getIntervalMs());
        fire(alarm);

        // Posted notifications use the id string's hashCode as their notification id, so "id1" can
        // be found again.
        Notification notification = shadowOf(posted).getNotification("id1".hashCode());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Line", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", notification.tickerText.toString());
        int appIcon = activity.getResources().getIdentifier("app_icon", "mipmap", activity.getPackageName());
        assertEquals(appIcon, notification.getSmallIcon().getResId());
        // Auto-cancel is set, so tapping the notification removes it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // One fired notification raises the badge from 0 to 1.
        assertEquals(1, notifications.GetBadgeNumber());
        // In the background Unity is not told.
        assertEquals(0, UnityMessages.all().size());

        notifications.ClearReceivedNotifications();
        // ClearReceivedNotifications removes every posted notification, leaving the shadow manager
        // empty.
        assertEquals(0, shadowOf(posted).size());
    }

    @Test
    public void inTheForegroundUnityIsToldAndOnlyWantedNotificationsShow() {
        notifications.SetListener("Push");
        // In the foreground, with the eighth argument false, nothing is posted and Unity gets the
        // user info JSON instead.
        notifications.ScheduleLocalNotification("Title", "Line", null, null, "id1", 60, "data", false, null, 0);
        fire(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(0, shadowOf(posted).size());
        assertEquals(Collections.singletonList(line("Push", "Native_NotificationReceivedInForeground",
                USER_INFO)), UnityMessages.all());

        // The same call with the eighth argument true posts the notification even though the app
        // is in the foreground.
        notifications.ScheduleLocalNotification("Title", "Line", null, null, "id2", 60, "data", true, null, 0);
        fire(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(1, shadowOf(posted).size());
    }

    @Test
    public void recurrenceSetsTheRepeatAndInvalidOrCancelledOnesGo() {
        long day = AlarmManager.INTERVAL_DAY;
        List<Long> intervals = new ArrayList<>();
        // Recurrence 1 to 4 gives repeat intervals of one day, 7 days, 30 days and 365 days. Each
        // new alarm is read as the last one in the shadow list.
        for (int recurrence = 1; recurrence <= 4; recurrence++) {
            notifications.ScheduleLocalNotification("T", "Line", null, null, "r" + recurrence, 60, "", false, null, recurrence);
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
            intervals.add(scheduled.get(scheduled.size() - 1).getIntervalMs());
        }
        assertEquals(Arrays.asList(day, 7 * day, 30 * day, 365 * day), intervals);

        // Cancelling by id removes that alarm alone, leaving 3 of the 4.
        notifications.CancelLocalNotification("r2");
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        // A null first line, or a delay of 0 seconds on the next call, schedules nothing, so the
        // count stays at 3.
        notifications.ScheduleLocalNotification("T", null, null, null, "x", 60, "", false, null, 0);
        notifications.ScheduleLocalNotification("T", "Line", null, null, "y", 0, "", false, null, 0);
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void singleNotificationModeReplacesTheLastOne() {
        notifications.SetAppInBackground(true);
        // Static, and in this mode every notification is posted under id 1, so the second replaces
        // the first.
        Notifications.SetShowSingleNotificationOnly(true);
        notifications.ScheduleLocalNotification("First", "Line", null, null, "a", 60, "", false, null, 0);
        notifications.ScheduleLocalNotification("Second", "Line", null, null, "b", 60, "", false, null, 0);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            fire(alarm);
        }

        assertEquals(1, shadowOf(posted).size());
        // The survivor is the one fired last, because the alarms fire in the order they were
        // scheduled.
        assertEquals("Second", shadowOf(posted).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // Each fire still raises the badge, giving 2 although only one notification shows.
        assertEquals(2, notifications.GetBadgeNumber());

        // SetBadgeNumber overwrites the count outright instead of adding to it.
        notifications.SetBadgeNumber(7);
        assertEquals(7, notifications.GetBadgeNumber());
    }

    @Test
    public void openingFromALocalNotificationTellsUnityOnce() {
        notifications.SetAppInBackground(true);
        notifications.ScheduleLocalNotification("Title", "Line", null, null, "id1", 60, "data", false, null, 0);
        fire(shadowOf(alarms).peekNextScheduledAlarm());
        // The content intent's saved Intent is what the system would deliver when the notification
        // is tapped.
        Intent tap = shadowOf(shadowOf(posted).getNotification("id1".hashCode()).contentIntent).getSavedIntent();

        // The tap starts the app anew with the notification's intent.
        ActivityController<AndroidActivityInterfacesUnityPlayerActivity> app = startFrom(tap);
        // The cold start sends one open message carrying the notification's user info once
        // startFrom has set the listener.
        assertEquals(Collections.singletonList(line("Push", "Native_OpenFromNotification", USER_INFO)), UnityMessages.all());

        // Pausing and resuming must not report the same intent a second time.
        app.pause().resume();
        assertEquals(1, UnityMessages.all().size());
    }

    @Test
    public void tappingANotificationWhileTheAppRunsTellsUnityOnce() {
        notifications.SetListener("Push");
        notifications.SetAppInBackground(true);
        // Pausing before scheduling makes the later tap arrive as a new intent to a running
        // activity instead of as a fresh start.
        app.pause();
        notifications.ScheduleLocalNotification("Title", "Line", null, null, "id1", 60, "data", false, null, 0);
        fire(shadowOf(alarms).peekNextScheduledAlarm());
        Intent tap = shadowOf(shadowOf(posted).getNotification("id1".hashCode()).contentIntent).getSavedIntent();

        // The tap brings the running activity back through onNewIntent.
        app.newIntent(tap).resume();
        assertEquals(Collections.singletonList(line("Push", "Native_OpenFromNotification", USER_INFO)), UnityMessages.all());

        // As with the cold start, a second resume leaves the count at one.
        app.pause().resume();
        assertEquals(1, UnityMessages.all().size());
    }

    @Test
    public void openingFromARemoteNotificationTellsUnity() {
        // Built by hand with the message id and user info extras that the parsers read from an
        // intent from a remote notification.
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra(NotificationParserFCM.INTENT_MESSAGE_ID, "m1")
                .putExtra(UserInfoParser.INTENT_USER_INFO, USER_INFO);
        startFrom(tap);
        assertEquals(Collections.singletonList(line("Push", "Native_OpenFromNotification", USER_INFO)), UnityMessages.all());
    }

    @Test
    public void parsersKeepWhatTheyCanRead() {
        // Unparseable text still gives a UserInfo object, only with a null id.
        assertNull(UserInfoParser.fromString("not json").notification_id);
        // JSON without user_data also gives a null id, even though notification_id is present.
        assertNull(UserInfoParser.fromString("{\"notification_id\":\"a\"}").notification_id);

        Bundle remote = new Bundle();
        remote.putString("collapse_key", "c");
        // Without the sender key the bundle parses to null. With it, the result is an object whose
        // id is null.
        assertNull(NotificationParserFCM.parse(remote));
        remote.putString(NotificationParserFCM.INTENT_FROM, "sender");
        assertNull(NotificationParserFCM.parse(remote).notification_id);

        NotificationParameters parameters = new NotificationParameters();
        parameters.contentTitle = "T";
        parameters.userInfo = new UserInfo("id", "data");
        parameters.requestedUTCScheduledTime = 42;
        // Only the title, user info and time are set. The round trip fills the first line and
        // ticker from the title and sets the small icon to app_icon.
        NotificationParameters back = NotificationParserLocal.fromJson(NotificationParserLocal.toJson(parameters));
        assertEquals(Arrays.asList("T", "T", "T", "app_icon", "id", "data", 42L), Arrays.asList(back.contentTitle,
                back.contentFirstLine, back.tickerText, back.smallIcon, back.userInfo.notification_id,
                back.userInfo.user_data, back.requestedUTCScheduledTime));

        // A scheduled time 42 ms after the epoch lies in the past, so it is overdue, while the
        // current time is not.
        assertTrue(NotificationsUtils.IsNotificationOverdue(back));
        back.requestedUTCScheduledTime = System.currentTimeMillis();
        assertFalse(NotificationsUtils.IsNotificationOverdue(back));
    }

    /** A new app process: the notification's intent starts the activity, then Unity's scripts run. */
    private ActivityController<AndroidActivityInterfacesUnityPlayerActivity> startFrom(Intent tap) {
        // Clears statics first, so the activity starts from the tap as it would in a new process.
        resetProcess();
        ActivityController<AndroidActivityInterfacesUnityPlayerActivity> app =
                Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class, tap).setup();
        // The singleton is created and the looper idled before SetListener, as Unity's scripts
        // only run after the activity has started.
        Notifications.SharedInstance();
        idle();
        Notifications.SharedInstance().SetListener("Push");
        return app;
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Delivers the alarm's intent and then idles, so the receiver's main-thread work is done
        // before the assertions.
        shadowOf(alarms).fireAlarm(alarm);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetProcess() {
        // Fields are named by string and must match the static field names in each class.
        Statics.reset(Notifications.class, "_singleton", "_listenerGameObject", "_isAppInForeground", "messageStack");
        Statics.reset(CoreNotificationBuilder.class, "notificationManager", "mainActivityClass");
        Statics.reset(NotificationsFragment.class, "newIntent");
    }
}
