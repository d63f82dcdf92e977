/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which no package registry serves: ads are
 * not rebuilt here. Only what AdmobLayout uses.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
