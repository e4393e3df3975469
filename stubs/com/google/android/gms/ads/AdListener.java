// Stand-in for the Google Mobile Ads SDK (not the real SDK): lets the app's ad calls run; it serves no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
