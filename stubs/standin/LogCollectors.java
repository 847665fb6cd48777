// Stand-in for the SDK's two log collectors, which cannot be had here: the syslog host that takes one UDP datagram
// per error line, and the log stream that takes JSON records over HTTP (route /kinesis on StandInServer). Both listen
// on 127.0.0.1; start() points the SDK's settings (system properties) at them. What they get is kept for tests.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.ubee.private_.ErrorUploader;
import in.ubee.private_.KinesisUploader;

public final class LogCollectors {

    private static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    private static DatagramSocket socket;

    private LogCollectors() {
    }

    /** The stream answers like a PutRecords call: 400 unless it names a stream and every record has a key and data. */
    static void register(StandInServer server) {
        server.route("/kinesis", call -> {
            JSONObject put = call.json();
            JSONArray records = put.optJSONArray("Records");
            if (put.optString("StreamName").isEmpty() || records == null || records.length() == 0) {
                return StandInServer.Reply.status(400);
            }
            JSONArray results = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (record.optString("PartitionKey").isEmpty() || !record.has("Data")) {
                    return StandInServer.Reply.status(400);
                }
                // Every record is accepted, on one fixed shard, with its index as its sequence
                // number. Real Kinesis PutRecords can reject single records (FailedRecordCount
                // above 0, with an ErrorCode for each), and it caps a request at 500 records.
                results.put(new JSONObject().put("ShardId", "shardId-000000000000").put("SequenceNumber", String.valueOf(i)));
            }
            return StandInServer.Reply.json(new JSONObject().put("FailedRecordCount", 0).put("Records", results));
        });
    }

    /** Starts the syslog receiver once per process and points the syslog and stream settings at the two stand-ins. */
    public static synchronized void start(StandInServer server) throws IOException {
        if (socket == null) {
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            Thread receiver = new Thread(() -> {
                byte[] buffer = new byte[65536];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    lines.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                }
            }, "syslog stand-in");
            receiver.setDaemon(true);
            receiver.start();
        }
        System.setProperty(ErrorUploader.PAPERTRAIL_HOST_PROPERTY, "127.0.0.1");
        System.setProperty(ErrorUploader.PAPERTRAIL_PORT_PROPERTY, String.valueOf(socket.getLocalPort()));
        System.setProperty(KinesisUploader.ENDPOINT_PROPERTY, server.baseUrl() + "/kinesis");
    }

    /** The syslog lines received so far, oldest first. */
    public static List<String> syslogLines() {
        synchronized (lines) {
            return new ArrayList<String>(lines);
        }
    }

    /** The data of every record sent to the stream so far, oldest first. */
    public static List<String> streamRecords(StandInServer server) throws JSONException {
        List<String> data = new ArrayList<String>();
        for (StandInServer.Call call : server.calls("/kinesis")) {
            JSONArray records = call.json().getJSONArray("Records");
            for (int i = 0; i < records.length(); i++) {
                data.add(records.getJSONObject(i).getString("Data"));
            }
        }
        return data;
    }
}
