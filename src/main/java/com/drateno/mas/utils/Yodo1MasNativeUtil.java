/*
 * Places native ad views on screen in the same top-level FrameLayout that banners use, found by
 * R.id.drateno_mas_root. addNativeView detaches the view, builds FrameLayout params sized from the
 * config's width and height, and adds the view to that container. A config position of 0 means
 * absolute placement at x and y from the top-left corner. Any other value is read as gravity bits
 * plus signed offsets, in the same way as for banners.
 */
package com.drateno.mas.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateno.mas.R;
import com.drateno.mas.UntiyYodo1Mas;

public class Yodo1MasNativeUtil {

    private static final String TAG = "Yodo1MasNativeUtil";

    /**
     * dp转px
     */
    public static int dp2px(Context ctx, float dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    // 获取或添加顶层root，防止topview被重复添加
    private static FrameLayout getRoot(Activity activity) {
        FrameLayout decorView = activity.findViewById(android.R.id.content);
        FrameLayout layout = decorView.findViewById(R.id.drateno_mas_root);
        if (layout == null) {
            layout = new FrameLayout(activity);
            layout.setId(R.id.drateno_mas_root);
            decorView.addView(layout);
        }
        return layout;
    }

    private static FrameLayout.LayoutParams getLayoutParams(UntiyYodo1Mas.NativeAdConfig nativeAdConfig) {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(nativeAdConfig.width, nativeAdConfig.height);
        // Position 0 selects absolute placement below; e.g. x 40 and y 100 give LEFT | TOP with
        // leftMargin 40 and topMargin 100.
        if (nativeAdConfig.position != 0) {
            int gravity = 0;
            // The earlier bit wins within each axis: 0x02 over 0x04 over 0x01, and 0x10 over 0x20
            // over 0x08.
            if ((nativeAdConfig.position & 0x02) == 0x02) {
                gravity |= Gravity.CENTER_HORIZONTAL;
            } else if ((nativeAdConfig.position & 0x04) == 0x04) {
                gravity |= Gravity.RIGHT;
            } else if ((nativeAdConfig.position & 0x01) == 0x01) {
                gravity |= Gravity.LEFT;
            }
            if ((nativeAdConfig.position & 0x10) == 0x10) {
                gravity |= Gravity.CENTER_VERTICAL;
            } else if ((nativeAdConfig.position & 0x20) == 0x20) {
                gravity |= Gravity.BOTTOM;
            } else if ((nativeAdConfig.position & 0x08) == 0x08) {
                gravity |= Gravity.TOP;
            }
            fl.gravity = gravity;

            // A zero or negative offset becomes a right or bottom margin of its magnitude, e.g.
            // offsetY -30 gives bottomMargin 30.
            if (nativeAdConfig.offsetX > 0) {
                fl.leftMargin = nativeAdConfig.offsetX;
            } else {
                fl.rightMargin = -nativeAdConfig.offsetX;
            }
            if (nativeAdConfig.offsetY > 0) {
                fl.topMargin = nativeAdConfig.offsetY;
            } else {
                fl.bottomMargin = -nativeAdConfig.offsetY;
            }
        } else {
            fl.gravity = Gravity.LEFT | Gravity.TOP;
            fl.leftMargin = nativeAdConfig.x;
            fl.topMargin = nativeAdConfig.y;
        }
        return fl;
    }

    public static void addNativeView(Activity activity, View nativeView, UntiyYodo1Mas.NativeAdConfig nativeAdConfig) {
        // Detaching first lets the same view be moved or added again. nativeView must be non-null,
        // because removeNativeView reads its parent directly.
        removeNativeView(nativeView);
        FrameLayout.LayoutParams params = getLayoutParams(nativeAdConfig);
        FrameLayout layout = getRoot(activity);
        nativeView.setLayoutParams(params);
        layout.addView(nativeView);
    }

    public static void removeNativeView(View nativeView) {
        if (nativeView.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) nativeView.getParent();
            viewGroup.removeView(nativeView);
        }
    }

}
