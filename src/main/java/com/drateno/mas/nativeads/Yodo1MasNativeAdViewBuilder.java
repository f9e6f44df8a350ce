package com.drateno.mas.nativeads;

/**
 * Describes the app's own native ad layout; the SDK only holds it and hands it on to the network
 * adapter that renders the ad.
 */
public class Yodo1MasNativeAdViewBuilder {
}
