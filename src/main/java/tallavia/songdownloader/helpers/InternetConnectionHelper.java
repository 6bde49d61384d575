/*
 * Checks for a connected active network, and shows the app's no-internet alert with one OK button
 * that only closes it.
 */
package tallavia.songdownloader.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallavia.songdownloader.R;

public class InternetConnectionHelper {

    public static boolean hasNetworkConnection(Context context) {
        // No active network gives null, which counts as offline. SearchTest simulates that by
        // clearing the active network info.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void makeAlert(Context context) {
        ApplicationAlertHelper.makeAlert(context, context.getString(R.string.text_no_internet), context.getString(R.string.text_ok), null);
    }
}
