// Stand-in for TapTap's ad SDK: a loaded banner ad. Showing it at a baseline and offset tells its
// listener that it shows, no view drawn; it stays up until disposed.
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapBannerAd {
    private BannerInteractionListener listener;
    private boolean valid = true;

    TapBannerAd() {
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return valid;
    }

    public void show(Activity activity, int baseline, int offset) {
        if (!valid || listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onAdValidShow();
    }

    public void dispose() {
        valid = false;
    }

    public interface BannerInteractionListener {
        void onAdShow();
        void onAdValidShow();
        void onAdClose();
        void onAdClick();
    }
}
