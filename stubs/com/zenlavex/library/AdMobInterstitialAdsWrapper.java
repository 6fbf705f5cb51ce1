// Stand-in for the maker's interstitial ad wrapper: it keeps the offline ad's image; no ad is
// loaded or shown here.
package com.zenlavex.library;

import android.app.Activity;

public class AdMobInterstitialAdsWrapper {

    public static int offlineImageId;

    public static void init(Activity activity, String adUnitId, int offlineImageId, String offlinePackageName, boolean testing) {
        AdMobInterstitialAdsWrapper.offlineImageId = offlineImageId;
    }
}
