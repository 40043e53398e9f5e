package com.xinlan.imageeditlibrary.editimage;

public class AdConstants {
    /**
     * The one interstitial ad unit id of the editor's screens.
     */
    public static final String INTERSTITIAL_ID = "YOUR_AD_UNIT_ID";
}
