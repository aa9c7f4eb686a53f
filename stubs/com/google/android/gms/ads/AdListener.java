/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads.AdListener), which no
 * registry serves. The ad service is not rebuilt: no ad is ever loaded, so nothing calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
