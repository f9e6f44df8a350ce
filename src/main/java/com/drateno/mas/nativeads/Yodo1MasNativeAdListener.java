/*
 * Load outcome callbacks for a native ad view, with the error on failure.
 */
package com.drateno.mas.nativeads;

import com.drateno.mas.error.Yodo1MasError;

public interface Yodo1MasNativeAdListener {
    void onNativeAdLoaded(Yodo1MasNativeAdView view);

    void onNativeAdFailedToLoad(Yodo1MasNativeAdView view, Yodo1MasError error);
}
