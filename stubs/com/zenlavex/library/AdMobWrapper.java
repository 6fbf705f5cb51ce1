// Stand-in for the maker's AdMob banner wrapper: it keeps the app id and the last lifecycle call that
// reached it; no ad is loaded or shown here, so back is never consumed.
package com.zenlavex.library;

import android.app.Activity;

public class AdMobWrapper {

    public static String appId;
    public static String lastLifecycleCall;

    public static void initWithAppID(Activity activity, String appId, boolean testing, String testDeviceId) {
        AdMobWrapper.appId = appId;
    }

    public static void onStart(Activity activity) { lastLifecycleCall = "start"; }

    public static void onResume(Activity activity) { lastLifecycleCall = "resume"; }

    public static void onPause(Activity activity) { lastLifecycleCall = "pause"; }

    public static void onStop(Activity activity) { lastLifecycleCall = "stop"; }

    public static void onDestroy(Activity activity) { lastLifecycleCall = "destroy"; }

    public static boolean onBackPressed() {
        return false;
    }
}
