// Stand-in for TapTap's ad SDK: the ad loader. It answers each load at once, with an error for a
// request whose space id is not positive and with a new ad of the asked type otherwise.
package com.tapsdk.tapad;

public final class TapAdNative {
    /** The error code for a request without a valid space id. */
    static final int ERROR_INVALID_SPACE_ID = 400;

    TapAdNative() {
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        if (request.spaceId <= 0) {
            listener.onError(ERROR_INVALID_SPACE_ID, invalidSpaceId(request));
        } else {
            listener.onRewardVideoAdLoad(new TapRewardVideoAd(request));
        }
    }

    public void loadInterstitialAd(AdRequest request, InterstitialAdListener listener) {
        if (request.spaceId <= 0) {
            listener.onError(ERROR_INVALID_SPACE_ID, invalidSpaceId(request));
        } else {
            listener.onInterstitialAdLoad(new TapInterstitialAd());
        }
    }

    public void loadBannerAd(AdRequest request, BannerAdListener listener) {
        if (request.spaceId <= 0) {
            listener.onError(ERROR_INVALID_SPACE_ID, invalidSpaceId(request));
        } else {
            listener.onBannerAdLoad(new TapBannerAd());
        }
    }

    public void loadSplashAd(AdRequest request, SplashAdListener listener) {
        if (request.spaceId <= 0) {
            listener.onError(ERROR_INVALID_SPACE_ID, invalidSpaceId(request));
        } else {
            listener.onSplashAdLoad(new TapSplashAd());
        }
    }

    private static String invalidSpaceId(AdRequest request) {
        return "Invalid space id: " + request.spaceId;
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoad(TapRewardVideoAd ad);
        void onError(int code, String message);
        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    public interface InterstitialAdListener {
        void onInterstitialAdLoad(TapInterstitialAd ad);
        void onError(int code, String message);
    }

    public interface BannerAdListener {
        void onBannerAdLoad(TapBannerAd ad);
        void onError(int code, String message);
    }

    public interface SplashAdListener {
        void onSplashAdLoad(TapSplashAd ad);
        void onError(int code, String message);
    }
}
