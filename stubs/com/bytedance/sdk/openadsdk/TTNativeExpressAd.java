package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the CSJ ad SDK, which is not served: an express (template) banner. render() gives
 * a plain placeholder view of the requested size on the main thread, and the ad reports itself
 * shown once that view is attached to a window, unless it was destroyed.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, float width, float height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty: the callback is dropped, while the real ad calls it from its dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    /**
     * Empty: no slide rotation, which the real ad performs at this interval.
     */
    public void setSlideIntervalTime(int intervalMillis) {
    }

    /**
     * Never reports onRenderFail, though a real render can fail.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            float density = context.getResources().getDisplayMetrics().density;
            View view = new View(context);
            view.setBackgroundColor(Color.rgb(255, 193, 7));
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (width * density + 0.5f), (int) (height * density + 0.5f)));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (listener != null) listener.onAdShow(v, 1);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onRenderSuccess(view, width, height);
        });
    }

    /**
     * Releases the ad: its listener hears nothing more.
     */
    public void destroy() {
        listener = null;
    }
}
