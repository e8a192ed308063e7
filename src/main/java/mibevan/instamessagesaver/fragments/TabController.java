/*
 * Keeps three tab icons in sync with a ViewPager and counts page changes to pace interstitial ads.
 * The constructor finds the icons and a paste card in the activity, makes each icon move the pager
 * to its index, takes the activity's ad manager and draws page 0, which also runs the counting
 * logic. bindPager must be called before any icon is tapped, because the tap listeners use the
 * pager field it sets. bindPager also registers the page-change callback and resets the stored
 * counter to 0.
 */
package mibevan.instamessagesaver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import mibevan.instamessagesaver.AdsHelper.AdsManager;
import mibevan.instamessagesaver.MainActivity;
import mibevan.instasaver.R;

public class TabController {
    private MainActivity activity;
    private ViewPager pager;
    private ImageView chatTab;
    private ImageView imageTab;
    private ImageView videoTab;
    private CardView pasteCard;
    private AdsManager adsManager;

    public TabController(MainActivity activity) {
        this.activity = activity;
        chatTab = activity.findViewById(R.id.iv_chat_frag);
        imageTab = activity.findViewById(R.id.iv_img_frag);
        videoTab = activity.findViewById(R.id.iv_video_frag);
        pasteCard = activity.findViewById(R.id.cv_paste);

        chatTab.setOnClickListener(createTabListener(0));
        imageTab.setOnClickListener(createTabListener(1));
        videoTab.setOnClickListener(createTabListener(2));
        adsManager = activity.adManager;
        // Draws the first page and also counts it, so a count of 2 left in storage shows an
        // interstitial already here.
        onPageChanged(0);

    }

    private int getAdsCount(Context context){
        SharedPreferences preferences = getPrefs(context);
        // Returns 0 when no count has been saved yet.
        return preferences.getInt("ADSCOUNT",0);
    }
    private void onPageChanged(int position){
        Log.e("TestLog","PageChanged");
        // Positions other than 0 to 2 leave the icons and card unchanged but are still counted
        // below.
        switch (position){
            case 0:
                chatTab.setImageResource(R.drawable.ic_chat_action_selected);
                imageTab.setImageResource(R.drawable.ic_image_action);
                videoTab.setImageResource(R.drawable.ic_video_action);
                pasteCard.setVisibility(View.GONE);
                break;
            case 1:
                chatTab.setImageResource(R.drawable.ic_chat_action);
                imageTab.setImageResource(R.drawable.ic_image_action_selected);
                videoTab.setImageResource(R.drawable.ic_video_action);
                pasteCard.setVisibility(View.VISIBLE);
                break;
            case 2:
                chatTab.setImageResource(R.drawable.ic_chat_action);
                imageTab.setImageResource(R.drawable.ic_image_action);
                videoTab.setImageResource(R.drawable.ic_video_action_selected);
                pasteCard.setVisibility(View.VISIBLE);
                break;
        }
        // Show an interstitial once the stored counter reaches 2 and count again from 0, otherwise
        // count this page change
        int currentCount= getAdsCount(activity);
                // After bindPager stores 0, changes one and two store 1 and 2, and change three
                // reads 2, shows the ad and stores 0, so an interstitial comes every third change.
                if (currentCount==2)
                {
                    adsManager.showLoadedInterstitial();
                    saveAdsCount(activity,0);
                }
                else
                {
                    saveAdsCount(activity,currentCount+1);
                }
    }
    private void saveAdsCount(Context context,int count) {
        SharedPreferences preferences = getPrefs(context);
        preferences.edit().putInt("ADSCOUNT", count).apply();
    }

    private SharedPreferences getPrefs(Context context) {
        // The file is "ADS_COUNT" while the key inside it is "ADSCOUNT"; both must match in every
        // read and write.
        return context.getSharedPreferences("ADS_COUNT", Context.MODE_PRIVATE);
    }

    private View.OnClickListener createTabListener(final int position){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Uses the pager set by bindPager; the page-change callback then updates the icons,
               // not this listener.
               pager.setCurrentItem(position);
            }
        };
    }

    public void bindPager(ViewPager pager){
        this.pager = pager;
        // Page change callback of the pager
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onPageChanged(position);
            }
        });
        // Resets the counter so ad pacing starts fresh each time a pager is bound.
        saveAdsCount(activity,0);

    }
}
