/*
 * The main screen: three tabs (saved chats, pictures, videos) in a ViewPager switched by the tab
 * icons, the paste card that opens the download dialog, the purchase control and the banner.
 */
package mibevan.instamessagesaver;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mibevan.instamessagesaver.AdsHelper.AdsManager;
import mibevan.instamessagesaver.billing.BillingManager;
import mibevan.instamessagesaver.callbacks.StatusCallback;
import mibevan.instamessagesaver.d.DownloadDialog;
import mibevan.instamessagesaver.fragments.ChatStore;
import mibevan.instamessagesaver.fragments.DownloadList;
import mibevan.instamessagesaver.fragments.HistoryList;
import mibevan.instamessagesaver.fragments.TabController;
import mibevan.instamessagesaver.update.UpdateChecker;
import mibevan.instamessagesaver.utils.AppUtils;
import mibevan.instasaver.R;

public class MainActivity extends AppCompatActivity {
    public AdsManager adManager;
    /**
     * The empty-state view of the chats tab, shown by ChatStore when there are no chats.
     */
    public View hideLayout;
    private View purchaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made below around this activity (ChatStore takes it), so the saved ones are
        // not restored: the framework could not make a ChatStore. The pager shows new pages.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        hideLayout = findViewById(R.id.tv_no_chats);
        purchaseButton = findViewById(R.id.tv_purchase);

        // TabController reads adManager, so the manager comes first.
        adManager = AdsManager.create();
        adManager.showAdMobBanner(this);
        TabController tabController = new TabController(this);

        final Fragment[] pages = {new ChatStore(this), new HistoryList(), new DownloadList()};
        ViewPager pager = findViewById(R.id.view_pager);
        // All three pages stay alive: the media lists reload when they become visible.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        tabController.bindPager(pager);

        new BillingManager(this, purchaseButton);
        updatePurchaseVisibility();

        findViewById(R.id.cv_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDownloadDialog().show();
            }
        });
        DownloadDialog dialog = createDownloadDialog();
        if (AppUtils.isPopupEnabled(this) && !dialog.getClipboardUrl().isEmpty()) {
            dialog.show();
        }

        new UpdateChecker(this).checkForUpdates();
    }

    private DownloadDialog createDownloadDialog() {
        return new DownloadDialog(this, new StatusCallback() {
            @Override
            public void onStatus(boolean status, String msg) {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the purchase control and the banner once the purchase is recorded.
     */
    public void updatePurchaseVisibility() {
        if (AdsManager.isPurchased(this)) {
            purchaseButton.setVisibility(View.GONE);
            findViewById(R.id.banner_container).setVisibility(View.GONE);
        }
    }
}
