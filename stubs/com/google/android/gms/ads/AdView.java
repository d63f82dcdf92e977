/*
 * Stand-in for the Google Mobile Ads SDK's banner view, which no package registry serves: ads are
 * not rebuilt here, nothing is fetched. A loaded banner is a plain grey strip of the ad size's
 * dimensions where the ad would show. Only what AdmobLayout uses.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /** Nothing is fetched, so the ad unit is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.widthDp * density));
        setMinimumHeight(Math.round(adSize.heightDp * density));
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Empty in this stub, while in the SDK resume, pause and destroy resume, pause and tear down
     * the banner's ad activity.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
