/*
 * Static settings read elsewhere; myGallery gives adUnitId to its interstitial ad.
 */
package com.teltetia.style.stickers;

public class AppConstants {
    public static String adUnitId="YOUR_AD_UNIT_ID";
    public static String contactEmail="developer@mail.example";
}
