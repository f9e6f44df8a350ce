package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

/**
 * Stand-in for the Tencent ad SDK, which is not served: one rewarded video for one placement.
 * Every answer comes on the main thread. A placement id made of digits loads; any other id is
 * refused through onError, as the network refuses a placement it does not know. A show plays its
 * callbacks in order: shown, exposed, reward, complete, closed.
 */
public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId) || !TextUtils.isDigitsOnly(posId)) {
                listener.onError(new AdError(5002, "invalid placement id: " + posId));
                return;
            }
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /**
     * Plays even if no ad was loaded, where the real SDK reports an error through onError.
     */
    public void showAD() {
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward(Collections.<String, Object>singletonMap("transId", posId));
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
