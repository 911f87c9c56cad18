/*
 * Holds the fields of one notification, with icon defaults and sentinel values for the badge and
 * schedule time. It renders them as a one-line summary for logging.
 */
package com.soldelin.core.frontend.notifications.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple data holder class.
 *
 */
public class NotificationParameters implements Serializable {
    private static final long serialVersionUID = -2875901021692711701L;

    public String contentTitle;

    public String contentFirstLine;

    public String tickerText;

    public String smallIcon = "app_icon";

    public String largeIcon = "app_icon";

    /**
     * -1 stays the value until a caller assigns a count.
     */
    public int badgeNumber = -1;

    public UserInfo userInfo = new UserInfo();

    public boolean displayedInForeground = false;

    /**
     * Milliseconds since the epoch, as passed to Date in toString. The -1 default therefore prints
     * as a moment just before the epoch.
     */
    public long requestedUTCScheduledTime = -1;

    public int recurrenceType = 0;
    /**
     * @return A summary of the object's state.
     */
    @Override
    public String toString() {
        // userInfo is rendered through UserInfoParser.toJson, which reads its notification_id and
        // user_data fields.
        Date scheduleTime = new Date(this.requestedUTCScheduledTime);

        return "NotificationParameters : " +
                "contentTitle = " + this.contentTitle + ", " +
                "contentFirstLine = " + this.contentFirstLine + ", " +
                "tickerText = " + this.tickerText + ", " +
                "smallIcon = " + this.smallIcon + ", " +
                "largeIcon = " + this.largeIcon + ", " +
                "userInfo = " + UserInfoParser.toJson(this.userInfo).toString() + ", " +
                "displayedInForeground = " + this.displayedInForeground + ", " +
                "requestedUTCScheduledTime = " + scheduleTime.toString();
    }
}
