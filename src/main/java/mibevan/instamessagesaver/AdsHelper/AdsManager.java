package mibevan.instamessagesaver.AdsHelper;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import mibevan.instamessagesaver.callbacks.StatusCallback;
import mibevan.instasaver.R;

/**
 * The banner and the interstitial of one screen. Nothing is shown once the purchase is recorded.
 */
public class AdsManager {
    private Activity activity;
    private InterstitialAd interstitialAd;
    /**
     * Told to go on once the interstitial that showAd showed is closed.
     */
    private StatusCallback afterAd;

    public static AdsManager create() {
        return new AdsManager();
    }

    public static boolean isPurchased(Context context) {
        return context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE).getString("Value", "").equals("Purchased");
    }

    /**
     * Puts a banner into the screen's banner_container and loads an interstitial for the screen.
     */
    public void showAdMobBanner(Activity activity) {
        this.activity = activity;
        if (isPurchased(activity)) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        ((ViewGroup) activity.findViewById(R.id.banner_container)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                if (afterAd != null) {
                    StatusCallback callback = afterAd;
                    afterAd = null;
                    callback.onStatus(true, "Ad closed");
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded() && !isPurchased(activity);
    }

    public void showLoadedInterstitial() {
        if (isInterstitialLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Shows the interstitial and goes on through the callback once it is closed, or at once when
     * none is loaded.
     */
    public void showAd(StatusCallback callback) {
        if (isInterstitialLoaded()) {
            afterAd = callback;
            interstitialAd.show();
        } else {
            callback.onStatus(false, "No ad loaded");
        }
    }
}
