/*
 * Checks main-screen behaviour that needs no server data. It covers the starting tab and how the
 * tab icons switch pages and selected icons, and the purchase control on a device without a store
 * and after a purchase record arrives by broadcast. It also covers the ad manager's fallback when
 * no ad is loaded, and that AllFragments inflates its layout.
 */
package mibevan.instamessagesaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import mibevan.instasaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    private static int iconOf(MainActivity main, int id) {
        // Reads which drawable resource the icon was created from, so selection state is checked
        // by resource id.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsOnTheChatsTabAndTheTabIconsSwitchPages() throws Exception {
        MainActivity main = startApp();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.ic_chat_action_selected, iconOf(main, R.id.iv_chat_frag));
        // The paste control is hidden on the chats tab and becomes visible on the pictures tab.
        assertEquals(View.GONE, main.findViewById(R.id.cv_paste).getVisibility());

        main.findViewById(R.id.iv_img_frag).performClick();
        // The page change settles on the main looper, so the looper is idled before checking.
        TestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.ic_chat_action, iconOf(main, R.id.iv_chat_frag));
        assertEquals(R.drawable.ic_image_action_selected, iconOf(main, R.id.iv_img_frag));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_paste).getVisibility());
    }

    @Test
    public void purchaseRecordsNothingWithoutAStoreAndARecordedPurchaseHidesTheControl() throws Exception {
        MainActivity main = startApp();
        View purchase = main.findViewById(R.id.tv_purchase);
        ViewGroup banner = main.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        purchase.performClick();
        // startApp makes billing unbindable, so confirming the purchase only yields the billing
        // error toast and stores no record.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        assertNotEquals("Purchased", main.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE).getString("Value", ""));
        assertEquals(View.VISIBLE, purchase.getVisibility());

        // The record is written directly and then announced with the broadcast action that the
        // screen's receiver listens for, which should hide both the control and the banner.
        main.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE).edit().putString("Value", "Purchased").commit();
        main.sendBroadcast(new Intent("mibevan.instasaver.purchasing_check"));
        TestSupport.idle();
        assertEquals(View.GONE, purchase.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void showAdGoesOnAtOnceWhenNoAdIsLoaded() throws Exception {
        MainActivity main = startApp();
        final boolean[] wentOn = {false};
        // With no ad loaded, the callback runs before showAd returns, which the flag checked right
        // after proves.
        main.adManager.showAd((status, msg) -> wentOn[0] = true);
        assertTrue(wentOn[0]);
        assertFalse(main.isFinishing());
    }

    @Test
    public void allFragmentsShowsItsLayout() {
        AllFragments activity = Robolectric.buildActivity(AllFragments.class).setup().get();
        // The content frame gets exactly one child, the inflated layout.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
