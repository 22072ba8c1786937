// Stand-in for the Appnext SDK (an ad service, not served): an app ad.
package com.appnext.appnextsdk.API;

public class AppnextAd {
    private final String bannerId, title, description, imageUrl, wideImageUrl, storeRating, buttonText, packageName;

    public AppnextAd(String bannerId, String title, String description, String imageUrl, String wideImageUrl,
                     String storeRating, String buttonText, String packageName) {
        this.bannerId = bannerId;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.wideImageUrl = wideImageUrl;
        this.storeRating = storeRating;
        this.buttonText = buttonText;
        this.packageName = packageName;
    }

    public String getBannerID() { return bannerId; }
    public String getAdTitle() { return title; }
    public String getAdDescription() { return description; }
    public String getImageURL() { return imageUrl; }
    public String getWideImageURL() { return wideImageUrl; }
    public String getStoreRating() { return storeRating; }
    public String getButtonText() { return buttonText; }
    public String getAdPackage() { return packageName; }
}
