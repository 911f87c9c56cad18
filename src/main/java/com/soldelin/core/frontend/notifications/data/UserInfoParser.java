package com.soldelin.core.frontend.notifications.data;

import android.os.Bundle;
import android.os.Parcelable;

import com.soldelin.core.corelogger.CoreLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_ENUM_NAME;
import static com.soldelin.core.frontend.notifications.NotificationsUtils.LOGGER_TAG;

/**
 * User info parsing parser to backwards support specifics.
 */

public class UserInfoParser {
    public static final String INTENT_USER_INFO = "user_info";
    public static final String INTENT_NOTIFICATION_ID = "notification_id";
    public static final String INTENT_USER_DATA = "user_data";

    /**
     * Parses the bundle. For now we only allow for information containing the USER_INFO parameter.
     *
     * @param bundle Received bundle from receiver.
     * @return NotificationID and user data.
     */
    public static UserInfo parseBundleFromLocalNotifications(Bundle bundle) {
        // A missing key, or a value that is not a Parcelable, yields an empty UserInfo. A
        // Parcelable of another type throws ClassCastException to the caller.
        Object bundleFromLocalNotifications = bundle.get(INTENT_USER_INFO);
        if (bundleFromLocalNotifications instanceof Parcelable) {
            return (UserInfo) bundle.getParcelable(INTENT_USER_INFO);
        } else {
            return new UserInfo();
        }
    }

    /**
     * Parses the bundle. For now we only allow for information containing the USER_INFO parameter.
     *
     * @param bundle Received bundle from receiver.
     * @return NotificationID and user data.
     */
    public static UserInfo parserBundleFromFCM(Bundle bundle) {
        // The value is turned into a string and parsed as JSON. Returns null only when user_info
        // is absent.
        return bundle.containsKey(INTENT_USER_INFO) ?
                UserInfoParser.fromString(bundle.get(INTENT_USER_INFO).toString()) : null;
    }

    /**
     * Both notification_id and user_data must be present. If either is missing, or the string is
     * not valid JSON, the whole value is dropped and an empty UserInfo is returned.
     */
    public static UserInfo fromString(String userInfoString) {
        UserInfo userInfo;
        try {
            JSONObject userInfoJson = new JSONObject(userInfoString);
            userInfo = new UserInfo(userInfoJson.getString(INTENT_NOTIFICATION_ID),
                    userInfoJson.getString(INTENT_USER_DATA));
        } catch (JSONException e) {
            CoreLogger.Error(LOGGER_ENUM_NAME, LOGGER_TAG, "Could not parse UserInfo string from intent extra ");
            userInfo = new UserInfo();
        }

        return userInfo;
    }

    /**
     * Uses the same two keys that fromString and NotificationParserLocal.fromJson read, so the
     * output can be parsed back.
     */
    public static JSONObject toJson(UserInfo userInfo) {
        Map<String, String> userInfoParameters = new HashMap<>(2);
        userInfoParameters.put(UserInfoParser.INTENT_NOTIFICATION_ID, userInfo.notification_id);
        userInfoParameters.put(UserInfoParser.INTENT_USER_DATA, userInfo.user_data);
        return new JSONObject(userInfoParameters);
    }
}
