// Stand-in for TapTap's ad SDK: a loaded interstitial ad. Showing it plays it through to its
// listener, no view drawn.
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapInterstitialAd {
    private InterstitialAdInteractionListener listener;
    private boolean valid = true;

    TapInterstitialAd() {
    }

    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return valid;
    }

    public void show(Activity activity) {
        if (!valid || listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onAdValidShow();
        listener.onAdClose();
    }

    public void dispose() {
        valid = false;
    }

    public interface InterstitialAdInteractionListener {
        void onAdShow();
        void onAdValidShow();
        void onAdError();
        void onAdClose();
        void onAdClick();
    }
}
