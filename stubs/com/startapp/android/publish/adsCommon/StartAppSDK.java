// Stand-in for the StartApp SDK (not the real SDK): lets the app's ad calls run; it serves no ads.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String accountId, String applicationId, boolean returnAds) {
    }
}
