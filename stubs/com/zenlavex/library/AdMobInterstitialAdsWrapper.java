// Stand-in for the maker's interstitial ad wrapper: it keeps the ad unit and the offline ad's image;
// no ad is loaded or shown here.
package com.zenlavex.library;

import android.app.Activity;

public class AdMobInterstitialAdsWrapper {

    public static String adUnitId;
    public static int offlineImageId;

    public static void init(Activity activity, String adUnitId, int offlineImageId, String offlinePackageName, boolean testing) {
        AdMobInterstitialAdsWrapper.adUnitId = adUnitId;
        AdMobInterstitialAdsWrapper.offlineImageId = offlineImageId;
    }
}
