// Stand-in for Google Mobile Ads (play-services-ads, not served here): loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view in place of the banner. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
