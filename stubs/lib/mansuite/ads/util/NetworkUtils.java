/*
 * Stand-in for the ad SDK's network helper (mansuite.ads.util.NetworkUtils): asks the system's
 * ConnectivityManager whether a network is connected.
 */
package mansuite.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private final ConnectivityManager connectivityManager;

    private NetworkUtils(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A checker for the context's connectivity service. It is made on each call and holds no
     * state, so it never answers for an earlier context.
     */
    public static NetworkUtils getInstance(Context context) {
        return new NetworkUtils(context);
    }

    /**
     * True when the active network is connected.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
