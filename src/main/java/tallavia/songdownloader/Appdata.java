/*
 * Keeps process-wide static state: two screen-size fields and one interstitial ad that every
 * caller shares. ShowLoadedAdmobAd works over two calls. A call with no ad ready starts a load and
 * shows nothing. A later call, once that load has finished, shows the ad.
 */
package tallavia.songdownloader;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tallavia.songdownloader.R;

/**
 * Shared screen size and the one AdMob interstitial of the app.
 */
public class Appdata {

    public static int screenwidth;
    public static int screenHeight;

    /**
     * Null until the first ShowLoadedAdmobAd call. Because it is static, one ad object serves
     * every activity.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Shows the interstitial when one has loaded; else starts loading one for a later call.
     */
    public static void ShowLoadedAdmobAd(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (interstitialAd == null || !interstitialAd.isLoading()) {
            // Reached when no ad exists yet, or the last one is neither loaded nor still loading
            // (for example after a failed load). A load still in flight is left alone, so repeated
            // calls don't start duplicate requests. The ad is built on the application context so
            // that the static reference does not hold on to the activity passed in.
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.setAdUnitId(activity.getString(R.string.ad_interstitial_admob_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
