/*
 * Loads an app-open ad when built, and shows it when an activity starts while no other activity of
 * the app is started, that is, when the app comes back to the front. It registers itself for the
 * application's lifecycle events and keeps a running count of started activities. A shown ad is
 * taken out of the field so it appears once, and a new one is fetched after it is dismissed.
 * Loading and showing are both skipped once the purchase is recorded.
 */
package mibevan.instamessagesaver.AdsHelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import mibevan.instasaver.R;

/**
 * Keeps an app-open ad loaded and shows it when the app comes back to the front, that is when an
 * activity starts while none was started.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private AppOpenAd appOpenAd;
    /**
     * Started minus stopped activities; 0 means none of the app's screens is visible.
     */
    private int startedActivities = 0;

    public AppOpenManager(Application application) {
        this.application = application;
        // The count starts at 0, so it is right only if the manager is built before any activity
        // starts.
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    private void fetchAd() {
        if (AdsManager.isPurchased(application)) {
            return;
        }
        AppOpenAd.load(application, application.getString(R.string.app_open_ad_unit_id), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // Kept until the next return to the front; a failed load leaves the field
                        // as it was.
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError error) {
                        Log.e("AppOpenManager", error.getMessage());
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so every start raises it but the ad only
        // shows on the step from 0 to 1. Inside the app the next activity starts before the last
        // one stops, so the count stays above 0 there.
        if (startedActivities++ == 0 && appOpenAd != null && !AdsManager.isPurchased(activity)) {
            AppOpenAd ad = appOpenAd;
            // Cleared before showing so the same ad is never shown twice; the next one loads only
            // after this one is dismissed.
            appOpenAd = null;
            ad.show(activity, new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    fetchAd();
                }
            });
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
