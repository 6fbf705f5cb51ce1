// Stand-in for the maker's offline ads: it keeps the timer length; no offline ad is shown here.
package com.zenlavex.library;

import android.app.Activity;

public class OfflineAdsActivity extends Activity {

    public static int timerSeconds;

    public static void initTimer(Activity activity, int seconds) {
        timerSeconds = seconds;
    }
}
