package in.ubee.private_;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response cache: an in-memory LRU in front of one file per entry in the app cache dir. Both are
 * kept under the size limit (bytes); the least recently used entries / oldest files go first.
 */
public final class CacheManager {

    private static final long DEFAULT_SIZE = 10 * 1024 * 1024;
    private static CacheManager instance;

    private final File directory;
    /**
     * The access-order flag makes iteration start at the least recently used entry, which trim
     * evicts first.
     */
    private final LinkedHashMap<String, byte[]> memory = new LinkedHashMap<String, byte[]>(16, 0.75f, true);
    private long memoryBytes;
    private long maxBytes = DEFAULT_SIZE;

    private CacheManager(Context context) {
        directory = new File(context.getCacheDir(), "ubee-http");
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an Activity.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void setCacheSize(long bytes) {
        // A negative size is clamped to 0, so trim then drops every memory entry and every
        // non-empty file.
        maxBytes = Math.max(0, bytes);
        trim();
    }

    synchronized byte[] get(String key) {
        byte[] data = memory.get(key);
        if (data == null) {
            File file = fileFor(key);
            if (file.isFile()) {
                try {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        data = StreamUtils.readBytes(in);
                    } finally {
                        in.close();
                    }
                    // A file hit is loaded into memory and counted in memoryBytes, like a put.
                    remember(key, data);
                } catch (IOException e) {
                    // A read failure counts as a miss.
                    return null;
                }
            }
        }
        return data;
    }

    synchronized void put(String key, byte[] data) {
        // Data larger than the whole limit is never stored, since trim would evict it at once.
        if (key == null || data == null || data.length > maxBytes) {
            return;
        }
        // The memory copy is kept even when the file write below fails.
        remember(key, data);
        try {
            directory.mkdirs();
            FileOutputStream out = new FileOutputStream(fileFor(key));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            SdkLog.warnWithException("Could not store a cached response", e);
        }
        trim();
    }

    private void remember(String key, byte[] data) {
        byte[] old = memory.put(key, data);
        // Replacing a 300-byte entry with a 500-byte one adds 200 to memoryBytes.
        memoryBytes += data.length - (old != null ? old.length : 0);
    }

    private void trim() {
        Iterator<Map.Entry<String, byte[]>> entries = memory.entrySet().iterator();
        while (memoryBytes > maxBytes && entries.hasNext()) {
            memoryBytes -= entries.next().getValue().length;
            entries.remove();
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first, so the running total keeps the newest files, and once it passes
                // maxBytes every older file is deleted.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > maxBytes) {
                file.delete();
            }
        }
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            return new File(directory, new BigInteger(1, digest).toString(16));
        } catch (Exception e) {
            // This name is used only when SHA-1 or UTF-8 is unavailable; keys with equal hash
            // codes share one file.
            return new File(directory, Integer.toHexString(key.hashCode()));
        }
    }
}
