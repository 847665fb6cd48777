/*
 * Writes debug, info, warning and error messages under one fixed tag, but only while
 * Sdk.isEnabled() is true; otherwise every call is silent.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Sdk;

public final class SdkLog {


    //********************************************************************************************************************
    // Static Methods
    //********************************************************************************************************************

    public static void debug(String s) {
        if (Sdk.isEnabled()) {
            Log.d("InLocoMedia", s);
        }
    }

    public static void info(String s) {
        if (Sdk.isEnabled()) {
            Log.i("InLocoMedia", s);
        }
    }

    public static void warn(String s) {
        if (Sdk.isEnabled()) {
            Log.w("InLocoMedia", s);
        }
    }

    public static void warnWithException(String message, Throwable e) {
        if (Sdk.isEnabled()) {
            // The exception is folded into the message text through
            // AdRequestException.getFormattedMessage, so no stack trace is logged.
            Log.w("InLocoMedia", message + ". " + AdRequestException.getFormattedMessage(e));
        }
    }

    public static void error(String s) {
        if (Sdk.isEnabled()) {
            Log.e("InLocoMedia", s);
        }
    }

}
