package in.ubee.private_;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts log records into a log stream collector. The collector's URL is the system property
 * {@value #ENDPOINT_PROPERTY}; without it every upload fails, so the records stay stored.
 */
public final class KinesisUploader {

    public static final String ENDPOINT_PROPERTY = "ubee.kinesis.endpoint";

    private KinesisUploader() {
    }

    /**
     * Sends the records in one JSON POST: {"StreamName", "Region", "Records":[{"PartitionKey","Data"}]}.
     * The credentials are not sent: the collector is reached through its own configured URL.
     *
     * @throws IOException when no endpoint is set
     * @throws AdRequestException when the connection fails or the answer is not 2xx
     */
    public static void upload(Context context, String streamName, String partitionKey, List<String> records,
                              String region, String accessKey, String secretKey) throws IOException, JSONException, AdRequestException {
        // Read on every call, so the property may be set after startup.
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null || endpoint.isEmpty()) {
            throw new IOException("No log stream endpoint set (system property " + ENDPOINT_PROPERTY + ")");
        }
        JSONArray items = new JSONArray();
        // Every record gets the same partition key; an empty list still posts an empty Records
        // array.
        for (String record : records) {
            items.put(new JSONObject().put("PartitionKey", partitionKey).put("Data", record));
        }
        byte[] body = new JSONObject().put("StreamName", streamName).put("Region", region).put("Records", items)
                .toString().getBytes("UTF-8");

        // A plain HttpRequest: no SDK headers, no credential and no cache policy, so every call
        // goes to the network.
        HttpRequest request = new HttpRequest(context, endpoint);
        request.setBody(body, "application/json; charset=utf-8");
        // Sent with no registry; nothing is returned, so success means only that no exception was
        // thrown.
        request.execute(null);
    }
}
