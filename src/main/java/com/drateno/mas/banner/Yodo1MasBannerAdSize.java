/*
 * Banner sizes with int codes 0 to 4, read through getValue. Each code is stored explicitly, so
 * reordering the constants would not change the codes.
 */
package com.drateno.mas.banner;

/**
 * The banner sizes: Banner 320x50, LargeBanner 320x100, IABMediumRectangle 300x250, SmartBanner
 * and AdaptiveBanner (screen wide).
 */
public enum Yodo1MasBannerAdSize {
    Banner(0),
    LargeBanner(1),
    IABMediumRectangle(2),
    SmartBanner(3),
    AdaptiveBanner(4);

    private final int value;

    Yodo1MasBannerAdSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
