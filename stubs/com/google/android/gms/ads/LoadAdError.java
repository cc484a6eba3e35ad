// Stand-in for Google Mobile Ads (play-services-ads, not served here): loads and shows no ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
