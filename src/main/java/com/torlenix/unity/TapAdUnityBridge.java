/*
 * Bridges Unity script calls to the TapAd SDK on Android and reports ad events back to Unity as
 * JSON strings. initialize builds the SDK config and creates the shared TapAdNative on the UI
 * thread while the caller waits. A load also creates TapAdNative itself if it is missing. Each
 * load method returns a fresh handle at once, loads on the UI thread and, on success, stores the
 * ad in ADS under that handle. showAd, isAdValid and destroyAd look the ad up by that handle. Load
 * results go to a LoadListener on the main looper, and show, click, close, skip and reward events
 * go through UnitySendMessage.
 */
package com.torlenix.unity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.TapSplashAd;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Unity-facing Android bridge.
 */
public final class TapAdUnityBridge {
    /**
     * Name of the Unity GameObject that UnitySendMessage targets; UNITY_METHOD is the method
     * called on it with the JSON payload.
     */
    private static final String UNITY_RECEIVER = "DirichletAdEventReceiver";
    private static final String UNITY_METHOD = "OnNativeEvent";
    /**
     * Maps handles to loaded ads. It is written from SDK callbacks and read from Unity's calling
     * thread, hence the concurrent map. An entry exists only after a load succeeded and until
     * destroyAd removes it.
     */
    private static final Map<String, AdHolder> ADS = new ConcurrentHashMap<>();

    /**
     * Shared loader created on the UI thread by initialize or lazily by loadOnUiThread; every load
     * method calls through it.
     */
    private static TapAdNative adNative;
    /**
     * True only when the last attempt to create adNative returned non-null.
     */
    private static boolean initialized;

    private TapAdUnityBridge() {
    }

    // The third argument is accepted for the Unity call signature but not used.
    public static boolean initialize(final String appId,
                                     final String channel,
                                     final String reserved,
                                     final boolean enableLog,
                                     final String mediaName,
                                     final String mediaKey,
                                     final String tapClientId,
                                     final String dataPayload,
                                     final boolean shakeEnabled,
                                     final String mediaVersion,
                                     final String aggregationChannel) {
        // Without a current Unity activity there is no UI thread to post to, so initialization
        // fails at once.
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return false;
        }

        // Filled in on the UI thread and read back here after runOnUiThreadBlocking returns, which
        // is why a thread-safe holder is used instead of a local boolean.
        final AtomicBoolean success = new AtomicBoolean(false);
        // Blocks the caller for at most five seconds. If the UI work has not finished by then,
        // success is still false and initialize returns false even if the SDK finishes later.
        runOnUiThreadBlocking(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-numeric or null appId becomes media id 0 through parseLong, not an
                    // exception.
                    TapAdConfig.Builder builder = new TapAdConfig.Builder()
                            .withMediaId(parseLong(appId))
                            .withMediaName(orEmpty(mediaName))
                            .withMediaKey(orEmpty(mediaKey))
                            .enableDebug(enableLog)
                            .shakeEnabled(shakeEnabled);
                    // Optional settings are applied only when non-null and non-empty, so the SDK
                    // keeps its own defaults for blank values.
                    if (!isEmpty(mediaVersion)) {
                        builder.withMediaVersion(mediaVersion);
                    }
                    if (!isEmpty(channel)) {
                        builder.withGameChannel(channel);
                    }
                    if (!isEmpty(tapClientId)) {
                        builder.withTapClientId(tapClientId);
                    }
                    if (!isEmpty(dataPayload)) {
                        builder.withData(dataPayload);
                    }
                    if (!isEmpty(aggregationChannel)) {
                        builder.withAggregationChannel(aggregationChannel);
                    }
                    TapAdConfig config = builder.build();
                    // The SDK is initialised with the application context, while the loader below
                    // is bound to the activity itself.
                    TapAdManager.get().init(activity.getApplicationContext(), config);
                    adNative = TapAdManager.get().createAdNative(activity);
                    initialized = adNative != null;
                    success.set(initialized);
                } catch (Throwable throwable) {
                    // Any exception from config building or SDK init is turned into a false
                    // result, so Unity never sees a Java exception from this call.
                    initialized = false;
                    success.set(false);
                }
            }
        });
        return success.get();
    }

    /**
     * Posts to the UI thread and returns without waiting; a missing activity makes it a silent
     * no-op.
     */
    public static void requestPermissionIfNeeded() {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapAdManager.get().requestPermissionIfNecessary(activity);
            }
        });
    }

    public static String getSdkVersion() {
        return String.valueOf(TapAdSdk.getVersion());
    }

    /**
     * Returns the handle immediately. The ad is usable with showAd only after the listener's
     * onSuccess, because only then is it placed in ADS.
     */
    public static String loadRewardVideoAd(JSONObject request, final LoadListener listener) {
        final String handle = newHandle();
        loadOnUiThread(handle, listener, new LoadAction() {
            @Override
            public void load(AdRequest tapAdRequest) {
                adNative.loadRewardVideoAd(tapAdRequest, new TapAdNative.RewardVideoAdListener() {
                    @Override
                    public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                        // A null ad is reported as an error without creating an ADS entry, so the
                        // handle stays unknown to showAd and isAdValid.
                        if (ad == null) {
                            notifyError(listener, "load_failed", "Reward video ad is null.");
                            return;
                        }
                        // The interaction listener carries the same handle, so later Unity events
                        // can be matched to this load call.
                        ad.setRewardAdInteractionListener(new RewardListener(handle));
                        ADS.put(handle, new AdHolder("reward_video", ad));
                        notifySuccess(listener);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Clears any entry under this handle so a failed load never leaves a stale
                        // ad behind.
                        ADS.remove(handle);
                        notifyError(listener, String.valueOf(code), message);
                    }

                    @Override
                    public void onRewardVideoCached(TapRewardVideoAd ad) {
                    }
                });
            }
        }, request);
        return handle;
    }

    /**
     * Same flow as loadRewardVideoAd, but the ad is stored with type "interstitial".
     */
    public static String loadInterstitialAd(JSONObject request, final LoadListener listener) {
        final String handle = newHandle();
        loadOnUiThread(handle, listener, new LoadAction() {
            @Override
            public void load(AdRequest tapAdRequest) {
                adNative.loadInterstitialAd(tapAdRequest, new TapAdNative.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoad(TapInterstitialAd ad) {
                        if (ad == null) {
                            notifyError(listener, "load_failed", "Interstitial ad is null.");
                            return;
                        }
                        ad.setInteractionListener(new InterstitialListener(handle));
                        ADS.put(handle, new AdHolder("interstitial", ad));
                        notifySuccess(listener);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ADS.remove(handle);
                        notifyError(listener, String.valueOf(code), message);
                    }
                });
            }
        }, request);
        return handle;
    }

    /**
     * Same flow as loadRewardVideoAd for banners. Placement is chosen later in showAd through the
     * extra object.
     */
    public static String loadBannerAd(JSONObject request, final LoadListener listener) {
        final String handle = newHandle();
        loadOnUiThread(handle, listener, new LoadAction() {
            @Override
            public void load(AdRequest tapAdRequest) {
                adNative.loadBannerAd(tapAdRequest, new TapAdNative.BannerAdListener() {
                    @Override
                    public void onBannerAdLoad(TapBannerAd ad) {
                        if (ad == null) {
                            notifyError(listener, "load_failed", "Banner ad is null.");
                            return;
                        }
                        ad.setBannerInteractionListener(new BannerListener(handle));
                        ADS.put(handle, new AdHolder("banner", ad));
                        notifySuccess(listener);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ADS.remove(handle);
                        notifyError(listener, String.valueOf(code), message);
                    }
                });
            }
        }, request);
        return handle;
    }

    /**
     * Same flow as loadRewardVideoAd for splash ads, stored with type "splash".
     */
    public static String loadSplashAd(JSONObject request, final LoadListener listener) {
        final String handle = newHandle();
        loadOnUiThread(handle, listener, new LoadAction() {
            @Override
            public void load(AdRequest tapAdRequest) {
                adNative.loadSplashAd(tapAdRequest, new TapAdNative.SplashAdListener() {
                    @Override
                    public void onSplashAdLoad(TapSplashAd ad) {
                        if (ad == null) {
                            notifyError(listener, "load_failed", "Splash ad is null.");
                            return;
                        }
                        ad.setSplashInteractionListener(new SplashListener(handle));
                        ADS.put(handle, new AdHolder("splash", ad));
                        notifySuccess(listener);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ADS.remove(handle);
                        notifyError(listener, String.valueOf(code), message);
                    }
                });
            }
        }, request);
        return handle;
    }

    /**
     * Returns true once the show call is posted to the UI thread, not once the ad is on screen;
     * the result of the display arrives later as a "show" event.
     */
    public static boolean showAd(final String handle, final JSONObject extra) {
        final AdHolder holder = ADS.get(handle);
        final Activity activity = UnityPlayer.currentActivity;
        // An unknown handle, a destroyed handle, a still-loading handle or an ad the SDK reports
        // as invalid all give false without touching the UI thread.
        if (holder == null || activity == null || !holder.isValid()) {
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.show(activity, extra);
            }
        });
        return true;
    }

    /**
     * Removing the entry first means showAd and isAdValid see the handle as gone even before
     * dispose runs. An unknown or already destroyed handle is ignored.
     */
    public static void destroyAd(String handle) {
        final AdHolder holder = ADS.remove(handle);
        if (holder == null) {
            return;
        }
        Activity activity = UnityPlayer.currentActivity;
        // Disposal runs on the UI thread when an activity exists; otherwise it runs directly on
        // the calling thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.dispose();
                }
            });
        } else {
            holder.dispose();
        }
    }

    public static boolean isAdValid(String handle) {
        AdHolder holder = ADS.get(handle);
        return holder != null && holder.isValid();
    }

    /**
     * Shared load path for all ad types. Every failure is reported through the listener instead of
     * thrown: "no_activity", "not_initialized" or "android_exception" with the exception message.
     */
    private static void loadOnUiThread(final String handle,
                                       final LoadListener listener,
                                       final LoadAction action,
                                       final JSONObject request) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            notifyError(listener, "no_activity", "UnityPlayer.currentActivity is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Lets a load work even if initialize was never called or failed, by creating
                    // the loader on demand with the current activity.
                    if (!initialized || adNative == null) {
                        adNative = TapAdManager.get().createAdNative(activity);
                        initialized = adNative != null;
                    }
                    if (adNative == null) {
                        notifyError(listener, "not_initialized", "TapAdNative is not initialized.");
                        return;
                    }
                    // The request JSON is converted inside the try block, so a null request or a
                    // builder exception also arrives as "android_exception".
                    action.load(buildRequest(request));
                } catch (Throwable throwable) {
                    ADS.remove(handle);
                    notifyError(listener, "android_exception", throwable.getMessage());
                }
            }
        });
    }

    /**
     * Maps snake_case JSON keys to AdRequest builder calls. Only space_id is always set; it
     * defaults to 0 when absent. Other fields are applied only when their key is present.
     */
    private static AdRequest buildRequest(JSONObject request) {
        AdRequest.Builder builder = new AdRequest.Builder()
                .withSpaceId(request.optLong("space_id"));
        if (request.has("extra1")) {
            builder.withExtra1(request.optString("extra1"));
        }
        if (request.has("user_id")) {
            builder.withUserId(request.optString("user_id"));
        }
        if (request.has("reward_name")) {
            builder.withRewardName(request.optString("reward_name"));
        }
        if (request.has("reward_amount")) {
            builder.withRewardAmount(request.optInt("reward_amount"));
        }
        if (request.has("query")) {
            builder.withQuery(request.optString("query"));
        }
        // Either key triggers the size call, and the missing one defaults to 0; for example
        // {"express_width": 320} gives a size of 320 by 0.
        if (request.has("express_width") || request.has("express_height")) {
            builder.withExpressViewAcceptedSize(
                    request.optInt("express_width", 0),
                    request.optInt("express_height", 0));
        }
        if (request.has("mina_id")) {
            builder.withMinaId(request.optLong("mina_id"));
        }
        return builder.build();
    }

    private interface LoadAction {
        void load(AdRequest request);
    }

    private static void sendEvent(String handle, String adType, String event) {
        sendEvent(handle, adType, event, null);
    }

    /**
     * Builds {"handle", "eventName", "adType"} plus an optional "data" object and sends it as one
     * string. For example, a banner click becomes
     * {"handle":"…","eventName":"click","adType":"banner"}.
     */
    private static void sendEvent(String handle, String adType, String event, JSONObject data) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("handle", handle);
            payload.put("eventName", event);
            payload.put("adType", adType);
            if (data != null) {
                payload.put("data", data);
            }
            UnityPlayer.UnitySendMessage(UNITY_RECEIVER, UNITY_METHOD, payload.toString());
        } catch (Throwable ignored) {
            // Errors while sending events to Unity are ignored.
        }
    }

    /**
     * Null name and message become empty strings, so Unity always receives all five reward fields.
     */
    private static JSONObject rewardData(boolean verify,
                                         int amount,
                                         String name,
                                         int code,
                                         String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("rewardVerify", verify);
            data.put("rewardAmount", amount);
            data.put("rewardName", orEmpty(name));
            data.put("code", code);
            data.put("message", orEmpty(message));
        } catch (Throwable ignored) {
        }
        return data;
    }

    /**
     * Listener calls are posted to the main looper, so onSuccess and onError never run inside the
     * SDK callback or the load call itself. A null listener simply gets nothing.
     */
    private static void notifySuccess(final LoadListener listener) {
        if (listener != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    /**
     * Null code and message are replaced by empty strings, so listener implementations never
     * receive null.
     */
    private static void notifyError(final LoadListener listener,
                                    final String code,
                                    final String message) {
        if (listener != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onError(orEmpty(code), orEmpty(message));
                }
            });
        }
    }

    /**
     * A new Handler on the main looper is created for each post, so no handler state is shared
     * between calls.
     */
    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs the task directly when already on the main thread, because waiting on the latch there
     * would block the very thread that must run it.
     */
    private static void runOnUiThreadBlocking(final Activity activity, final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            // The wait ends after five seconds even if the task has not run. An interrupt restores
            // the thread's interrupt flag and returns early.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String newHandle() {
        // The handle is a random UUID with its dashes removed, so 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Null, empty or non-numeric text gives 0; for example "12a" and null both become 0L.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(orEmpty(value));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Receives the outcome of a load call; exactly one of these is called per load on the paths
     * shown.
     */
    public interface LoadListener {
        void onSuccess();
        void onError(String code, String message);
    }

    /**
     * Keeps the ad as Object with a type label and dispatches by instanceof to the four TapAd ad
     * classes.
     */
    private static final class AdHolder {
        final String type;
        final Object ad;

        AdHolder(String type, Object ad) {
            this.type = type;
            this.ad = ad;
        }

        /**
         * Anything other than the four known ad classes counts as invalid.
         */
        boolean isValid() {
            if (ad instanceof TapRewardVideoAd) {
                return ((TapRewardVideoAd) ad).isValid();
            }
            if (ad instanceof TapInterstitialAd) {
                return ((TapInterstitialAd) ad).isValid();
            }
            if (ad instanceof TapBannerAd) {
                return ((TapBannerAd) ad).isValid();
            }
            if (ad instanceof TapSplashAd) {
                return ((TapSplashAd) ad).isValid();
            }
            return false;
        }

        void show(Activity activity, JSONObject extra) {
            if (ad instanceof TapRewardVideoAd) {
                ((TapRewardVideoAd) ad).showRewardVideoAd(activity);
            } else if (ad instanceof TapInterstitialAd) {
                ((TapInterstitialAd) ad).show(activity);
            } else if (ad instanceof TapBannerAd) {
                // Without an extra object, or without these keys, the banner is shown with
                // baseline 1 and offset 0.
                int align = extra != null ? extra.optInt("banner_baseline", 1) : 1;
                int offset = extra != null ? extra.optInt("banner_offset", 0) : 0;
                ((TapBannerAd) ad).show(activity, align, offset);
            } else if (ad instanceof TapSplashAd) {
                ((TapSplashAd) ad).show(activity);
            }
        }

        /**
         * Unknown ad types are ignored, so dispose does nothing for them.
         */
        void dispose() {
            if (ad instanceof TapRewardVideoAd) {
                ((TapRewardVideoAd) ad).dispose();
            } else if (ad instanceof TapInterstitialAd) {
                ((TapInterstitialAd) ad).dispose();
            } else if (ad instanceof TapBannerAd) {
                ((TapBannerAd) ad).dispose();
            } else if (ad instanceof TapSplashAd) {
                ((TapSplashAd) ad).dispose();
            }
        }
    }

    /**
     * Turns SDK reward video callbacks into Unity events. Valid-show and video-complete send
     * nothing, and only the reward event carries a data object.
     */
    private static final class RewardListener implements TapRewardVideoAd.RewardAdInteractionListener {
        private final String handle;

        RewardListener(String handle) {
            this.handle = handle;
        }

        @Override public void onAdShow(TapRewardVideoAd ad) { sendEvent(handle, "reward_video", "show"); }
        @Override public void onAdValidShow(TapRewardVideoAd ad) { }
        @Override public void onAdClose(TapRewardVideoAd ad) { sendEvent(handle, "reward_video", "close"); }
        /**
         * A video error is reported to Unity as "skip", the same event name as a user skip below.
         */
        @Override public void onVideoError(TapRewardVideoAd ad) { sendEvent(handle, "reward_video", "skip"); }
        @Override public void onRewardVerify(TapRewardVideoAd ad, boolean verify, int amount, String name, int code, String message) {
            sendEvent(handle, "reward_video", "reward", rewardData(verify, amount, name, code, message));
        }
        @Override public void onSkippedVideo(TapRewardVideoAd ad) { sendEvent(handle, "reward_video", "skip"); }
        @Override public void onVideoComplete(TapRewardVideoAd ad) { }
        @Override public void onAdClick(TapRewardVideoAd ad) { sendEvent(handle, "reward_video", "click"); }
    }

    /**
     * Forwards interstitial callbacks to Unity under the type "interstitial"; onAdValidShow sends
     * nothing.
     */
    private static final class InterstitialListener implements TapInterstitialAd.InterstitialAdInteractionListener {
        private final String handle;

        InterstitialListener(String handle) {
            this.handle = handle;
        }

        @Override public void onAdShow() { sendEvent(handle, "interstitial", "show"); }
        @Override public void onAdValidShow() { }
        /**
         * Display errors reach Unity as a "skip" event.
         */
        @Override public void onAdError() { sendEvent(handle, "interstitial", "skip"); }
        @Override public void onAdClose() { sendEvent(handle, "interstitial", "close"); }
        @Override public void onAdClick() { sendEvent(handle, "interstitial", "click"); }
    }

    /**
     * Forwards banner show, close and click callbacks to Unity; onAdValidShow sends nothing.
     */
    private static final class BannerListener implements TapBannerAd.BannerInteractionListener {
        private final String handle;

        BannerListener(String handle) {
            this.handle = handle;
        }

        @Override public void onAdShow() { sendEvent(handle, "banner", "show"); }
        @Override public void onAdValidShow() { }
        @Override public void onAdClose() { sendEvent(handle, "banner", "close"); }
        @Override public void onAdClick() { sendEvent(handle, "banner", "click"); }
    }

    /**
     * Forwards splash callbacks to Unity; onAdValidShow sends nothing.
     */
    private static final class SplashListener implements TapSplashAd.AdInteractionListener {
        private final String handle;

        SplashListener(String handle) {
            this.handle = handle;
        }

        @Override public void onAdShow() { sendEvent(handle, "splash", "show"); }
        @Override public void onAdValidShow() { }
        @Override public void onAdSkip() { sendEvent(handle, "splash", "skip"); }
        /**
         * When the splash timer runs out, Unity gets a "close" event, so it never sees a separate
         * timeout event.
         */
        @Override public void onAdTimeOver() { sendEvent(handle, "splash", "close"); }
        @Override public void onAdClick() { sendEvent(handle, "splash", "click"); }
    }
}
