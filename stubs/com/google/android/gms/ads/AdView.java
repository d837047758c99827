/*
 * Stand-in for the AdMob SDK's banner view. It asks the stand-in network in stubs/adnetwork and,
 * when that fills, shows a placeholder bar; offline, its listener hears ERROR_CODE_NETWORK_ERROR.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

import adnetwork.AdNetwork;

public class AdView extends TextView {

    private static final int COLOR = 0xFF6A1B9A;

    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The stand-in network serves every ad unit alike. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad unit id is needed here; AdMob's loadAd throws without one.
     */
    public void loadAd(AdRequest adRequest) {
        AdNetwork.request(getContext(), new Runnable() {
            @Override
            public void run() {
                AdNetwork.showBanner(AdView.this, COLOR, adSize.width, adSize.height);
                adListener.onAdLoaded();
            }
        }, new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
