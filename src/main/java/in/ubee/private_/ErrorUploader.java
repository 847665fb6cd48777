/*
 * Moves stored log entries off the device and then clears them locally. uploadMainLogs and
 * uploadErrorLogs read up to 500 formatted entries and send them as one batch through
 * KinesisUploader. They then delete exactly the uploaded ids and trim the table.
 * uploadPapertrailLogs sends every stored entry as its own UDP datagram to a configured syslog
 * host. Each method returns without calling the callback when its database is null, reports
 * success on an empty dump, and turns any Throwable into an AdConfigException for the callback.
 */
package in.ubee.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Uploads the entries stored in the log databases and removes the uploaded ones.
 */
public final class ErrorUploader {


    //********************************************************************************************************************
    // Variables
    //********************************************************************************************************************

    private static final String TAG = LogTags.tagFor(ErrorUploader.class);
    /**
     * These system property names are read by uploadPapertrailLogs to find the syslog destination.
     */
    public static final String PAPERTRAIL_HOST_PROPERTY = "ubee.papertrail.host";
    public static final String PAPERTRAIL_PORT_PROPERTY = "ubee.papertrail.port";


    //********************************************************************************************************************
    // Constructor
    //********************************************************************************************************************

    private ErrorUploader() {
    }


    //********************************************************************************************************************
    // Log methods
    //********************************************************************************************************************

    public static void uploadMainLogs(Context context, MainLogDatabase mainDatabase, @Nullable AdCallback<Void> callback) {
        if (mainDatabase == null) {
            return;
        }

        try {
            // At most 500 rows are read per call; any rows beyond that stay stored for the next
            // run.
            QueryResult<String> dump = mainDatabase.getErrors(context, 500);
            // getErrors returns null when disabled or on a database failure, so this throws into
            // the catch and the callback receives a failure.
            Preconditions.checkNotNull(dump, "Analytics Database dump");

            if (dump.isEmpty()) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }

            KinesisUploader.upload(context, "log-central-main-stream", String.valueOf(System.currentTimeMillis()), dump.getValues(), "us-east-1", "YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
            // Deletion happens only after upload returns without throwing, so a failed upload
            // leaves the rows in place for a later run. Deleting by the dumped keys keeps any rows
            // inserted in the meantime.
            mainDatabase.deleteErrors(dump.getKeys());
            // Trimming keeps the table at the newest 1000 rows once the uploaded ones are gone.
            mainDatabase.trimErrors();

            if (callback != null) {
                callback.onSuccess(null);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailure(new AdConfigException(e));
            }
        }
    }

    public static void uploadErrorLogs(Context context, ErrorLogDatabase errorDatabase, @Nullable AdCallback<Void> callback) {
        if (errorDatabase == null) {
            return;
        }

        try {
            QueryResult<String> dump = errorDatabase.getErrors(context, 500);
            Preconditions.checkNotNull(dump, "Errors database dump");

            if (dump.isEmpty()) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }

            // Follows the same flow as uploadMainLogs, with the error database as the source.
            KinesisUploader.upload(context, "log-central-main-stream", String.valueOf(System.currentTimeMillis()), dump.getValues(), "us-east-1", "YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");
            errorDatabase.deleteErrors(dump.getKeys());
            errorDatabase.trimErrors();

            if (callback != null) {
                callback.onSuccess(null);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailure(new AdConfigException(e));
            }
        }
    }

    public static void uploadPapertrailLogs(Context context, PapertrailDatabase papertrailDatabase, @Nullable AdCallback<Void> callback) {
        if (papertrailDatabase == null) {
            return;
        }

        // The socket is declared outside try so finally can close it on every path, including the
        // early return for an empty dump.
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The syslog collector is a setting: host from the system property (no default, so
            // nothing is sent while it is unset), port 52579 unless set.
            String host = System.getProperty(PAPERTRAIL_HOST_PROPERTY);
            if (host == null || host.isEmpty()) {
                throw new IOException("No syslog host set (system property " + PAPERTRAIL_HOST_PROPERTY + ")");
            }
            InetAddress address = InetAddress.getByName(host);

            // No limit applies here: every stored row is read and sent in this call.
            QueryResult<String> dump = papertrailDatabase.getErrors(context);
            Preconditions.checkNotNull(dump, "Errors database dump");

            if (dump.isEmpty()) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }

            byte[] message;
            DatagramPacket packet;
            for (String line : dump.getValues()) {
                // getBytes uses the platform default charset. Each entry becomes one datagram, and
                // the port property is read again for every packet.
                message = line.getBytes();
                packet = new DatagramPacket(message, message.length, address, Integer.getInteger(PAPERTRAIL_PORT_PROPERTY, 52579));
                socket.send(packet);
            }

            // UDP gives no delivery report, so rows are deleted once every send call has returned
            // without an exception.
            papertrailDatabase.deleteErrors(dump.getKeys());
            papertrailDatabase.trimErrors();

            if (callback != null) {
                callback.onSuccess(null);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailure(new AdConfigException(e));
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

}
