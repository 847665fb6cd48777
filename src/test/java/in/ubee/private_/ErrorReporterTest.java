package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import in.ubee.api.Sdk;
import standin.LogCollectors;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** Counts a callback's answers. */
    private static final class Answers extends AdCallback<Void> {
        /**
         * Both start with no permits, so each permit is one answer.
         */
        final Semaphore successes = new Semaphore(0);
        final Semaphore failures = new Semaphore(0);

        @Override
        public void onSuccess(Void result) {
            successes.release();
        }

        @Override
        public void onFailure(AdRequestException error) {
            failures.release();
        }

        void await(int count) throws InterruptedException {
            // Only successes count here: a failure leaves this waiting the full 20 s and then
            // fails the test.
            assertTrue("answers", successes.tryAcquire(count, 20, TimeUnit.SECONDS));
        }
    }

    @Before
    public void pointAtStandIns() throws Exception {
        server = StandInServer.start();
        LogCollectors.start(server);
    }

    @After
    public void restoreUploadDelay() {
        // Puts back the 20 s base and 10 s jitter that start() schedules with, so later tests see
        // the usual delay.
        BackoffTask.baseDelaySeconds = 20;
        BackoffTask.maxJitterSeconds = 10;
    }

    private List<String> lines(String tag) {
        List<String> found = new ArrayList<>();
        for (String line : LogCollectors.syslogLines()) {
            // The tag must sit between a space and ": ", so "Job_B" does not also match a longer
            // tag that starts with it.
            if (line.contains(" " + tag + ": ")) {
                found.add(line);
            }
        }
        return found;
    }

    private List<JSONObject> records(String tag) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String data : LogCollectors.streamRecords(server)) {
            JSONObject record = new JSONObject(data);
            if (record.getString("tag").equals(tag)) {
                found.add(record);
            }
        }
        return found;
    }

    @Test
    public void reportedErrorsAreUploadedToBothCollectorsOnceAndLeaveTheDatabases() throws Exception {
        // Modules and the reporter live as long as the test JVM: start from an unclaimed state.
        Field active = Sdk.Module.class.getDeclaredField("active");
        active.setAccessible(true);
        for (Sdk.Module module : new Sdk.Module[] {Sdk.Module.ERROR_UPLOAD, Sdk.Module.ADS_ANALYTICS, Sdk.Module.INDEPENDENT_MODULES}) {
            active.set(module, true);
        }
        Field instance = ErrorReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        ErrorReporter.start(context, null);
        Answers stored = new Answers();
        ErrorReporter.reportError("Job B", new IllegalStateException("b failed"), Sdk.Module.ADS_ANALYTICS, false, stored);
        stored.await(1);
        // "Job B" is only stored so far: neither collector has a line or record under its "Job_B"
        // form.
        assertEquals(0, lines("Job_B").size() + records("Job_B").size());

        // The upload that start schedules after 20-30 s, due at once here.
        BackoffTask.baseDelaySeconds = 0;
        BackoffTask.maxJitterSeconds = 0;
        Answers uploaded = new Answers();
        ErrorReporter.start(context, uploaded);
        // Two successes, one for each of the two collectors.
        uploaded.await(2);

        String line = lines("Job_B").get(0);
        // The whole trace must be on one line, with a tab before each "at".
        assertTrue(line, line.matches("<11>[A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d:\\d\\d Android-API Job_B: 1\\.9\\.3 \\S+ "
                + context.getPackageName() + " \\S+ \\S+ java\\.lang\\.IllegalStateException: b failed \tat \\S+ .*"));
        assertTrue(line, !line.contains("\n"));
        JSONObject record = records("Job_B").get(0);
        assertEquals("sdk_error_log", record.getString("type"));
        assertEquals(context.getPackageName(), record.getString("app_package_name"));
        assertEquals("IllegalStateException: b failed", record.getString("error_msg"));
        assertTrue(record.getString("stacktrace").contains("b failed\n\tat "));

        // The short form stores and uploads at once; what was sent before is not sent again.
        Answers shortForm = new Answers();
        ErrorReporter.reportError("Job A", new RuntimeException("a failed"), shortForm);
        shortForm.await(2);
        assertEquals(1, lines("Job_A").size());
        assertEquals(1, records("Job_A").size());
        assertEquals(1, lines("Job_B").size());
        assertEquals(1, records("Job_B").size());
        // After a successful upload, neither database keeps a row.
        assertTrue(new ErrorLogDatabase(context, null).getErrors(context).isEmpty());
        assertTrue(new PapertrailDatabase(context, null).getErrors(context).isEmpty());
    }

    @Test
    public void errorLogUploadSendsTheOldest500AndTrimsTheRestToTheNewest1000() throws Exception {
        ErrorLogDatabase db = new ErrorLogDatabase(context, null);
        // Inserts 1600 rows whose dates are 1 to 1600 and whose messages are "error 1" to "error
        // 1600".
        db.getDatabase().execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 1600) "
                + "INSERT INTO error(date, tag, error, stacktrace) SELECT i, 'Trim', 'error ' || i, '' FROM n");
        Answers answers = new Answers();
        ErrorUploader.uploadErrorLogs(context, db, answers);
        answers.await(1);

        List<JSONObject> sent = records("Trim");
        assertEquals(500, sent.size());
        assertEquals("error 1", sent.get(0).getString("error_msg"));
        assertEquals("error 500", sent.get(499).getString("error_msg"));
        // Date 500, read as milliseconds since the epoch, is 0.500 s past 1970-01-01.
        assertEquals("1970-01-01T00:00:00.500Z", sent.get(499).getString("sdt"));
        QueryResult<String> left = db.getErrors(context);
        assertEquals(1000, left.getKeys().size());
        // 1600 rows − 500 sent leaves 1100, trimmed to the newest 1000, so the first key left is
        // 601.
        assertEquals(601L, (long) left.getKeys().get(0));
    }

    @Test
    public void failedUploadsKeepTheRows() throws Exception {
        System.clearProperty(ErrorUploader.PAPERTRAIL_HOST_PROPERTY);
        // This path of the server has no stream, so the record upload fails.
        System.setProperty(KinesisUploader.ENDPOINT_PROPERTY, server.baseUrl() + "/no-stream");
        ErrorLogDatabase errors = new ErrorLogDatabase(context, null);
        PapertrailDatabase syslog = new PapertrailDatabase(context, null);
        errors.insertError(context, "Kept", "kept", "trace");
        syslog.insertError(context, "Kept", "kept", "trace");

        Answers answers = new Answers();
        ErrorUploader.uploadErrorLogs(context, errors, answers);
        ErrorUploader.uploadPapertrailLogs(context, syslog, answers);
        // No wait comes first: the test expects both failures to be answered before the upload
        // calls return.
        assertEquals(2, answers.failures.availablePermits());
        assertEquals(1, errors.getErrors(context).getKeys().size());
        assertEquals(1, syslog.getErrors(context).getKeys().size());
    }
}
