/*
 * Manages banner ads per configuration. A singleton records each config passed to loadBannerAd and
 * filters the mediation adapters by banner size and multi-banner support. It then asks every
 * remaining adapter to load, and a timer refreshes the banner every 30 seconds: it shows the best
 * adapter, dismisses the rest and reloads them. Adapter load callbacks reach
 * checkingAllAdvertAdapterState, which calls refreshBanner once every adapter is LOADED or FAILED,
 * and handleBannerView then moves the chosen adapter's view into the config's
 * Yodo1MasBannerAdView. Shared state lives in two sets here and in fields of each config, and
 * listener callbacks are dispatched by event code.
 */
package com.drateno.mas.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.error.Yodo1MasNetworkError;
import com.drateno.mas.event.Yodo1MasAdEvent;
import com.drateno.mas.helper.Yodo1MasAdConfigCheckHelper;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasBannerConfig;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasBannerUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Yodo1MasBannerHelper {
    /**
     * Refresh period: the first refresh runs 30 s after scheduling, then one runs every 30 s.
     */
    private static final long REFRESH_TIMEOUT_MILLS = 30 * 1000L;
    /**
     * Created lazily by getInstance; the lock it uses is Yodo1MasHelper.class rather than this
     * class.
     */
    private static Yodo1MasBannerHelper helper;
    /**
     * Every config ever passed to loadBannerAd, in insertion order, so it can be replayed or
     * reset. Null until the first load; entries leave only through destory.
     */
    private Set<Yodo1MasBannerConfig> bannerConfigSet;
    /**
     * Set to true when a load arrives before the SDK helper is initialized; within this class it
     * goes back to false only through the setter.
     */
    private boolean keepCheckingV2;
    /**
     * Configs that passed adapter filtering and actually started loading, unlike bannerConfigSet,
     * which also holds configs that failed filtering or arrived before init.
     */
    public Set<Yodo1MasBannerConfig> existSet = new HashSet<>();
    private static final String TAG = "[Yodo1MasBannerHelper]";

    private Yodo1MasBannerHelper() {
        keepCheckingV2 = false;
    }

    /**
     * Returns the single shared helper; the null check is repeated inside the lock so two racing
     * threads cannot both construct one.
     */
    public static Yodo1MasBannerHelper getInstance() {
        if (helper == null) {
            synchronized (Yodo1MasHelper.class) {
                if (helper == null) {
                    helper = new Yodo1MasBannerHelper();
                }
            }
        }
        return helper;
    }

    //是否一直检查广告可用性
    public boolean isKeepCheckingV2() {
        return keepCheckingV2;
    }

    public void setKeepCheckingV2(boolean keepCheckingV2) {
        this.keepCheckingV2 = keepCheckingV2;
    }

    /**
     * 重新加载所有已记录的Banner配置
     */
    public void checkingLoadBannerAd() {
        if (bannerConfigSet == null || bannerConfigSet.size() == 0)
            return;
        // Iterates a copy because loadBannerAd adds to bannerConfigSet while this loop runs.
        Set<Yodo1MasBannerConfig> configSet = new LinkedHashSet<>(bannerConfigSet);
        Yodo1MasLog.d(TAG, "reLoadBannerAd: bannerConfigSet size : " + configSet.size());

        for (Yodo1MasBannerConfig bannerConfig : configSet) {
            loadBannerAd(bannerConfig);
        }
    }

    /**
     * 加载广告
     *
     * @param bannerConfig 配置Model
     */
    public void loadBannerAd(Yodo1MasBannerConfig bannerConfig) {
        Yodo1MasLog.d(TAG, "loadBannerAd: size:" + bannerConfig.size);
        if (bannerConfigSet == null) {
            bannerConfigSet = new LinkedHashSet<>();
        }
        // Recorded before the init check so a load requested too early is remembered and can be
        // replayed by checkingLoadBannerAd.
        bannerConfigSet.add(bannerConfig);

        if (!Yodo1MasHelper.getInstance().isInit()) {
            keepCheckingV2 = true;
            return;
        }

        List<Yodo1MasAdapterBase> adapterBaseList = Yodo1MasHelper.getInstance().getAdaptersForBanner();
        // Filter failures go through the delayed, capped error path; event code 1004 maps to
        // onBannerAdFailedToLoad in callbackWithEvent.
        if (adapterBaseList == null || adapterBaseList.size() == 0) {
            limitAndDelayCallbackWithErrorEvent(bannerConfig, 1004, -600001, "ad adapters is null");
            return;
        }

        // Two filter passes: size first, then multi-banner support; each empty result reports its
        // own error code.
        List<Yodo1MasAdapterBase> adaptersSized = Yodo1MasBannerUtil.filterByBannerSize(adapterBaseList, bannerConfig.size);
        if (adaptersSized.size() == 0) {
            limitAndDelayCallbackWithErrorEvent(bannerConfig, 1004, -600203, "Unsupported banner size is used, please contact your CS");
            return;
        }

        List<Yodo1MasBannerAdapterBase> adapters = Yodo1MasBannerUtil.filterByMultipleBannerSupport(adaptersSized, bannerConfig);
        if (adapters.size() == 0) {
            limitAndDelayCallbackWithErrorEvent(bannerConfig, 1004, -600204, "The ad configuration does not support multiple banners, please contact your CS");
            return;
        }

        // Resets the backoff counter so later filter failures start again at a 2 s delay.
        bannerConfig.retryAttempt = 0;
        bannerConfig.bannerAdapters = adapters;
        existSet.add(bannerConfig);

        // The highest price among the surviving adapters is stored on the config before any
        // adapter is asked to load.
        bannerConfig.targetPrice = Yodo1MasBannerUtil.getHighestPrice(adapters);
        Yodo1MasLog.d(TAG, "on loadBannerAd method: bannerConfig.targetPrice : " + bannerConfig.targetPrice);
        Yodo1MasLog.d(TAG, "start loadBannerAd exist instance:" + existSet.size());

        // Loads start immediately; the timer below only drives the later refresh cycles.
        loadBannerAd_(bannerConfig, false);
        //刷新设置任务
        if (bannerConfig.timer != null) {
            // Cancels the previous timer so calling loadBannerAd twice for one config does not
            // leave two refresh timers running.
            bannerConfig.timer.cancel();
        }
        bannerConfig.timerTask = new MyTimerTask(bannerConfig);
        bannerConfig.timer = new Timer();
        // The Timer runs on its own thread; MyTimerTask moves the work back to the UI thread.
        bannerConfig.timer.schedule(bannerConfig.timerTask, REFRESH_TIMEOUT_MILLS, REFRESH_TIMEOUT_MILLS);

    }

    /**
     * 开始请求广告
     *
     * @param bannerConfig
     */
    private void loadBannerAd_(Yodo1MasBannerConfig bannerConfig, boolean isFromTimeTask) {
        // Sends a load request to each adapter of the config; the callbacks report results and
        // trigger the all-done check.
        Yodo1MasLog.d(TAG, "loadBannerAd_: isFromTimeTask: " + isFromTimeTask);
        List<Yodo1MasBannerAdapterBase> adapterBaseList = bannerConfig.bannerAdapters;
        if (adapterBaseList == null || adapterBaseList.size() == 0) {
            return;
        }
        // Shared by all callbacks created in this pass; it counts adapters that are not on screen
        // and have failed.
        Set<Yodo1MasBannerAdapterBase> failedAdapterSet = new HashSet<>();
        for (Yodo1MasBannerAdapterBase bannerAdapter : adapterBaseList) {
            //从轮训中来的话需要忽略当前已经展示的，免得做过多无效的调用
            if (isFromTimeTask && bannerConfig.curShowBannerAdapter != null) {
                if (bannerConfig.curShowBannerAdapter.equals(bannerAdapter)) {
                    continue;
                }
            }
            //开始请求Banner
            bannerAdapter.loadBannerAdvert(bannerConfig, new Yodo1MasBannerAdapterBase.AdvertCallback() {
                @Override
                public void onAdvertEvent(Yodo1MasBannerAdapterBase bannerAdapter, Yodo1MasAdEvent event, Yodo1MasNetworkError networkError) {
                    //上报数据统计
                    trackBannerEvent(bannerConfig, bannerAdapter, event.getCode(), bannerConfig.placement, event.getError(), networkError);
                    // Every adapter event is tracked first; only 1003, 1004, 1005 and -1 then lead
                    // to listener callbacks.
                    switch (event.getCode()) {
                        case 1003://当前adapter的广告返回加载成功
                            //只有当前adapter正是当前在显示的时候才回调上层
                            if (bannerConfig.curShowBannerAdapter != null) {
                                // A load success from an adapter not on screen is kept silent;
                                // refreshBanner decides later whether to switch to it.
                                if (bannerAdapter.equals(bannerConfig.curShowBannerAdapter)) {
                                    callbackWithEvent(bannerConfig, event);
                                }
                            }
                            break;
                        case -1:
                        case 1004://当前adapter的广告返回加载失败
                        case 1005:
                            //只有当前adapter正是当前在显示的时候才回调上层
                            if (bannerConfig.curShowBannerAdapter != null && bannerConfig.curShowBannerAdapter.equals(bannerAdapter)) {
                                Yodo1MasError error = event.getError();
                                // For the adapter on screen, code 1004 or error -600202 means a
                                // load failure and code 1005 or error -600201 means an open
                                // failure. An event with code 1004 and error -600201 fires both
                                // callbacks.
                                if (event.getCode() == 1004 || (error != null && error.getCode() == -600202)) {
                                    callbackWithErrorEvent(bannerConfig, 1004, error);
                                }

                                if (event.getCode() == 1005 || (error != null && error.getCode() == -600201)) {
                                    callbackWithErrorEvent(bannerConfig, -1, error);
                                }
                            } else {
                                // Failures of other adapters are counted. With three adapters, the
                                // third distinct failure makes the count equal the list size, so
                                // one failed-to-load callback fires and the set is cleared.
                                failedAdapterSet.add(bannerAdapter);
                                //具体要不要调用回调，要根据是不是刷新的时候调的刷新，如果是那么不算这次loadAd的调用就不回调上层了
                                if (failedAdapterSet.size() == adapterBaseList.size() && !bannerConfig.refreshAction) {
                                    callbackWithErrorEvent(bannerConfig, 1004, -600202, "");
                                    failedAdapterSet.clear();//清除一下数据
                                }
                            }
                            break;
                    }
                }
            }, new Yodo1MasBannerAdapterBase.AdvertAdapterCallback() {
                @Override
                public void onLoadFinished(Yodo1MasBannerConfig bannerConfig, Yodo1MasBannerAdapterBase bannerAdapter) {
                    // The base implementation runs first, then the all-done check may trigger a
                    // refresh.
                    super.onLoadFinished(bannerConfig, bannerAdapter);
                    //检查是否所有adapter都处理完毕，完毕后开始刷新
                    checkingAllAdvertAdapterState(bannerConfig, bannerAdapter);
                }
            });
        }

    }

    /**
     * Runs on the UI thread because resetting dismisses adapters and can remove child views; it
     * walks the live set.
     */
    public void resetAllYodo1MasBannerAdView(Activity activity, boolean release) {
        if (bannerConfigSet == null || bannerConfigSet.size() == 0)
            return;
        activity.runOnUiThread(() -> {
            for (Yodo1MasBannerConfig bannerConfig : bannerConfigSet) {
                resetYodo1MasBannerAdView(bannerConfig, release);
            }
        });
    }

    /**
     * After a reset the config has no adapters, so loadBannerAd_ returns early until loadBannerAd
     * filters the adapters again.
     */
    private void resetYodo1MasBannerAdView(Yodo1MasBannerConfig bannerConfig, boolean release) {
        if (bannerConfig == null) return;
        // Dismisses every adapter, including the one on screen, because exceptCurShow is false.
        dismissBannerAdvertByConfig(bannerConfig, false);
        if (release) {
            if (bannerConfig.bannerAdView != null) {
                // Views are emptied only when release is true; otherwise the last banner view
                // stays in place.
                bannerConfig.bannerAdView.removeAllViews();//清除里面获取的Banner
            }
        }
        bannerConfig.curShowBannerAdapter = null;
        if (bannerConfig.bannerAdapters != null) {
            // Clears the list in place, so any other holder of this list sees it empty too.
            bannerConfig.bannerAdapters.clear();
        }
        bannerConfig.targetPrice = 0.0;
    }

    /**
     * 关闭所有已经实例化后的Banner广告
     *
     * @param exceptCurShow:     是否跳过当前正在展示的广告
     */
    private void dismissBannerAdvertByConfig(Yodo1MasBannerConfig bannerConfig, boolean exceptCurShow) {
        // Calls dismissBannerAdvert(true) on each non-null adapter, optionally sparing the one
        // currently on screen.
        if (bannerConfig == null) return;
        List<Yodo1MasBannerAdapterBase> adapterBaseList = bannerConfig.bannerAdapters;
        if (adapterBaseList == null) return;
        for (Yodo1MasBannerAdapterBase bannerAdapter : adapterBaseList) {
            if (exceptCurShow && bannerConfig.curShowBannerAdapter != null && bannerConfig.curShowBannerAdapter.equals(bannerAdapter)) {
                continue;
            }
            if (bannerAdapter != null)
                bannerAdapter.dismissBannerAdvert(true);
        }
    }

    /**
     * 当需要进行刷新的时候，立即开始进行广告的检查加载与移除工作
     */
    private void refreshBanner(Yodo1MasBannerConfig bannerConfig) {
        // While this flag is set, checkingAllAdvertAdapterState returns early and the
        // all-adapters-failed callback in loadBannerAd_ is suppressed.
        bannerConfig.refreshAction = true;//用来标示当前是刷新状态, 在处理fail回调的时候会用的上
        List<Yodo1MasBannerAdapterBase> adapterBaseList = bannerConfig.bannerAdapters;
        if (adapterBaseList == null) return;

        boolean hasSuccess = false;

        // The choice among the loaded adapters is left to Yodo1MasBannerUtil.
        Yodo1MasBannerAdapterBase bannerAdapter = Yodo1MasBannerUtil.getBestSuitableAdapter(adapterBaseList);
        Yodo1MasLog.d(TAG, "refreshBanner: bestSuitableAdapter: " + bannerAdapter);

        //如果最合适的不是当前显示的那么则显示最合适的
        if (bannerAdapter != null && !bannerAdapter.equals(bannerConfig.curShowBannerAdapter)) {
            hasSuccess = true;
            if (bannerConfig.curShowBannerAdapter == null) {
                callbackWithEvent(bannerConfig, 1003);
            }
            handleBannerView(bannerConfig, bannerAdapter);
        }
        //只有当前实例中目标没有加载成功，咱们才回调上层load失败
        if (!hasSuccess && bannerConfig.curShowBannerAdapter == null) {
            callbackWithErrorEvent(bannerConfig, 1004, -600202, "");
        }


    }

    /**
     * 判断当前Banner需要展示的内容
     *
     * @param bannerConfig
     * @param bannerAdapter
     */
    private void handleBannerView(Yodo1MasBannerConfig bannerConfig, Yodo1MasBannerAdapterBase bannerAdapter) {
        // Any missing piece, or the adapter already being shown, leaves the current banner as it
        // is.
        if (bannerConfig == null) return;
        if (bannerConfig.bannerAdView == null) return;
        if (bannerAdapter == null) return;
        if (bannerConfig.curShowBannerAdapter != null && bannerConfig.curShowBannerAdapter.equals(bannerAdapter)) {
            return;
        }
        View adView = bannerAdapter.getBannerView();
        // An adapter without a view is skipped, and curShowBannerAdapter stays unchanged.
        if (adView == null) return;
        //先从原来的父布局中移除
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        //将内容添加到咱们的BannerAdView中

        Yodo1MasBannerAdView bannerAdView = bannerConfig.bannerAdView;
        // Removes any previous banner so the container holds only the new ad view.
        bannerAdView.removeAllViews();//清除之前的

        // Layout params are rebuilt from the configured banner size and the current activity,
        // reusing the view's existing params.
        adView.setLayoutParams(Yodo1MasBannerUtil.getLayoutParamsByBannerSize(Yodo1MasHelper.getInstance().getCurrentActivity(), bannerConfig.size, adView.getLayoutParams()));
        bannerAdView.addView(adView);

        //开始展示
        if (bannerConfig.curShowBannerAdapter == null) {
            // Opened fires only on the first show and only while the container is visible; later
            // switches are silent.
            if (bannerAdView.getVisibility() == View.VISIBLE)
                callbackWithEvent(bannerConfig, 1001);
        }
        // Assigned after the first-show check above, and before tracking below, so
        // trackBannerEvent sees this adapter as on screen and counts the impression.
        bannerConfig.curShowBannerAdapter = bannerAdapter;

        //上报显示事件
        trackBannerEvent(bannerConfig, bannerAdapter, 1003, bannerConfig.placement, null, null);
    }

    /**
     * 检查当前所有的Advert是否加载完毕
     */
    private void checkingAllAdvertAdapterState(Yodo1MasBannerConfig bannerConfig, Yodo1MasBannerAdapterBase bannerAdapter) {
        if (bannerConfig == null) {
            return;
        }
        if (bannerConfig.refreshAction) {//如果是刷新过程中的那么当前函数不用处理
            return;
        }


        if (bannerAdapter != null) {
            // Only for logging: it shows which adapter finished and its state.
            Yodo1MasLog.d(TAG, "checkingAllAdvertAdapterState: bannerAdapter:" + bannerAdapter + " state:" + bannerAdapter.getAdvertAdapterState().name());
        }

        List<Yodo1MasBannerAdapterBase> adapterBaseList = bannerConfig.bannerAdapters;
        if (adapterBaseList == null || adapterBaseList.size() == 0) return;

        // Done only when every adapter is LOADED or FAILED. With one adapter still loading, the
        // loop stops early and no refresh happens yet.
        boolean isAllAdapterDone = true;
        for (Yodo1MasBannerAdapterBase adapter : adapterBaseList) {
            Yodo1MasBannerAdapterBase.AdvertAdapterState state = adapter.getAdvertAdapterState();
            if (state != Yodo1MasBannerAdapterBase.AdvertAdapterState.LOADED && state != Yodo1MasBannerAdapterBase.AdvertAdapterState.FAILED) {
                isAllAdapterDone = false;
                break;
            }
        }

        Yodo1MasLog.d(TAG, "checkingAllAdvertAdapterState: isAllAdapterDone:" + isAllAdapterDone);
        if (isAllAdapterDone) {
            //加载完毕了之后开始刷新
            refreshBanner(bannerConfig);
        }
    }

    /**
     * 延迟回调，避免过多的失败调用
     *
     * @param eventCode
     * @param errorCode
     * @param errorMsg
     */
    private void limitAndDelayCallbackWithErrorEvent(Yodo1MasBannerConfig bannerConfig, int eventCode, int errorCode, String errorMsg) {
        //超过重试次数或没有监听时忽略这些回调
        if (bannerConfig == null || bannerConfig.retryAttempt >= 10 || bannerConfig.listener == null) return;
        // Counted before computing the delay, so the first delay is 2^1 = 2 s.
        bannerConfig.retryAttempt++;

        // Backoff: attempts 1 to 5 wait 2, 4, 8, 16 and 32 s, attempts 6 to 10 wait 32 s, and from
        // the 11th call on nothing is posted.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, bannerConfig.retryAttempt)));
        // Posting requires bannerAdView to be set; the callback runs on that view's handler thread
        // after the delay.
        bannerConfig.bannerAdView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callbackWithErrorEvent(bannerConfig, eventCode, errorCode, errorMsg);
            }
        }, delayMillis);

    }

    /**
     * 带错误信息的回调
     */
    private void callbackWithErrorEvent(Yodo1MasBannerConfig bannerConfig, int code, int errorCode, String errorMsg) {
        // Wraps the code and message in a new error object and sends it as a Banner event with the
        // given event code.
        Yodo1MasError error = new Yodo1MasError(errorCode, errorMsg);
        callbackWithEvent(bannerConfig, new Yodo1MasAdEvent(code, Yodo1Mas.AdType.Banner, error));
    }

    private void callbackWithErrorEvent(Yodo1MasBannerConfig bannerConfig, int code, Yodo1MasError error) {
        callbackWithEvent(bannerConfig, new Yodo1MasAdEvent(code, Yodo1Mas.AdType.Banner, error));
    }

    /**
     * 根据事件码回调上层的监听
     */
    private void callbackWithEvent(Yodo1MasBannerConfig bannerConfig, int eventCode) {
        callbackWithEvent(bannerConfig, new Yodo1MasAdEvent(eventCode, Yodo1Mas.AdType.Banner));
    }

    private void callbackWithEvent(Yodo1MasBannerConfig bannerConfig, Yodo1MasAdEvent event) {
        // Without a listener every event is dropped, including the close event sent by destory.
        if (bannerConfig == null || bannerConfig.listener == null) return;

        Yodo1MasBannerAdListener listener = bannerConfig.listener;
        Yodo1MasBannerAdView bannerAdView = bannerConfig.bannerAdView;

        // Maps 1001 to opened, 1002 to closed, 1003 to loaded, 1004 to failed-to-load and -1 to
        // failed-to-open; any other code, such as 1005, is ignored.
        switch (event.getCode()) {
            case (1001):
                listener.onBannerAdOpened(bannerAdView);
                break;
            case (1002):
                listener.onBannerAdClosed(bannerAdView);
                break;
            case (1003):
                listener.onBannerAdLoaded(bannerAdView);
                break;
            case (1004):
                listener.onBannerAdFailedToLoad(bannerAdView, event.getError());
                break;
            case (-1):
                listener.onBannerAdFailedToOpen(bannerAdView, event.getError());
                break;
        }

    }

    /**
     * One task per config; it is scheduled by loadBannerAd and cancelled by destory.
     */
    public class MyTimerTask extends TimerTask {

        private final Yodo1MasBannerConfig bannerConfig;

        public MyTimerTask(Yodo1MasBannerConfig bannerConfig) {
            this.bannerConfig = bannerConfig;
        }

        @Override
        public void run() {
            // With no current activity the tick does nothing, and the next tick comes 30 s later.
            Activity activity = Yodo1MasHelper.getInstance().getCurrentActivity();
            if (activity != null) {
                // Order matters: refresh first shows the best result of the last round, then the
                // other adapters are dismissed, and then they load again while the current one is
                // skipped.
                activity.runOnUiThread(() -> {
                    //1.立即刷新广告
                    refreshBanner(bannerConfig);
                    //2.关闭过去的所有广告
                    dismissBannerAdvertByConfig(bannerConfig, true);
                    //3.重新开始加载所有的广告
                    loadBannerAd_(bannerConfig, true);
                    // Each tick also asks the config check helper to look for a new ad
                    // configuration, passing the activity and a banner label.
                    Yodo1MasAdConfigCheckHelper.getInstance().checkTheNewAdConfig(activity, " banner");
                });
            }
        }
    }


    /**
     * 主动销毁
     */
    public void destory(Yodo1MasBannerConfig bannerConfig) {
        // Stops the refresh timer, detaches and empties the container, fires onBannerAdClosed, and
        // dismisses and forgets all adapters.
        Yodo1MasLog.d(TAG, "called mehtod destory");
        if (bannerConfig.timerTask != null) {
            bannerConfig.timerTask.cancel();
            bannerConfig.timerTask = null;
        }
        if (bannerConfig.timer != null) {
            bannerConfig.timer.cancel();
            bannerConfig.timer = null;
        }

        Yodo1MasBannerAdView adView = bannerConfig.bannerAdView;
        if (adView != null) {
            // Child views are removed only when the container has a parent; a detached container
            // keeps its children.
            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                adView.removeAllViews();
            }
        }
        //销毁时都要回调关闭接口
        callbackWithEvent(bannerConfig, 1002);

        // Once removed here, checkingLoadBannerAd and resetAllYodo1MasBannerAdView no longer touch
        // this config.
        bannerConfigSet.remove(bannerConfig);
        List<Yodo1MasBannerAdapterBase> adapterBaseList = bannerConfig.bannerAdapters;
        if (adapterBaseList != null) {
            for (Yodo1MasBannerAdapterBase bannerAdapter : adapterBaseList) {
                bannerAdapter.dismissBannerAdvert(true);
            }
            bannerConfig.bannerAdapters.clear();
        }
        existSet.remove(bannerConfig);
    }

    private void trackBannerEvent(Yodo1MasBannerConfig bannerConfig, Yodo1MasBannerAdapterBase bannerAdapter, int eventCode, String placement, Yodo1MasError error, Yodo1MasNetworkError networkError) {
        // Reads the adapter's platform code and SDK version for the analytics record; the adapter
        // must not be null.
        String adPlatform = bannerAdapter.advertCode;
        String thirdSdkVer = bannerAdapter.sdkVersion;
        // Success impressions are counted only for the adapter on screen. This method is called
        // both from load callbacks and from handleBannerView.
        boolean isCurShow = bannerConfig != null && bannerConfig.curShowBannerAdapter != null && bannerConfig.curShowBannerAdapter.equals(bannerAdapter);
        // Only error -600201 counts as a show failure, and it is tracked only with event code -1.
        boolean isShowError = error != null && error.getCode() == -600201;
        Map<String, Object> additionalParams = new HashMap<>();

        // Only events 1003, 1002 and -1 are tracked, and 1004 load failures are never recorded.
        // Event 1003 counts only for the adapter on screen, so load successes from background
        // adapters are skipped.
        switch (eventCode) {
            case 1003:
                //显示才记录数据
                if (isCurShow) {
                    //统计数据
                    additionalParams.put("adResult", "success");
                    Yodo1MasDataAnalytics.trackAdImpression(adPlatform, thirdSdkVer, Yodo1Mas.AdType.Banner, placement, additionalParams);
                }

                break;
            case 1002:
                additionalParams.put("adClose", true);
                Yodo1MasDataAnalytics.trackAdImpression(adPlatform, thirdSdkVer, Yodo1Mas.AdType.Banner, placement, additionalParams);
                break;
            case -1:
                if (isShowError) {
                    // Blank display code or message from the network error counts as absent, so
                    // those keys are left out.
                    String code = networkError != null && !TextUtils.isEmpty(networkError.getDisplayErrorCode()) ? networkError.getDisplayErrorCode() : null;
                    String message = networkError != null && !TextUtils.isEmpty(networkError.getDisplayErrorMessage()) ? networkError.getDisplayErrorMessage() : null;
                    additionalParams.put("adResult", Yodo1MasDataAnalytics.AdResult.FAIL.name);
                    if (code != null) {
                        additionalParams.put("adErrorCode", code);
                    }
                    if (message != null) {
                        additionalParams.put("adErrorMessage", message);
                    }
                    Yodo1MasDataAnalytics.trackAdImpression(adPlatform, thirdSdkVer, Yodo1Mas.AdType.Banner, placement, additionalParams);
                }
                break;
        }
    }
}
