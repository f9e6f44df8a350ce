/*
 * Holds one banner slot as a layout view and passes its settings to the banner helper. Each
 * instance builds its own config with a random UUID id and can take its size from the adSize XML
 * attribute. setAdSize and setAdListener may change that config only until loadAd runs. loadAd
 * claims the config for this view once and hands it to the helper on the main thread, and destroy
 * passes the same config back to the helper.
 */
package com.drateno.mas.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.drateno.mas.R;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasBannerConfig;
import com.drateno.mas.utils.Yodo1MasBannerUtil;

import java.util.UUID;

public class Yodo1MasBannerAdView extends FrameLayout {
    private static final String TAG = "[Yodo1MasBannerAdView]";

    private Yodo1MasBannerConfig config;
    private boolean calledLoadAd;

    //xml attr
    private String bannerSizeXml;

    public Yodo1MasBannerAdView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public Yodo1MasBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public Yodo1MasBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        config = new Yodo1MasBannerConfig();
        config.id = UUID.randomUUID().toString();
        initAttrs(attrs);
    }

    /**
     * An adSize string that cannot be parsed is only logged and leaves the size unset; any
     * exception while reading attributes is printed and swallowed.
     */
    private void initAttrs(AttributeSet attrs) {
        try {
            TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.Yodo1MasBanner);
            bannerSizeXml = array.getString(R.styleable.Yodo1MasBanner_adSize);
            array.recycle();

            Yodo1MasLog.d(TAG, "initAttrs: bannerSize:" + bannerSizeXml);
            if (!TextUtils.isEmpty(bannerSizeXml)) {
                Yodo1MasBannerAdSize tempBannerSize = Yodo1MasBannerUtil.formatBannerAdSize(bannerSizeXml);
                if (tempBannerSize != null) {
                    setAdSize(tempBannerSize);
                } else {
                    Yodo1MasLog.e(TAG, "You set the wrong Banner AdSize, please refer to Yodo1MasBannerAdSize.java for the correct value");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        // The raw XML string is parsed again here, so an invalid XML size blocks loading even if a
        // valid size was later set in code.
        if (!TextUtils.isEmpty(bannerSizeXml) && Yodo1MasBannerUtil.formatBannerAdSize(bannerSizeXml) == null) {
            Yodo1MasLog.e(TAG, "You set the wrong Banner AdSize, please refer to Yodo1MasBannerAdSize.java for the correct value");
            return;
        }

        // Loading happens at most once per view: calledLoadAd stays true afterwards and destroy
        // does not reset it, so a later loadAd call, even after destroy, returns without effect.
        if (calledLoadAd) {
            return;
        }
        if (config.bannerAdView == null) {
            config.bannerAdView = this;
        } else {
            return;
        }
        calledLoadAd = true;

        // The helper is always called on the UI thread; off the main thread the call is posted
        // through the helper's current activity, so one must exist.
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            Yodo1MasBannerHelper.getInstance().loadBannerAd(config);
        } else {
            Yodo1MasHelper.getInstance().getCurrentActivity().runOnUiThread(() -> {
                Yodo1MasBannerHelper.getInstance().loadBannerAd(config);
            });
        }
    }

    /**
     * set ad size must call before loadAd
     */
    public void setAdSize(Yodo1MasBannerAdSize bannerAdSize) {
        if (calledLoadAd) {
            Yodo1MasLog.e(TAG, "The setAdSize method must be called before the loadAd method.");
            return;
        }
        config.size = bannerAdSize;
        Yodo1MasLog.d(TAG, "setAdSize: bannerSize:" + bannerAdSize);
    }

    /**
     * set listener must call before loadAd
     */
    public void setAdListener(Yodo1MasBannerAdListener yodo1MasBannerListener) {
        if (calledLoadAd) {
            Yodo1MasLog.e(TAG, "The setAdListener method must be called before the loadAd method.");
            return;
        }
        config.listener = yodo1MasBannerListener;
    }

    /**
     * Unlike size and listener, the placement has no loadAd guard and is written to the config at
     * any time.
     */
    public void setAdPlacement(String adPlacement) {
        config.placement = adPlacement;
    }

    public void destroy() {
        Yodo1MasBannerHelper.getInstance().destory(config);
    }
}
