package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdRequest: holds nothing, since no ad service is asked.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
