/*
 * Stand-in for the analytics SDK's StatService, which no package registry serves. It sends
 * nothing anywhere: each call is only written to the log.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + ": " + label);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /**
     * The boolean argument is ignored and the channel is only logged, not kept.
     */
    public static void setAppChannel(Context context, String channel, boolean withCrash) {
        Log.d(TAG, "channel " + channel);
    }
}
