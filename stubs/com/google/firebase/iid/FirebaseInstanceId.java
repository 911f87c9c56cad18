package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (stubs/): instead of Firebase's registration
 * service, it issues a token for the app and sender and keeps it, so the same app and sender get
 * the same token again. A registration without a sender id fails, as the service refuses it.
 */
public class FirebaseInstanceId {
    private static final Map<FirebaseApp, FirebaseInstanceId> instances = new HashMap<>();

    private final FirebaseApp app;
    private final Map<String, String> tokens = new HashMap<>();

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId instance = instances.get(app);
        if (instance == null) {
            instance = new FirebaseInstanceId(app);
            instances.put(app, instance);
        }
        return instance;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = scope + ":" + senderId;
        String token = tokens.get(key);
        if (token == null) {
            token = app.getName() + ":" + senderId + ":" + UUID.randomUUID();
            tokens.put(key, token);
        }
        return token;
    }
}
