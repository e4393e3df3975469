package com.draronor.adsconfig;

/**
 * Ad network ids. The AdMob ones are Google's published test ids; StartApp publishes none, so its
 * are placeholders.
 */
public class ApiKeyUtils {
    public static String getAdmobApplicationId() {
        return "ca-app-pub-3940256099942544~3347511713";
    }

    public static String getAdmobInterstitialId() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    public static String getAdmobNativeExpressId() {
        return "ca-app-pub-3940256099942544/2177258514";
    }

    public static String getAdmobBannerId() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    public static String getStartappAccountId() {
        return "000000000";
    }

    public static String getStartappApplicationId() {
        return "000000000";
    }
}
