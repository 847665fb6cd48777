// Stand-in for AdMob's ad request (com.google.android.gms.ads.AdRequest); AdMob cannot be used here.
// The targeting values are accepted and not sent anywhere.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        /**
         * Every value given to the builder is dropped; AdMob's real request carries keywords, test
         * devices and targeting to its ad server.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
