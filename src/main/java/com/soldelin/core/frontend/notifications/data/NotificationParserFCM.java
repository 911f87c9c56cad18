package com.soldelin.core.frontend.notifications.data;

import android.os.Bundle;

/**
 * Parser for notifications received from Firebase.
 */

public class NotificationParserFCM {
    public static final String INTENT_MESSAGE_ID = "google.message_id";
    public static final String INTENT_SENT_TIME = "google.sent_time";
    public static final String INTENT_COLLAPSE_KEY = "collapse_key";
    public static final String INTENT_FROM = "from";

    /**
     * Returns null when none of the message id, sent time or from keys is present, so callers must
     * null-check. collapse_key alone does not count. If a marker key is present but user_info is
     * missing, an empty UserInfo is returned instead of null.
     */
    public static UserInfo parse(Bundle bundle) {
        UserInfo parsedNotification = null;
        if (bundle.containsKey(INTENT_MESSAGE_ID) ||
                bundle.containsKey(INTENT_SENT_TIME) ||
                bundle.containsKey(INTENT_FROM)) {

            if (bundle.containsKey(UserInfoParser.INTENT_USER_INFO)) {
                // Create from string
                parsedNotification = UserInfoParser.parserBundleFromFCM(bundle);

            } else {
                // Safeguard. At this point the message is coming from Firebase regardless of the payload.
                // If there is no user_info, an empty UserInfo is created.
                parsedNotification = new UserInfo();
            }
        }
        return parsedNotification;
    }
}
