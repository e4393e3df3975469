/*
 * Keeps one shared manager that sets up the Mobile Ads SDK with the application ID from
 * ApiKeyUtils when it is first built. It then creates interstitial, native express and banner ads
 * with unit IDs from the same helper. Each builder makes the ad object, sets its unit ID and any
 * given size, and loads a fresh default AdRequest. It then either returns the ad or adds it to the
 * caller's container. Only the native ad checks connectivity first, and a separate method starts
 * the StartApp SDK and shows its ad at once on every call.
 */
package com.draronor.adsconfig;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class AdsManager {
    /**
     * Set on the first getInstance call and kept in this static field, holding the Context passed
     * at that time; later calls ignore their context argument.
     */
    private static AdsManager instance;
    private final Context context;
    private ConnectivityManager connectivityManager;

    private AdsManager(Context context) {
        this.context = context;
        MobileAds.initialize(context, ApiKeyUtils.getAdmobApplicationId());
    }

    /**
     * It will return instance for Using this class method
     *
     * @param context
     * @return AdsManager
     */
    public static AdsManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new AdsManager(context);
            return instance;
        }
    }

    /**
     * Loading runs asynchronously, so the returned ad may not be ready to show yet.
     */
    public InterstitialAd createInterstitialAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ApiKeyUtils.getAdmobInterstitialId());
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    public void addNativeAd(ViewGroup viewGroup) {
        if (isNetworkAvailable()) {
            NativeExpressAdView mAdView = new NativeExpressAdView(context);
            mAdView.setAdUnitId(ApiKeyUtils.getAdmobNativeExpressId());
            // A width of -1 is the Mobile Ads full-width value, so the view spans its container at
            // 132 dp tall.
            mAdView.setAdSize(new AdSize(-1, 132));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            viewGroup.addView(mAdView);
        }
    }

    private boolean isNetworkAvailable() {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing active network gives false before the other checks run; otherwise the network
        // must be both available and connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public void addBannerAd(AdSize banner, RelativeLayout layout) {
        AdView adView = new AdView(context);
        adView.setAdSize(banner);
        adView.setAdUnitId(ApiKeyUtils.getAdmobBannerId());
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        layout.addView(adView);
    }

    public void showStartAppAd(Activity activity) {
        StartAppSDK.init(activity, ApiKeyUtils.getStartappAccountId(), ApiKeyUtils.getStartappApplicationId(), false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        StartAppAd.showAd(activity);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        instance.finalize();
    }
}
