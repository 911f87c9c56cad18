package com.soldelin.core.frontend.notifications.data;

/**
 * A message for Unity that waits until a listener is set.
 */
public class UnityMessage {
    public final String method;

    public final String parameters;

    public UnityMessage(String method, String parameters) {
        this.method = method;
        this.parameters = parameters;
    }
}
