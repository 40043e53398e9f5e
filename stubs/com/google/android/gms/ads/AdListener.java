// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, called by no one
// since the stand-in InterstitialAd never loads an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
