package in.ubee.private_;

import android.support.annotation.NonNull;

/**
 * A scanned access point: MAC address and signal strength.
 */
public class BssidEntry implements Comparable {

    private final long mac;
    private final int rssi;

    @Override
    public int compareTo(Object obj) {
        return compareMac((BssidEntry) obj);
    }

    /**
     * MAC is presumed to lie in the lower 48 bits.
     *
     * @param macAddress 48 bit unsigned integer
     * @param rssi       RSSI given signed integer
     */
    public BssidEntry(long macAddress, int rssi) {
        this.mac = macAddress;
        this.rssi = rssi;
    }

    /**
     * MAC is presumed to be in colon-separated format.
     *
     * @param macAddress colon-separated hex string
     * @param rssi       RSSI given signed integer
     */
    public BssidEntry(String macAddress, int rssi) {
        this.mac = MacAddress.parse(macAddress);
        this.rssi = rssi;
    }

    public static BssidEntry fromScanResult(WifiScanResult data) {
        return new BssidEntry(data.getMacAddress(), data.getRssi());
    }

    public static BssidEntry fromProto(Shot.Bssid data) {
        return new BssidEntry(data.getMac(), data.getRssi());
    }

    public Shot.Bssid toProto() {
        return Shot.Bssid.newBuilder()
                .setMac(mac)
                .setRssi(rssi)
                .build();
    }

    public int compareMac(@NonNull BssidEntry other) {
        // Both MACs are at most 48 bits, so the subtraction cannot overflow and its sign gives the
        // order.
        return Long.signum(mac - other.mac);
    }

    @Override
    public String toString() {
        return MacAddress.format(mac) + " (" + rssi + ")";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Equality and hash depend only on the MAC; the RSSI is ignored, so two readings of one
        // access point are equal.
        int result = prime + (int) (mac ^ (mac >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof BssidEntry))
            return false;
        BssidEntry other = (BssidEntry) obj;
        if (Long.signum(mac - other.mac) != 0)
            return false;
        return true;
    }

    public static class MacAddress {
        public static String format(long mac) {
            StringBuilder sb = new StringBuilder();
            for (int i = 5; i >= 0; --i) {
                // Bytes are written high to low, e.g. 0x0A1B2C3D4E5F becomes 0A:1B:2C:3D:4E:5F.
                sb.append(String.format("%02X", (mac >> (i * 8)) & 0xFFL));
                if (i != 0) {
                    sb.append(':');
                }
            }
            return sb.toString();
        }

        public static long parse(String str) {
            long mac = 0;
            // Reads characters at positions 0,1,3,4 up to 15,16, so it expects the full
            // 17-character form; a shorter string of at least 6 chars throws, under 6 gives 0.
            if (str.length() >= 6) {
                for (int i = 0; i < 6; ++i) {
                    mac = (mac << 8) | (hexPair(str.charAt(i * 3), str.charAt(i * 3 + 1)) & 0xFFL);
                }
            }
            return mac;
        }

        private static byte hexPair(char a, char b) {
            return (byte) ((hexDigit(a) << 4) | hexDigit(b));
        }

        private static byte hexDigit(char c) {
            // Characters that are not hex digits count as 0.
            return '0' <= c && c <= '9' ? (byte) (c - '0') : 'a' <= c && c <= 'f' ? (byte) (c - 'a' + 10) : 'A' <= c && c <= 'F' ? (byte) (c - 'A' + 10) : (byte) 0;
        }
    }
}
