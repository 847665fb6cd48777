// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Logger.
package com.google.android.gms.analytics;

public class Logger {
    public void setLogLevel(int level) {
    }

    public static class LogLevel {
        public static final int ERROR = 3;
    }
}
