package com.soldelin.core.frontend.notifications.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What Unity gets back about a notification: its id and the game's own data. Parcelable, so it
 * travels in the alarm's intent and in the intent of a tapped notification.
 */
public class UserInfo implements Parcelable {
    public String notification_id;

    public String user_data;

    public UserInfo() {
    }

    public UserInfo(String notificationId, String userData) {
        notification_id = notificationId;
        user_data = userData;
    }

    protected UserInfo(Parcel in) {
        notification_id = in.readString();
        user_data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notification_id);
        dest.writeString(user_data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
