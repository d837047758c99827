/* Stand-in for the StartApp SDK's BannerListener: only what the app implements. */
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {

    void onReceiveAd(View ad);

    void onFailedToReceiveAd(View ad);

    void onClick(View ad);
}
