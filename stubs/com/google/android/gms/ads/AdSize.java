/*
 * Stand-in for the Google Mobile Ads SDK's AdSize, which no package registry serves: ads are not
 * rebuilt here. Only what AdmobLayout uses.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
