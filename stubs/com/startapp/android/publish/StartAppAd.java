/*
 * Stand-in for the StartApp SDK's interstitial. It asks the stand-in network in stubs/adnetwork
 * when it loads, and shows nothing before a load has succeeded. Showing only logs it.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

import adnetwork.AdNetwork;

public class StartAppAd {

    private final Context context;
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /** The stand-in keeps no state across the activity's lifecycle. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void loadAd() {
        AdNetwork.request(context, new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, new Runnable() {
            @Override
            public void run() {
                Log.w("StartAppAd", "StartApp interstitial failed to load");
            }
        });
    }

    /** Shows a loaded ad once; says whether it did. */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        Log.i("StartAppAd", "StartApp interstitial shown");
        return true;
    }
}
