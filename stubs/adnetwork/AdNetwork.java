/*
 * Stand-in, not part of any ad SDK: the ad network that the ad stand-ins in stubs/ ask. A request
 * fills while the device is online, as ConnectivityManager sees it at load time, and fails
 * otherwise; the answer arrives on the main looper, as a network's would.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public final class AdNetwork {

    private AdNetwork() {
    }

    /** Asks the network for an ad: onFill runs if it fills, onFail if not. */
    public static void request(Context context, Runnable onFill, Runnable onFail) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(online ? onFill : onFail);
    }

    /** A filled banner's placeholder: a solid bar of the given colour and size with the word "Ad". */
    public static void showBanner(TextView banner, int color, int widthDp, int heightDp) {
        float density = banner.getResources().getDisplayMetrics().density;
        banner.setMinWidth((int) (widthDp * density));
        banner.setMinHeight((int) (heightDp * density));
        banner.setBackgroundColor(color);
        banner.setTextColor(Color.WHITE);
        banner.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        banner.setGravity(Gravity.CENTER);
        banner.setText("Ad");
    }
}
