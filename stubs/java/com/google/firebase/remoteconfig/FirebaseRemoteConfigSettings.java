/*
 * Stand-in for Firebase (com.google.firebase), which no registry here serves; only the members the
 * project calls.
 */
package com.google.firebase.remoteconfig;

/**
 * Holds the minimum fetch interval, 43200 seconds unless set. setMinimumFetchIntervalInSeconds
 * keeps a negative value in this stub, whereas Firebase's builder throws IllegalArgumentException.
 */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 43200;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
