// Stand-in for Google Mobile Ads: keeps the ad volume; no ad is loaded here.
package com.google.android.gms.ads;

public class MobileAds {

    private static float appVolume = 1.0F;

    public static void setAppVolume(float volume) { appVolume = volume; }

    public static float getAppVolume() { return appVolume; }
}
