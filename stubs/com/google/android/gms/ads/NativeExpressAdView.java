// Stand-in for the Google Mobile Ads SDK (not the real SDK): a plain "Ad" label where a native ad would be.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
