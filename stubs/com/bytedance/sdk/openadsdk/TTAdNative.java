package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the CSJ ad SDK, which is not served: the ad loader and its three listeners. Every
 * answer comes on the main thread. A slot id made of digits gets an ad; any other id is refused
 * through onError, as the network refuses a slot it does not know.
 */
public class TTAdNative {
    static final int ERROR_INVALID_SLOT = 40006;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        handler.post(() -> {
            if (!isKnownSlot(adSlot)) {
                listener.onError(ERROR_INVALID_SLOT, "invalid slot id: " + adSlot.codeId);
                return;
            }
            // Nothing is downloaded; the real SDK fetches the video before the cached callbacks.
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        handler.post(() -> {
            if (!isKnownSlot(adSlot)) {
                listener.onError(ERROR_INVALID_SLOT, "invalid slot id: " + adSlot.codeId);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        handler.post(() -> {
            if (!isKnownSlot(adSlot)) {
                listener.onError(ERROR_INVALID_SLOT, "invalid slot id: " + adSlot.codeId);
                return;
            }
            listener.onNativeExpressAdLoad(Collections.singletonList(
                    new TTNativeExpressAd(context, adSlot.expressViewWidth, adSlot.expressViewHeight)));
        });
    }

    /**
     * Decided from the id's form alone: any digits-only id loads, where the real SDK asks its
     * server whether the slot exists.
     */
    private static boolean isKnownSlot(AdSlot adSlot) {
        return !TextUtils.isEmpty(adSlot.codeId) && TextUtils.isDigitsOnly(adSlot.codeId);
    }
}
