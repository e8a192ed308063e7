/*
 * Prepares the process before any screen starts: it enables MultiDex and vector drawables early,
 * then starts the Mobile Ads SDK and an app-open ad manager only for users without a recorded
 * purchase.
 */
package mibevan.instamessagesaver;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;

import mibevan.instamessagesaver.AdsHelper.AppOpenManager;
import mibevan.instasaver.R;

public class App extends Application {
    /**
     * Static, so the manager stays referenced for the life of the process.
     */
    private static AppOpenManager appOpenManager;

    private String getPurchasedValue() {
        return getSharedPreferences("check_Purchased", Context.MODE_PRIVATE).getString("Value", "");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Installed in attachBaseContext so secondary dex files are loaded before onCreate needs
        // their classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ads are set up unless the "Value" preference equals "Purchased"; if it was never stored,
        // the default does not match, so ads start.
        if (!getPurchasedValue().equals("Purchased")) {
            MobileAds.initialize(this, getString(R.string.appid));
            appOpenManager = new AppOpenManager(this);
        }
    }
}
