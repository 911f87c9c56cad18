/*
 * Builds an immutable set of project keys. Its build() accepts an unset application id, where
 * Firebase's builder throws.
 */
package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseOptions (stubs/): the project's keys for the registration
 * stand-in.
 */
public final class FirebaseOptions {
    private final String apiKey;
    private final String applicationId;
    private final String gcmSenderId;

    private FirebaseOptions(String apiKey, String applicationId, String gcmSenderId) {
        this.apiKey = apiKey;
        this.applicationId = applicationId;
        this.gcmSenderId = gcmSenderId;
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String gcmSenderId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(apiKey, applicationId, gcmSenderId);
        }
    }
}
