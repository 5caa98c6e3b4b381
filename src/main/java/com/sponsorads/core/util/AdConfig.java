/*
 * Wraps one private SharedPreferences file, sponsor_ad_config, with a string getter and setter per
 * key; every accessor goes through get and set, so each value is a plain string under a fixed key.
 */
package com.sponsorads.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sponsor ad config fetched by the splash screen, kept in the app's SharedPreferences. Every
 * value defaults to "" until a config has been stored.
 */
public class AdConfig {

    private SharedPreferences preferences;

    public AdConfig(Context context) {
        // Instances made from the same app read and write the same file, so a value set through
        // one is seen through a new AdConfig, as LaunchTest relies on.
        preferences = context.getSharedPreferences("sponsor_ad_config", Context.MODE_PRIVATE);
    }

    /**
     * An absent key and a key stored as "" read the same, so callers cannot tell them apart.
     */
    private String get(String key) {
        return preferences.getString(key, "");
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a later get sees the
     * value even before it is on disk.
     */
    private void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getInterstitialAdId() {
        return get("interstitial_ad");
    }

    public void setInterstitialAdId(String id) {
        set("interstitial_ad", id);
    }

    public String getBannerAdId() {
        return get("banner_ad");
    }

    public void setBannerAdId(String id) {
        set("banner_ad", id);
    }

    public void setNativeAdId(String id) {
        set("native_id", id);
    }

    public String getFbInterstitialId() {
        return get("fb_inr");
    }

    public void setFbInterstitialId(String id) {
        set("fb_inr", id);
    }

    public String getFbBannerId() {
        return get("fb_bnr");
    }

    public void setFbBannerId(String id) {
        set("fb_bnr", id);
    }

    public void setFbNativeId(String id) {
        set("fb_ntv", id);
    }

    public String getIsFull() {
        return get("is_full");
    }

    public void setIsFull(String isFull) {
        set("is_full", isFull);
    }

    public String getPrivacyLink() {
        return get("privacy_link");
    }

    public void setPrivacyLink(String link) {
        set("privacy_link", link);
    }

    public String getDisplayAdType() {
        return get("display_ad_type");
    }

    public void setDisplayAdType(String type) {
        set("display_ad_type", type);
    }

    public void setAppsData(String data) {
        set("data", data);
    }
}
