// Stand-in for the Google Mobile Ads SDK (not the real SDK): lets the app's ad calls run; it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
