package in.ubee.private_;

/**
 * Wire model of an application seen next to an access point (see {@link AppRecord}).
 */
public final class AppProto {

    private AppProto() { }

    /**
     * Immutable once built; fields never set on the builder keep Java defaults: null strings, 0
     * version code and last seen.
     */
    public static final class App {
        private final String macAddress;
        private final String appName;
        private final String packageName;
        private final int versionCode;
        private final long lastSeen;

        /**
         * Values are copied, so changing the builder after build does not change this App, and one
         * builder can build several.
         */
        private App(Builder b) {
            this.macAddress = b.macAddress;
            this.appName = b.appName;
            this.packageName = b.packageName;
            this.versionCode = b.versionCode;
            this.lastSeen = b.lastSeen;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public long getLastSeen() {
            return lastSeen;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Setters return the builder for chaining; nothing is validated, so build never fails.
         */
        public static final class Builder {
            private String macAddress;
            private String appName;
            private String packageName;
            private int versionCode;
            private long lastSeen;

            public Builder setMacAddress(String macAddress) {
                this.macAddress = macAddress;
                return this;
            }

            public Builder setAppName(String appName) {
                this.appName = appName;
                return this;
            }

            public Builder setPackageName(String packageName) {
                this.packageName = packageName;
                return this;
            }

            public Builder setVersionCode(int versionCode) {
                this.versionCode = versionCode;
                return this;
            }

            public Builder setLastSeen(long lastSeen) {
                this.lastSeen = lastSeen;
                return this;
            }

            public App build() {
                return new App(this);
            }
        }
    }
}
