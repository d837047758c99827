/*
 * Stand-in for the Amazon ads SDK's interstitial. It asks the stand-in network in
 * stubs/adnetwork; a load while another is pending is refused. Showing only logs it.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import adnetwork.AdNetwork;

public class InterstitialAd implements Ad {

    private final Context context;
    private DefaultAdListener listener;
    private boolean loading;
    private boolean ready;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        return loadAd(new AdTargetingOptions());
    }

    public boolean loadAd(AdTargetingOptions options) {
        if (loading) {
            return false;
        }
        loading = true;
        AdNetwork.request(context, new Runnable() {
            @Override
            public void run() {
                loading = false;
                ready = true;
                listener.onAdLoaded(InterstitialAd.this, new AdProperties());
            }
        }, new Runnable() {
            @Override
            public void run() {
                loading = false;
                listener.onAdFailedToLoad(InterstitialAd.this, new AdError("No network connection"));
            }
        });
        return true;
    }

    /** Shows a loaded ad once; says whether it did. */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        Log.i("AmazonInterstitial", "Amazon interstitial shown");
        return true;
    }
}
