// Stand-in for TapTap's ad SDK: a loaded splash ad. Showing it plays it through to its listener
// until its time is over, no view drawn.
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapSplashAd {
    private AdInteractionListener listener;
    private boolean valid = true;

    TapSplashAd() {
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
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
        listener.onAdTimeOver();
    }

    public void dispose() {
        valid = false;
    }

    public interface AdInteractionListener {
        void onAdShow();
        void onAdValidShow();
        void onAdSkip();
        void onAdTimeOver();
        void onAdClick();
    }
}
