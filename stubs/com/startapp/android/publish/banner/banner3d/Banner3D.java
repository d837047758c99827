/*
 * Stand-in for the StartApp SDK's banner view. It loads once it is attached to the window: it asks
 * the stand-in network in stubs/adnetwork and, when that fills, shows a placeholder bar and tells
 * its listener onReceiveAd; offline, onFailedToReceiveAd with itself.
 */
package com.startapp.android.publish.banner.banner3d;

import android.content.Context;
import android.widget.TextView;

import com.startapp.android.publish.banner.BannerListener;

import adnetwork.AdNetwork;

public class Banner3D extends TextView {

    private static final int COLOR = 0xFF00838F;

    private BannerListener bannerListener;

    public Banner3D(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdNetwork.request(getContext(), new Runnable() {
            @Override
            public void run() {
                AdNetwork.showBanner(Banner3D.this, COLOR, 320, 50);
                bannerListener.onReceiveAd(Banner3D.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                bannerListener.onFailedToReceiveAd(Banner3D.this);
            }
        });
    }
}
