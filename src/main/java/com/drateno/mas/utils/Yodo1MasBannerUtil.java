/*
 * Sizes, places and ranks banner ads. Size names or int values map to a size, and
 * getLayoutParamsByBannerSize turns that size into pixel dimensions using the current activity's
 * display density. The dp and px getters read those dimensions back. Placement puts a banner view
 * into one FrameLayout, created once inside the activity's content view, with gravity taken from
 * position bits and margins from signed offsets. The remaining methods narrow a list of mediation
 * adapters by supported size and by multi-instance support, then pick the loaded adapter to show
 * or report the highest price.
 */
package com.drateno.mas.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateno.mas.R;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.banner.Yodo1MasBannerAdSize;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerHelper;
import com.drateno.mas.gplibrary.utils.Yodo1MasGpBannerAdsizeUtil;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasBannerConfig;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Yodo1MasBannerUtil {
    private static final String TAG = "Yodo1MasBannerUtil";

    /**
     * Matches the exact, case-sensitive constant name, e.g. "LargeBanner"; any other string,
     * including null or "largebanner", yields null rather than a default.
     */
    public static Yodo1MasBannerAdSize formatBannerAdSize(String sizeName) {
        if (TextUtils.equals(Yodo1MasBannerAdSize.Banner.name(), sizeName)) {
            return Yodo1MasBannerAdSize.Banner;
        } else if (TextUtils.equals(Yodo1MasBannerAdSize.LargeBanner.name(), sizeName)) {
            return Yodo1MasBannerAdSize.LargeBanner;
        } else if (TextUtils.equals(Yodo1MasBannerAdSize.IABMediumRectangle.name(), sizeName)) {
            return Yodo1MasBannerAdSize.IABMediumRectangle;
        } else if (TextUtils.equals(Yodo1MasBannerAdSize.SmartBanner.name(), sizeName)) {
            return Yodo1MasBannerAdSize.SmartBanner;
        } else if (TextUtils.equals(Yodo1MasBannerAdSize.AdaptiveBanner.name(), sizeName)) {
            return Yodo1MasBannerAdSize.AdaptiveBanner;
        }
        return null;
    }

    /**
     * 返回广告尺寸高度 dp（密度独立像素）
     */
    public static int getBannerHeight(int sizeValue) {
        // An unrecognised int value falls back to Banner in getYodo1MasBannerAdSize, so the size
        // passed on is never null here.
        return getBannerHeight(getYodo1MasBannerAdSize(sizeValue));
    }

    public static int getBannerHeight(Yodo1MasBannerAdSize size) {
        // Converts the pixel height back to dp with the application's density; e.g. Banner's 50 dp
        // at density 2.625 is 131 px, and 131 / 2.625 + 0.5 = 50.4, truncated to 50. A null size
        // or no current activity gives 0.
        return px2dp(Yodo1MasHelper.getInstance().getApplication(), getBannerHeightInPixels(size));
    }

    /**
     * 返回广告尺寸高度 px（像素）
     */
    public static int getBannerHeightInPixels(int sizeValue) {
        return getBannerHeightInPixels(getYodo1MasBannerAdSize(sizeValue));
    }

    public static int getBannerHeightInPixels(Yodo1MasBannerAdSize size) {
        Activity activity = Yodo1MasHelper.getInstance().getCurrentActivity();
        // Passing null makes getLayoutParamsByBannerSize build fresh params; when the activity or
        // size is null it hands that same null back, which becomes 0 below.
        ViewGroup.LayoutParams layoutParams = getLayoutParamsByBannerSize(activity, size, null);
        if (layoutParams == null) {
            return 0;
        }
        // For AdaptiveBanner this is dp2px of the adaptive dp height, which is 0 when the GP
        // lookup is unavailable or fails.
        return layoutParams.height;
    }

    /**
     * 返回广告尺寸宽度 dp
     */
    public static int getBannerWidth(int sizeValue) {
        return getBannerWidth(getYodo1MasBannerAdSize(sizeValue));
    }

    public static int getBannerWidth(Yodo1MasBannerAdSize size) {
        return px2dp(Yodo1MasHelper.getInstance().getApplication(), getBannerWidthInPixels(size));
    }

    /**
     * 返回广告尺寸宽度 px
     */
    public static int getBannerWidthInPixels(int sizeValue) {
        return getBannerWidthInPixels(getYodo1MasBannerAdSize(sizeValue));
    }

    public static int getBannerWidthInPixels(Yodo1MasBannerAdSize size) {
        Activity activity = Yodo1MasHelper.getInstance().getCurrentActivity();
        ViewGroup.LayoutParams layoutParams = getLayoutParamsByBannerSize(activity, size, null);
        if (layoutParams == null) {
            return 0;
        }
        // MATCH_PARENT is set for AdaptiveBanner, and is replaced with the screen width.
        // activity is non-null here, because non-null params can only come from a non-null
        // activity.
        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        }
        return layoutParams.width;
    }

    /**
     * Maps the int back to its size by comparing getValue(); unlike formatBannerAdSize, an unknown
     * value returns Banner instead of null.
     */
    private static Yodo1MasBannerAdSize getYodo1MasBannerAdSize(int sizeValue) {
        if (Yodo1MasBannerAdSize.Banner.getValue() == sizeValue) {
            return Yodo1MasBannerAdSize.Banner;
        } else if (Yodo1MasBannerAdSize.LargeBanner.getValue() == sizeValue) {
            return Yodo1MasBannerAdSize.LargeBanner;
        } else if (Yodo1MasBannerAdSize.IABMediumRectangle.getValue() == sizeValue) {
            return Yodo1MasBannerAdSize.IABMediumRectangle;
        } else if (Yodo1MasBannerAdSize.SmartBanner.getValue() == sizeValue) {
            return Yodo1MasBannerAdSize.SmartBanner;
        } else if (Yodo1MasBannerAdSize.AdaptiveBanner.getValue() == sizeValue) {
            return Yodo1MasBannerAdSize.AdaptiveBanner;
        }
        return Yodo1MasBannerAdSize.Banner;
    }

    /**
     * 获取广告尺寸对应的布局参数
     */
    public static ViewGroup.LayoutParams getLayoutParamsByBannerSize(Activity activity, Yodo1MasBannerAdSize size, ViewGroup.LayoutParams layoutParams) {
        // With no activity there is no density to convert with, so the caller's params come back
        // untouched, possibly null.
        if (activity == null || size == null) {
            Yodo1MasLog.d(TAG, "getLayoutParamsByBannerSize: ");
            return layoutParams;
        }
        // The WRAP_CONTENT defaults stay in place for any size that none of the branches below
        // matches.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Fixed sizes are given in dp and converted with dp2px; e.g. 320 x 50 dp at density 3.0
        // becomes 960 x 150 px. A params object passed in is changed in place and returned.
        if (Yodo1MasBannerAdSize.Banner == size) {
            layoutParams.width = dp2px(activity, 320f);
            layoutParams.height = dp2px(activity, 50f);
        } else if (Yodo1MasBannerAdSize.LargeBanner == size) {
            layoutParams.width = dp2px(activity, 320f);
            layoutParams.height = dp2px(activity, 100f);
        } else if (Yodo1MasBannerAdSize.IABMediumRectangle == size) {
            layoutParams.width = dp2px(activity, 300f);
            layoutParams.height = dp2px(activity, 250f);
        } else if (Yodo1MasBannerAdSize.SmartBanner == size) {
            // Both smart-banner dimensions already come in pixels from the GP helpers, and each is
            // 0 when that path is unavailable or throws.
            layoutParams.width = getSmartBannerWidthInPixels(activity);
            layoutParams.height = getSmartBannerHeightInPixels(activity);
        } else if (Yodo1MasBannerAdSize.AdaptiveBanner == size) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // getAdaptiveBannerHeight returns dp, hence the conversion to pixels here.
            layoutParams.height = dp2px(activity, getAdaptiveBannerHeight(activity));
        }
        return layoutParams;
    }

    /**
     * dp转px
     */
    public static int dp2px(Context ctx, float dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for non-negative values; e.g. 50 dp at
        // density 2.625 is 131.25 + 0.5 = 131.75, cast to 131.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction; e.g. 131 px at density 2.625 is 49.9 + 0.5 = 50.4,
        // cast to 50.
        return (int) (pxValue / scale + 0.5f);
    }

    // ===============  gp  ===============

    /**
     * 获取 adaptive banner 广告的高度 dp
     */
    public static int getAdaptiveBannerHeight(Activity activity) {
        // 0 is returned both when isAreaGP is false and when the GP helper throws, so callers get
        // a zero-height banner instead of an exception.
        int height = 0;
        if (Yodo1MasUtils.isAreaGP(activity)) {
            try {
                return Yodo1MasGpBannerAdsizeUtil.getAdaptiveBannerHeight(activity);
            } catch (Exception e) {
                Yodo1MasLog.d(TAG, "getAdaptiveBannerHeight method: error: " + e.getMessage());
                return height;
            }
        }
        return height;
    }

    /**
     * Follows the same fallback rules as getAdaptiveBannerHeight, but the value is in pixels, not
     * dp.
     */
    private static int getSmartBannerWidthInPixels(Context context) {
        int width = 0;
        if (Yodo1MasUtils.isAreaGP(context)) {
            try {
                return Yodo1MasGpBannerAdsizeUtil.getSmartBannerWidthInPixels(context);
            } catch (Exception e) {
                Yodo1MasLog.d(TAG, "getAdaptiveBannerHeight method: error: " + e.getMessage());
                return width;
            }
        }
        return width;
    }

    /**
     * The pixel-height counterpart of the width lookup above, falling back to 0 in the same cases.
     */
    private static int getSmartBannerHeightInPixels(Context context) {
        int height = 0;
        if (Yodo1MasUtils.isAreaGP(context)) {
            try {
                return Yodo1MasGpBannerAdsizeUtil.getSmartBannerHeightInPixels(context);
            } catch (Exception e) {
                Yodo1MasLog.d(TAG, "getAdaptiveBannerHeight method: error: " + e.getMessage());
                return height;
            }
        }
        return height;
    }
    // ===============  gp  ===============

    // 获取或添加顶层root，防止topview被重复添加
    private static FrameLayout getRoot(Activity activity) {
        // Looks up the container by id inside the content view, so every call after the first
        // reuses the same FrameLayout and banners stack in it. Yodo1MasNativeUtil uses the same id
        // and therefore the same container.
        FrameLayout decorView = activity.findViewById(android.R.id.content);
        FrameLayout layout = decorView.findViewById(R.id.drateno_mas_root);
        if (layout == null) {
            layout = new FrameLayout(activity);
            layout.setId(R.id.drateno_mas_root);
            decorView.addView(layout);
        }
        return layout;
    }

    // 获取loyout布局参数（以屏幕左上角为(0,0)）
    public static FrameLayout.LayoutParams getLayoutParams(int position) {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int gravity = 0;
        // Horizontal bits are tested in the order 0x02, 0x04, 0x01 and vertical bits in the order
        // 0x10, 0x20, 0x08, so when several are set the earlier one wins. E.g. 0x22 gives
        // CENTER_HORIZONTAL | BOTTOM, and 0 leaves gravity at 0.
        if ((position & 0x02) == 0x02) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        } else if ((position & 0x04) == 0x04) {
            gravity |= Gravity.RIGHT;
        } else if ((position & 0x01) == 0x01) {
            gravity |= Gravity.LEFT;
        }
        if ((position & 0x10) == 0x10) {
            gravity |= Gravity.CENTER_VERTICAL;
        } else if ((position & 0x20) == 0x20) {
            gravity |= Gravity.BOTTOM;
        } else if ((position & 0x08) == 0x08) {
            gravity |= Gravity.TOP;
        }
        fl.gravity = gravity;
        return fl;
    }

    private static FrameLayout.LayoutParams getLayoutParams(int position, int offsetX, int offsetY) {
        FrameLayout.LayoutParams fl = getLayoutParams(position);
        // A positive offset becomes a left or top margin; zero or a negative offset becomes a
        // right or bottom margin of its magnitude, e.g. offsetX -20 gives rightMargin 20. Only one
        // margin per axis is ever set.
        if (offsetX > 0) {
            fl.leftMargin = offsetX;
        } else {
            fl.rightMargin = -offsetX;
        }
        if (offsetY > 0) {
            fl.topMargin = offsetY;
        } else {
            fl.bottomMargin = -offsetY;
        }
        return fl;
    }

    public static void addBannerView(Activity activity, View view, int position, int offsetX, int offsetY) {
        // Detaching first lets the same view be placed again, since ViewGroup.addView throws if
        // the child still has a parent.
        removeBannerView(view);
        FrameLayout.LayoutParams params = getLayoutParams(position, offsetX, offsetY);
        FrameLayout layout = getRoot(activity);
        view.setLayoutParams(params);
        layout.addView(view);
    }

    public static void addBannerView(Activity activity, View view, int position) {
        addBannerView(activity, view, position, 0, 0);
    }

    public static void addBannerView(Activity activity, View view, int offsetX, int offsetY) {
        // Position 9 is 0x08 | 0x01, which getLayoutParams turns into TOP | LEFT.
        addBannerView(activity, view, 9, offsetX, offsetY);
    }

    public static void removeBannerView(View topView) {
        // Does nothing for a null view or for one whose parent is not a ViewGroup.
        if (topView != null && topView.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) topView.getParent();
            viewGroup.removeView(topView);
        }
    }

    // ======== banner
    public static HashMap<String, Yodo1MasBannerAdSize[]> getBannerSizeSupportMap() {
        // Builds a fresh map on every call. filterByBannerSize matches keys by exact string, so
        // upper-case and lower-case codes are separate entries, each with its own list.
        HashMap<String, Yodo1MasBannerAdSize[]> map = new HashMap<>();
        map.put("ADMOB", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.LargeBanner,
                Yodo1MasBannerAdSize.IABMediumRectangle,
                Yodo1MasBannerAdSize.SmartBanner,
                Yodo1MasBannerAdSize.AdaptiveBanner}));
        map.put("APPLOVIN", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.AdaptiveBanner}));
        map.put("IRONSOURCE", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.LargeBanner,
                Yodo1MasBannerAdSize.IABMediumRectangle,
                Yodo1MasBannerAdSize.SmartBanner,
                Yodo1MasBannerAdSize.AdaptiveBanner}));

        map.put("admob", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.LargeBanner,
                Yodo1MasBannerAdSize.IABMediumRectangle,
                Yodo1MasBannerAdSize.SmartBanner,
                Yodo1MasBannerAdSize.AdaptiveBanner}));
        map.put("applovin", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.IABMediumRectangle}));
        map.put("facebook", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner}));
        map.put("fyber", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner}));
        map.put("inmobi", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner}));
        map.put("ironsource", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.IABMediumRectangle}));
        map.put("unity", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner}));
        map.put("vungle", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.IABMediumRectangle}));
        map.put("yandex", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.AdaptiveBanner}));
        map.put("tencent", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner}));
        map.put("csj", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner}));
        map.put("mintegral", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.IABMediumRectangle}));
        map.put("drateno", (new Yodo1MasBannerAdSize[]{Yodo1MasBannerAdSize.Banner,
                Yodo1MasBannerAdSize.LargeBanner,
                Yodo1MasBannerAdSize.IABMediumRectangle,
                Yodo1MasBannerAdSize.SmartBanner,
                Yodo1MasBannerAdSize.AdaptiveBanner}));
        return map;
    }

    public static List<Yodo1MasAdapterBase> filterByBannerSize(List<Yodo1MasAdapterBase> adapters, Yodo1MasBannerAdSize bannerSize) {

        HashMap<String, Yodo1MasBannerAdSize[]> map = getBannerSizeSupportMap();

        // Keeps the input order. An adapter is dropped when its advert code has no entry or when
        // its list lacks the requested size; e.g. for LargeBanner, a code mapped only to Banner
        // and IABMediumRectangle is left out.
        List<Yodo1MasAdapterBase> list = new ArrayList();
        for (int i = 0; i < adapters.size(); i++) {
            Yodo1MasAdapterBase adapter = adapters.get(i);
            String key = adapter.getAdvertCode();
            if (!map.containsKey(key)) {
                continue;
            }
            Yodo1MasBannerAdSize[] sizes = map.get(key);
            // Treats a null array as supporting no sizes.
            int length = sizes != null ? sizes.length : 0;
            for (int j = 0; j < length; j++) {
                if (sizes[j].equals(bannerSize)) {
                    list.add(adapter);
                }
            }
        }
        return list;
    }

    public static List<Yodo1MasBannerAdapterBase> filterByMultipleBannerSupport(List<Yodo1MasAdapterBase> adapters, Yodo1MasBannerConfig config) {
        List<Yodo1MasBannerAdapterBase> list = new ArrayList();
        // existNum counts the configs already held in the banner helper's existSet, and the choice
        // below depends on whether it is 0, 1 or more.
        int existNum = Yodo1MasBannerHelper.getInstance().existSet.size();
        Yodo1MasLog.d(TAG, "filterByMultipleBannerSupport: existNum: " + existNum);
        boolean exist = false;
        if (existNum == 1) {//把已有的banner过滤
            for (Yodo1MasBannerConfig existConfig : Yodo1MasBannerHelper.getInstance().existSet) {
                // exist is set only when both configs have a non-null bannerAdView and the two
                // views are equal, i.e. the request is for the view already in the set.
                if (existConfig != null && existConfig.bannerAdView != null && config != null && config.bannerAdView != null && existConfig.bannerAdView.equals(config.bannerAdView)) {
                    exist = true;
                }
            }
        }
        for (Yodo1MasAdapterBase adapter : adapters) {
            Yodo1MasBannerAdapterBase adapterBase = adapter.getBannerAdapter();
            // With no existing banner, or one existing banner on a different view, every adapter's
            // banner adapter is kept. Otherwise, meaning the single existing banner is this view
            // or two or more exist, only adapters reporting isSupportMultipleInstance remain; e.g.
            // existNum 2 keeps only multi-instance adapters.
            if (existNum == 0 || (existNum == 1 && !exist)) {
                list.add(adapterBase);
            } else {
                if (adapterBase.isSupportMultipleInstance()) {
                    list.add(adapterBase);
                }
            }
        }
        return list;
    }

    /**
     * 最高竞价
     */
    public static double getHighestPrice(List<Yodo1MasBannerAdapterBase> adapters) {
        // Starting at 0 means a null or empty list, or one whose prices are all 0 or below, yields
        // 0. Loaded state is not checked here.
        double bestPrice = 0;
        if (adapters != null && adapters.size() != 0) {
            for (Yodo1MasBannerAdapterBase adapterBase : adapters) {
                double price = adapterBase.getBestPrice();
                if (price > bestPrice) {
                    bestPrice = price;
                }
            }
        }
        return bestPrice;
    }

    /**
     * 找到填充的最佳adapter
     */
    public static Yodo1MasBannerAdapterBase getBestSuitableAdapter(List<Yodo1MasBannerAdapterBase> adapters) {
        Yodo1MasBannerAdapterBase priorityAdapter = null;
        Yodo1MasBannerAdapterBase bestadapter = null;
        double bestprice = 0;
        if (adapters == null || adapters.size() == 0) {
            return bestadapter;
        }
        for (Yodo1MasBannerAdapterBase adapterBase : adapters) {
            if (adapterBase == null) {
                continue;
            }
            // Adapters without a loaded banner are never chosen, whatever their price.
            if (!adapterBase.isBannerAdvertLoaded()) {
                continue;
            }
            // the first loaded Max or RTB adapter wins outright
            if (adapterBase.isMax() || adapterBase.isRtbPlacement()) {
                priorityAdapter = adapterBase;
                break;
            }
            double price = adapterBase.getBestPrice();
            // The first loaded adapter is taken even at price 0, and later ones replace it only on
            // a strictly higher price, so ties keep the earlier one; e.g. prices 1.2, 3.0, 3.0
            // select the second.
            if (bestadapter == null || price > bestprice) {
                bestadapter = adapterBase;
                bestprice = price;
            }
        }
        // A priority adapter found by the break overrides any priced choice, even one seen
        // earlier; null comes back when nothing in the list is loaded.
        return priorityAdapter != null ? priorityAdapter : bestadapter;
    }
}
