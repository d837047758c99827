/*
 * Stand-in for the Amazon ads SDK's banner view. It asks the stand-in network in stubs/adnetwork
 * and, when that fills, shows a placeholder bar; offline, its listener hears onAdFailedToLoad.
 * After destroy() it tells its listener nothing more.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.widget.TextView;

import adnetwork.AdNetwork;

public class AdLayout extends TextView implements Ad {

    private static final int COLOR = 0xFFEF6C00;

    private DefaultAdListener listener;
    private boolean destroyed;

    public AdLayout(Context context) {
        super(context);
    }

    /** The stand-in network answers at once, so no request times out. */
    public void setTimeout(int timeout) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        AdNetwork.request(getContext(), new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    AdNetwork.showBanner(AdLayout.this, COLOR, 320, 50);
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("No network connection"));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
