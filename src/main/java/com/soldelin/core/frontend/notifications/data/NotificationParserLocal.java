/*
 * Moves NotificationParameters in and out of two forms: an intent extras Bundle read back by the
 * local notification receiver, and a JSONObject. populateIntent stores the fields under the key
 * constants and nests the bundle under INTENT_EXTRA, and parse reads that bundle back field by
 * field. toJson and fromJson do the same for JSON, and only the JSON form carries the scheduled
 * time. Neither form carries badgeNumber or recurrenceType. Both forms share the key constants, so
 * renaming one breaks reading of bundles or JSON written with the old name.
 */
package com.soldelin.core.frontend.notifications.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.notifications.NotificationsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_ENUM_NAME;
import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_TAG;

/**
 * Parser for local notifications. In this context this means: Anything being send
 * to AlarmManager.
 */
public class NotificationParserLocal {
    /**
     * Key of the nested Bundle inside the Intent; LocalNotificationBroadcastReceiver reads the
     * bundle back by this same key.
     */
    public static final String INTENT_EXTRA = "NotificationExtra";
    private static final String INTENT_SMALL_ICON_KEY = "smallIcon";
    private static final String INTENT_LARGE_ICON_KEY = "largeIcon";
    private static final String INTENT_CONTENT_TITLE_KEY = "title";
    private static final String INTENT_CONTENT_LINE_1_KEY = "body";
    private static final String INTENT_TICKER_TEXT_KEY = "tickerText";
    private static final String INTENT_DISPLAYED_IN_FOREGROUND = "displayedInForeground";
    /**
     * Used only by toJson and fromJson, since the Bundle form does not store the scheduled time.
     */
    private static final String UTCScheduledTime = "UTCScheduledTime";

    /**
     * Obtains a well formated object NotificationParameters from the received bundle. If any exception occurs, the
     * error is logged and the parameters parsed so far are returned.
     *
     * @param extras Bundle extras containing the notification parameters
     * @return Notification parameters
     */
    @Nullable
    public static NotificationParameters parse(Bundle extras) {
        CoreLogger.Verbose(LOGGER_ENUM_NAME, LOGGER_TAG, "Notification Parser Local -> Parse");
        NotificationsUtils.PrintBundleKeys(extras);
        // Fields are assigned in order inside the try, so if one step throws, the fields before it
        // keep parsed values and the rest keep their defaults.
        NotificationParameters notificationParameters = new NotificationParameters();

        try {
            notificationParameters.contentTitle = extras.getString(INTENT_CONTENT_TITLE_KEY);
            notificationParameters.contentFirstLine = extras.getString(INTENT_CONTENT_LINE_1_KEY);
            notificationParameters.tickerText = extras.getString(INTENT_TICKER_TEXT_KEY);
            // Icons fall back to the app_icon default only when the key is missing or null, so a
            // present empty string replaces the default.
            notificationParameters.smallIcon =
                    extras.getString(INTENT_SMALL_ICON_KEY) != null ? extras.getString(INTENT_SMALL_ICON_KEY) : notificationParameters.smallIcon;
            notificationParameters.largeIcon =
                    extras.getString(INTENT_LARGE_ICON_KEY) != null ? extras.getString(INTENT_LARGE_ICON_KEY) : notificationParameters.largeIcon;
            // Expects user_info as a Parcelable UserInfo, the form populateIntent stores; any
            // other value yields a new UserInfo.
            notificationParameters.userInfo = UserInfoParser.parseBundleFromLocalNotifications(extras);
            // getBoolean returns false when the key is absent.
            notificationParameters.displayedInForeground = extras.getBoolean(INTENT_DISPLAYED_IN_FOREGROUND);

        } catch (Exception exception) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "Error parsing notifications parameter");

        }

        return notificationParameters;
    }

    /**
     * Creates a bundle with the notification parameters and appends it as an extra field to the provided intent.
     *
     * @param intent               Intent
     * @param parameters Notification parameters
     * @return Intent with the notifications parameters as an extra field
     */
    public static Intent populateIntent(Intent intent, NotificationParameters parameters) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_CONTENT_TITLE_KEY, parameters.contentTitle);
        bundle.putString(INTENT_CONTENT_LINE_1_KEY, parameters.contentFirstLine);
        bundle.putString(INTENT_TICKER_TEXT_KEY, parameters.tickerText);
        bundle.putString(INTENT_SMALL_ICON_KEY, parameters.smallIcon);
        bundle.putString(INTENT_LARGE_ICON_KEY, parameters.largeIcon);
        // Stored as a Parcelable, which is the form parseBundleFromLocalNotifications reads back.
        bundle.putParcelable(UserInfoParser.INTENT_USER_INFO, parameters.userInfo);
        bundle.putBoolean(INTENT_DISPLAYED_IN_FOREGROUND, parameters.displayedInForeground);

        intent.putExtra(INTENT_EXTRA, bundle);

        // Returns the same intent instance it was given, now carrying the extra.
        return intent;
    }

    /**
     * Creates a JSONObject with the notification parameters
     *
     * @param parameters Notification parameters
     * @return JSONObject with the notifications parameters
     */
    public static JSONObject toJson(NotificationParameters parameters) {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put(INTENT_CONTENT_TITLE_KEY, parameters.contentTitle);
            json.put(INTENT_CONTENT_LINE_1_KEY, parameters.contentFirstLine);
            json.put(INTENT_TICKER_TEXT_KEY, parameters.tickerText);
            json.put(INTENT_SMALL_ICON_KEY, parameters.smallIcon);
            json.put(INTENT_LARGE_ICON_KEY, parameters.largeIcon);
            json.put(INTENT_DISPLAYED_IN_FOREGROUND, parameters.displayedInForeground);
            json.put(UTCScheduledTime, parameters.requestedUTCScheduledTime);
            // Nested as an object holding notification_id and user_data, which fromJson reads back
            // with getString.
            json.put(UserInfoParser.INTENT_USER_INFO, UserInfoParser.toJson(parameters.userInfo));

        } catch (JSONException e) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "Error creating notification json");
            // On a JSONException the whole result is null rather than a partial object, so callers
            // must handle null.
            json = null;
        }
        return json;
    }

    /**
     * Creates a NotificationParameters object from a json
     *
     * @param json JSONObject with the notification parameters
     * @return Notification parameters object
     */
    public static NotificationParameters fromJson(JSONObject json) {
        NotificationParameters notificationParameters = new NotificationParameters();
        // optString yields an empty string for a missing key, so contentTitle is never null here.
        notificationParameters.contentTitle = json.optString(INTENT_CONTENT_TITLE_KEY);
        // A missing body or tickerText falls back to the title. For example, {"title":"Hi"} gives
        // contentFirstLine and tickerText both "Hi".
        notificationParameters.contentFirstLine =
                json.optString(INTENT_CONTENT_LINE_1_KEY, notificationParameters.contentTitle);
        notificationParameters.tickerText =
                json.optString(INTENT_TICKER_TEXT_KEY, notificationParameters.contentTitle);
        // Unlike parse, missing icon keys give empty strings here, replacing the app_icon default.
        notificationParameters.smallIcon = json.optString(INTENT_SMALL_ICON_KEY);
        notificationParameters.largeIcon = json.optString(INTENT_LARGE_ICON_KEY);
        notificationParameters.displayedInForeground = json.optBoolean(INTENT_DISPLAYED_IN_FOREGROUND, false);
        // optLong returns 0 when the key is absent, not the -1 default.
        notificationParameters.requestedUTCScheduledTime = json.optLong(UTCScheduledTime);

        // If user_info or either of its two fields is missing, the error is logged and userInfo
        // keeps the instance the NotificationParameters constructor created.
        try {
            JSONObject userInfoJson = json.getJSONObject(UserInfoParser.INTENT_USER_INFO);
            notificationParameters.userInfo = new UserInfo(
                    userInfoJson.getString(UserInfoParser.INTENT_NOTIFICATION_ID),
                    userInfoJson.getString(UserInfoParser.INTENT_USER_DATA));
        } catch (JSONException e) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "Could not parse user info from the message");
        }

        return notificationParameters;
    }
}
