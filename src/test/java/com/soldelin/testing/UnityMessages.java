package com.soldelin.testing;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The messages that reached Unity, as the Unity stand-in logged them. */
public final class UnityMessages {
    private UnityMessages() {
    }

    public static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits for the next message to Unity with this method name after the first ones; gives its index. */
    public static int await(String method, int after) {
        return Await.until(() -> {
            List<String> messages = all();
            for (int i = after; i < messages.size(); i++) {
                if (messages.get(i).contains(", " + method + ", ")) {
                    return i;
                }
            }
            return null;
        });
    }

    /** The message part of a line. */
    public static String message(String line) {
        int start = line.indexOf(", ", line.indexOf(", ") + 2) + 2;
        return line.substring(start, line.length() - 1);
    }

    public static String line(String gameObject, String method, String message) {
        return "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")";
    }
}
