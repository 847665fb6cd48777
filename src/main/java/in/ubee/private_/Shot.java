package in.ubee.private_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wire models of wifi scans: one access point ({@link Bssid}) and one timed scan ({@link Batch}).
 */
public final class Shot {

    private Shot() { }

    public static final class Bssid {
        private final long mac;
        private final int rssi;

        private Bssid(long mac, int rssi) {
            this.mac = mac;
            this.rssi = rssi;
        }

        /** @return the MAC address in the lower 48 bits */
        public long getMac() {
            return mac;
        }

        public int getRssi() {
            return rssi;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Unset fields build as 0.
         */
        public static final class Builder {
            private long mac;
            private int rssi;

            public Builder setMac(long mac) {
                this.mac = mac;
                return this;
            }

            public Builder setRssi(int rssi) {
                this.rssi = rssi;
                return this;
            }

            public Bssid build() {
                return new Bssid(mac, rssi);
            }
        }
    }

    public static final class Batch {
        private final long timestamp;
        private final List<Bssid> entries;

        private Batch(long timestamp, List<Bssid> entries) {
            this.timestamp = timestamp;
            // Wraps the copy made in build, so entries added to the builder later don't change a
            // built batch.
            this.entries = Collections.unmodifiableList(entries);
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getEntryCount() {
            return entries.size();
        }

        /**
         * The index runs from 0 to getEntryCount() - 1; anything else throws
         * IndexOutOfBoundsException.
         */
        public Bssid getEntries(int index) {
            return entries.get(index);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private long timestamp;
            /**
             * Entries accumulate across builds. addAllEntries appends and never replaces, so a
             * reused builder includes earlier entries.
             */
            private final List<Bssid> entries = new ArrayList<Bssid>();

            public Builder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public Builder addAllEntries(Iterable<Bssid> values) {
                for (Bssid value : values) {
                    entries.add(value);
                }
                return this;
            }

            public Batch build() {
                return new Batch(timestamp, new ArrayList<Bssid>(entries));
            }
        }
    }
}
