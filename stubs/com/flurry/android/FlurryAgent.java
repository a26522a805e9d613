// Stand-in for the Flurry analytics agent, which no registry serves here: it keeps whether a
// session is open and logs each session change and each event as the agent would record them,
// with no network.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean sessionOpen = false;

    public static synchronized void onStartSession(Context context, String apiKey) {
        sessionOpen = true;
        Log.i(TAG, "session started for " + context.getPackageName() + " with key " + apiKey);
    }

    public static synchronized void onEndSession(Context context) {
        sessionOpen = false;
        Log.i(TAG, "session ended for " + context.getPackageName());
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "event " + eventId + (timed ? " (timed) " : " ") + parameters
                + (sessionOpen ? " in session" : " outside a session"));
    }
}
