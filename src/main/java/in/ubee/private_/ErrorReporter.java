/*
 * Collects SDK errors into two local databases and uploads them. start creates the shared
 * instance, cancels any earlier upload task and schedules a BackoffTask. That task removes legacy
 * cache files and uploads both stores while the ERROR_UPLOAD module is active. reportError logs at
 * once, then on a background thread claims the given module, disables it and, if the SDK is
 * enabled, hands off to sendError. sendError writes the error to both databases on TaskExecutors
 * and can upload straight away. reportError needs start or getInstance to have run first;
 * otherwise it fails through the callback.
 */
package in.ubee.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.Sdk;
import in.ubee.api.Sdk.Module;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Stores reported errors in the local error databases and uploads them.
 */
public final class ErrorReporter implements UncaughtExceptionHandler {

    //********************************************************************************************************************
    // Variables
    //********************************************************************************************************************

    private static final String TAG = LogTags.tagFor(ErrorReporter.class);

    /**
     * These are legacy log files in the cache directory, removed by deleteOldLogFiles on each
     * upload run.
     */
    @Deprecated
    protected static final String[] DEPRECATED_LOG_FILES = {"logger.log", "inlocomedia_theduitkxjemkbxe", "inlocomedia_qjxkwmbkxqwjqmbk"};
    /**
     * When false, uploadAll skips the PapertrailDatabase upload and only the error database is
     * sent.
     */
    private static boolean papertrailEnabled = true;

    private BackoffTask uploadTask;
    private Context appContext;

    private PapertrailDatabase papertrailDb;
    private ErrorLogDatabase errorDb;

    /**
     * The shared instance is created lazily under the class lock, and reportError's background
     * task reads it without that lock.
     */
    private static ErrorReporter instance;


    //********************************************************************************************************************
    // Static Methods
    //********************************************************************************************************************

    protected static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter(context);
        }
        return instance;
    }


    //********************************************************************************************************************
    // Setup and upload
    //********************************************************************************************************************

    private ErrorReporter(Context context) {
        // Both databases get this reporter as their uncaught-exception handler. appContext holds
        // the application context, which reportError checks for and the uploads use.
        papertrailDb = new PapertrailDatabase(context, this);
        errorDb = new ErrorLogDatabase(context, this);
        appContext = context.getApplicationContext();
    }

    public static synchronized void start(final Context context, final AdCallback<Void> callback) {
        try {
            final ErrorReporter reporter = getInstance(context);

            // Cancelling the earlier task first means repeated start calls leave only one
            // scheduled upload task.
            if (reporter.uploadTask != null) {
                reporter.uploadTask.cancel();
            }

            reporter.uploadTask = new BackoffTask() {

                @Override
                protected void doWork() {
                    try {
                        // The module is checked on each run rather than when scheduling, so
                        // turning ERROR_UPLOAD off makes later runs do nothing without cancelling
                        // the task.
                        if (Sdk.Module.ERROR_UPLOAD.isActive()) {
                            reporter.deleteOldLogFiles();
                            reporter.uploadAll(callback);
                        }
                    } catch (Throwable e) {
                    }
                }

                @Override
                protected void onError(Throwable t) {
                    // We do nothing
                }

            };

            reporter.uploadTask.scheduleTask(TAG);
        } catch (Throwable e) {
        }
    }

    /**
     * Uploads the error database first, then the PapertrailDatabase when enabled. Both uploaders
     * report to the same callback, so with both running it can be called twice.
     */
    private void uploadAll(@Nullable AdCallback<Void> callback) {
        ErrorUploader.uploadErrorLogs(appContext, errorDb, callback);

        if (papertrailEnabled) {
            ErrorUploader.uploadPapertrailLogs(appContext, papertrailDb, callback);
        }
    }

    /**
     * Returns true when every legacy file that existed was deleted. Absent files count as success,
     * and &= keeps trying the remaining files after a failure.
     */
    protected boolean deleteOldLogFiles() {
        boolean succeeded = true;
        File cacheDir = appContext.getCacheDir();
        for (String logFile : DEPRECATED_LOG_FILES) {
            File file = new File(cacheDir, logFile);
            if (file.exists()) {
                succeeded &= file.delete();
            }
        }

        return succeeded;
    }


    //********************************************************************************************************************
    // Error methods
    //********************************************************************************************************************

    public static void reportError(final String tag, final Throwable error) {
        // The cast selects the AdCallback overload over the Module one, since a bare null would
        // match both.
        reportError(tag, error, (AdCallback<Void>) null);
    }

    public static void reportError(final String tag, final Throwable error, @Nullable final AdCallback<Void> callback) {
        // The short forms upload right away under Module.INDEPENDENT_MODULES, while the Module
        // overloads default to no upload.
        reportError(tag, error, Module.INDEPENDENT_MODULES, true, callback);
    }

    public static void reportError(final String tag, final Throwable error, final Module module) {
        reportError(tag, error, module, false, null);
    }

    public static void reportError(final String tag, final Throwable error, final Module module, final boolean upload) {
        reportError(tag, error, module, upload, null);
    }

    public static void reportError(final String tag, final Throwable error, final Module module, final boolean upload, @Nullable final AdCallback<Void> callback) {
        // Logging happens on the caller's thread first, so the error reaches logcat even when the
        // claim fails or the SDK is disabled.
        LogTags.logCritical(tag, error);
        ThreadDispatcher.runInBackground(new Runnable() {

            @Override
            public void run() {
                // Work goes on only when module.claim() returns true, and the module is disabled
                // before the error is stored.
                if (module.claim()) {
                    LogTags.logCritical(tag, error);
                    try {
                        module.disable();

                        // instance is set by getInstance, which start calls; before that, this
                        // throws into the catch below and the callback receives the failure.
                        if (instance == null || instance.appContext == null) {
                            throw new NullPointerException(TAG + ".notifyError called before start method");
                        }

                        if (Sdk.isSdkEnabled()) {
                            instance.sendError(tag, error, upload, callback);
                        } else {
                            if (callback != null) {
                                callback.onFailure(new AdRequestException("Environment state may be Production."));
                            }
                        }
                    } catch (Throwable e) {
                        if (callback != null) {
                            callback.onFailure(new AdRequestException("Notify error has failed", e));
                        }
                    }
                }
            }
        });
    }

    private void sendError(final String tag, final Throwable error, final boolean upload, @Nullable final AdCallback<Void> callback) {
        TaskExecutors.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (Sdk.Module.ERROR_UPLOAD.isActive()) {
                        // The PapertrailDatabase receives the trace on a single line with newlines
                        // turned into spaces, while the error database keeps the full multi-line
                        // trace.
                        long id = papertrailDb.insertError(appContext, tag, AdRequestException.getFormattedMessage(error), getStackTraceLine(error));
                        long errorId = errorDb.insertError(appContext, tag, AdRequestException.getFormattedMessage(error), getStackTrace(error));

                        // insertError returns -1 on failure or when disabled, so success in either
                        // database is enough to continue.
                        if (id == -1 && errorId == -1) {
                            // Neither database stored the error
                            if (callback != null) {
                                callback.onFailure(new AdRequestException());
                            }
                        } else {
                            if (upload) {
                                uploadAll(callback);
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            }
                        }
                    } else if (callback != null) {
                        callback.onFailure(new AdRequestException("Error upload is inactive"));
                    }
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onFailure(new AdRequestException("Notify error has failed", e));
                    }
                }
            }
        });
    }

    private static String getStackTrace(final Throwable throwable) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Replaces each newline with a space; for example, a trace of two lines becomes one line with
     * a space where the break was.
     */
    private static String getStackTraceLine(final Throwable throwable) {
        return getStackTrace(throwable).replace('\n', ' ');
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (Sdk.Module.ERROR_UPLOAD.claim()) {
        }
    }

}
