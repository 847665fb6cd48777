package in.ubee.private_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanBatch {
    private final long timestamp;
    private final BssidEntry[] entries;

    public ScanBatch(long timestamp, BssidEntry[] entries) {
        this.timestamp = timestamp;
        this.entries = entries;
    }

    /**
     * Entries are sorted by MAC, so batches with the same access points list them in the same
     * order.
     */
    public static ScanBatch fromScans(List<WifiScanResult> results, long timestamp) {
        BssidEntry[] entries = new BssidEntry[results.size()];
        int i = 0;
        for (WifiScanResult res : results) {
            entries[i] = BssidEntry.fromScanResult(res);
            i++;
        }
        Arrays.sort(entries);
        return new ScanBatch(timestamp, entries);
    }

    /**
     * Entries are taken in proto order and not sorted again.
     */
    public static ScanBatch fromProto(Shot.Batch batch) {
        BssidEntry[] entries = new BssidEntry[batch.getEntryCount()];
        for (int i = 0; i < entries.length; ++i) {
            entries[i] = BssidEntry.fromProto(batch.getEntries(i));
        }
        return new ScanBatch(batch.getTimestamp(), entries);
    }

    public Shot.Batch toProto() {
        List<Shot.Bssid> protoEntries = new ArrayList<Shot.Bssid>(entries.length);
        for (BssidEntry entry : entries) {
            protoEntries.add(entry.toProto());
        }
        return Shot.Batch.newBuilder()
                .setTimestamp(timestamp)
                .addAllEntries(protoEntries)
                .build();
    }

    @Override
    public String toString() {
        // Logs the entry count, the timestamp and one line per entry.
        StringBuilder sb = new StringBuilder("WifiScan with " + entries.length + " apps in " + timestamp + " ms:\n");
        for (BssidEntry entry : entries) {
            sb.append(entry.toString()).append('\n');
        }
        return sb.toString();
    }
}
