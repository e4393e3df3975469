// Stand-in for the Google Mobile Ads SDK (not the real SDK): lets the app's ad calls run; it serves no ads.
package com.google.android.gms.ads;

public class AdSize {
    /** Full width, height to fit. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
