// Stand-in for TapTap's ad SDK: a loaded reward video ad. Showing it plays it through to its
// listener, no view drawn, and grants the request's reward.
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapRewardVideoAd {
    private final AdRequest request;
    private RewardAdInteractionListener listener;
    private boolean valid = true;

    TapRewardVideoAd(AdRequest request) {
        this.request = request;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return valid;
    }

    public void showRewardVideoAd(Activity activity) {
        if (!valid || listener == null) {
            return;
        }
        listener.onAdShow(this);
        listener.onAdValidShow(this);
        listener.onVideoComplete(this);
        listener.onRewardVerify(this, true, request.rewardAmount, request.rewardName, 0, "");
        listener.onAdClose(this);
    }

    public void dispose() {
        valid = false;
    }

    public interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);
        void onAdValidShow(TapRewardVideoAd ad);
        void onAdClose(TapRewardVideoAd ad);
        void onVideoError(TapRewardVideoAd ad);
        void onRewardVerify(TapRewardVideoAd ad, boolean verify, int amount, String name, int code, String message);
        void onSkippedVideo(TapRewardVideoAd ad);
        void onVideoComplete(TapRewardVideoAd ad);
        void onAdClick(TapRewardVideoAd ad);
    }
}
