package com.lanvavik.rando.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Works out the calling location for debug tracing; nothing is written out.
 */
public final class DebugLog {

    /**
     * Stays false until initDebugFlag runs, so traceIfDebug does nothing before then.
     */
    private static boolean debuggable = false;

    /** Determine whether the application is flagged as debuggable.
     */
    public static final void initDebugFlag(final Context context) {
        // Tests the FLAG_DEBUGGABLE bit from the application info.
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** Compute the location of the call when debuggable.
     *
     */
    public static final void traceIfDebug() {
        if (debuggable) {
            String message = callerLocation();
        }
    }

    /** Compute the location of the call.
     *
     */
    public static final void logInfo() {
        String message = callerLocation();
    }

    /** Compute the location of the call.
     *
     */
    public static final void logError() {
        String message = callerLocation();
    }

    private static String callerLocation() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        try {
            // Index 4 skips two frames inside getStackTrace, then callerLocation and the public
            // log method, and lands on that method's caller. An extra wrapper shifts this. A
            // shorter stack gives "".
            StackTraceElement e = trace[4];
            sb.append(e.getFileName()).append("[").append(e.getLineNumber())
            .append("].").append(e.getMethodName());
        } catch (IndexOutOfBoundsException ioob) {
        }
        return sb.toString();
    }

    /**
     * Return whether this build is debuggable, using the flag set by initDebugFlag.
     *
     * @return <code>true</code> if debuggable
     */
    public static boolean isDebuggable() {
        return debuggable;
    }

}
