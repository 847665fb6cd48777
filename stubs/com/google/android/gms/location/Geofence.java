// Stand-in for Google Play services' com.google.android.gms.location.Geofence (not available here):
// the transition constants and the Builder the SDK calls, plus the region GeofencingClient checks.
package com.google.android.gms.location;

public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;
    /** Wall-clock expiry in ms; negative durations give an already expired geofence. */
    final long expirationTime;

    Geofence(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expirationTime) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationTime = expirationTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = Long.MAX_VALUE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /** Accepted for the real API's sake; the stand-in checks each location it is given at once. */
        public Builder setNotificationResponsiveness(int responsivenessMillis) {
            return this;
        }

        /**
         * Nothing is checked here. Play services' build throws when the id, region, transitions or
         * expiration is unset, and treats -1 as never expiring.
         */
        public Geofence build() {
            long now = System.currentTimeMillis();
            long expiration = expirationDuration > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + expirationDuration;
            return new Geofence(requestId, transitionTypes, latitude, longitude, radius, expiration);
        }
    }
}
