/*
 * The kinds of ad the library serves. toString returns a fixed label rather than the constant
 * name, so BANNER_AD prints as "BannerAd".
 */
package com.beltenex.adLibrary.ad_type;

public enum AdType {
    SPONSOR_AD("SponsorAd"),
    BANNER_AD("BannerAd"),
    INTERSTITIAL_AD("InterstitialAd"),
    SPONSOR_CAROUSEL_AD("SponsorCarouselAd"),
    DYNAMIC_SPONSOR_AD("DynamicSponsorAd");

    private final String label;

    private AdType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
