/*
 * Mutable per-banner state with public fields, written directly by the code that loads and shows
 * banners. getCurrentShowPrice reads the showing adapter's request price, so its result changes
 * whenever curShowBannerAdapter is swapped.
 */
package com.drateno.mas.helper.model;

import com.drateno.mas.banner.Yodo1MasBannerAdListener;
import com.drateno.mas.banner.Yodo1MasBannerAdSize;
import com.drateno.mas.banner.Yodo1MasBannerAdView;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The state of one banner view: its size, listener and placement, the adapters that serve it,
 * the one on screen and its refresh timer.
 */
public class Yodo1MasBannerConfig {
    public String id;
    /**
     * Defaults to the standard Banner size when no size is set.
     */
    public Yodo1MasBannerAdSize size = Yodo1MasBannerAdSize.Banner;
    public Yodo1MasBannerAdListener listener;
    public String placement;
    public Yodo1MasBannerAdView bannerAdView;
    public int retryAttempt;
    public List<Yodo1MasBannerAdapterBase> bannerAdapters;
    public double targetPrice;
    public Timer timer;
    public TimerTask timerTask;
    public Yodo1MasBannerAdapterBase curShowBannerAdapter;
    public boolean refreshAction;

    /**
     * The request price of the adapter on screen, -1 while none is.
     */
    public double getCurrentShowPrice() {
        // E.g. a showing adapter whose curRequestPrice is 1.5 gives 1.5; with no adapter showing
        // it gives -1.
        return curShowBannerAdapter != null ? curShowBannerAdapter.curRequestPrice : -1;
    }
}
