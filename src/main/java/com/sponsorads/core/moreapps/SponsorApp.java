/*
 * Holds one sponsor app's name, package name, link and logo URL; each field is null until its
 * setter runs.
 */
package com.sponsorads.core.moreapps;

/**
 * One sponsor app from the sponsor API's "data" list.
 */
public class SponsorApp {

    private String appName;
    private String packageName;
    private String appLink;
    private String appLogo;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns the value stored by setAppLink.
     */
    public String getLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    /**
     * AppAdapter hands this string to Glide as the logo source.
     */
    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }
}
