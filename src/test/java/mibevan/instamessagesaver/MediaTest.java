/*
 * Tests the pictures and videos tabs against real files on the emulated storage. save writes empty
 * files with chosen modification times into the app's download subfolders under
 * AppConstants.storageRoot, which TestSupport clears before each test. openTab switches pages by
 * tapping a tab icon and returns that page's grid. The tests check per-folder listing in
 * newest-first order, the viewer opened by a tap, the page kept across recreation, sharing as
 * content URIs, and deletion both from the selection mode and from the viewer.
 */
package mibevan.instamessagesaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ActionMode;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import mibevan.instamessagesaver.Activities.ImageViewerActivity;
import mibevan.instamessagesaver.d.AppConstants;
import mibevan.instamessagesaver.fragments.DownloadList;
import mibevan.instasaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends TestSupport {

    /**
     * The modified time set here is what the grids sort by; mkdirs is needed because the whole
     * storage tree is deleted before each test.
     */
    private static File save(String folder, String name, long modified) throws Exception {
        File dir = new File(AppConstants.storageRoot + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaMessageSaver/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /** The grid of the tab at that page, after a tap on its icon. */
    private static GridView openTab(MainActivity main, int tabIcon, int page) {
        main.findViewById(tabIcon).performClick();
        idle();
        // The fragment index is taken to match the page: 1 for pictures and 2 for videos, as the
        // callers pass.
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(page);
        return fragment.getView().findViewById(R.id.grid_view);
    }

    private static File tile(GridView grid, int position) {
        // Grid items are the File objects themselves, so tiles compare equal to the files written
        // by save.
        return (File) grid.getAdapter().getItem(position);
    }

    @Test
    public void eachTabListsItsOwnFolderNewestFirstAndATapOpensTheViewerOnThatFile() throws Exception {
        File older = save("IMSImages", "older.jpg", 1000000);
        File newer = save("IMSImages", "newer.jpg", 2000000);
        File video = save("IMSVideos", "clip.mp4", 1000000);
        MainActivity main = startApp();
        // Each tab sees only its own folder: one video here, two pictures below.
        GridView videos = openTab(main, R.id.iv_video_frag, 2);
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals(video, tile(videos, 0));
        GridView pictures = openTab(main, R.id.iv_img_frag, 1);
        assertEquals(2, pictures.getAdapter().getCount());
        // newer was given the later time, 2000000 ms against 1000000, so it takes position 0.
        assertEquals(newer, tile(pictures, 0));
        assertEquals(older, tile(pictures, 1));

        // Position 1 is the older file, and the viewer built from the started intent should show
        // its name.
        pictures.performItemClick(null, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, opened).setup().get();
        assertEquals("older.jpg", ((TextView) viewer.findViewById(R.id.tv_file_name)).getText().toString());
    }

    @Test
    public void rotatingOnTheVideosTabKeepsTheTabAndItsFiles() throws Exception {
        File video = save("IMSVideos", "clip.mp4", 1000000);
        // After the tab switch the activity is recreated; mainScreen is the controller that
        // startApp kept for this.
        openTab(startApp(), R.id.iv_video_frag, 2);
        MainActivity rotated = mainScreen.recreate().get();
        idle();
        assertEquals(2, ((ViewPager) rotated.findViewById(R.id.view_pager)).getCurrentItem());
        // After recreation the page is found by its type, DownloadList, rather than by index.
        for (Fragment page : rotated.getSupportFragmentManager().getFragments()) {
            if (page instanceof DownloadList) {
                assertEquals(video, tile((GridView) page.getView().findViewById(R.id.grid_view), 0));
                return;
            }
        }
        // Reached only when no DownloadList fragment exists after recreation.
        throw new AssertionError("no videos page");
    }

    @Test
    public void shareSendsTheSelectedFilesAsContentUris() throws Exception {
        save("IMSImages", "a.jpg", 1000000);
        save("IMSImages", "b.jpg", 2000000);
        MainActivity main = startApp();
        GridView pictures = openTab(main, R.id.iv_img_frag, 1);
        // Checking one tile starts the action mode; select all then covers both pictures.
        pictures.setItemChecked(0, true);
        ActionMode mode = actionModeOf(pictures);
        mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        mode.getMenu().performIdentifierAction(R.id.share, 0);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The started intent is a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Files must go out as content URIs under the app's provider authority, not as file paths.
        assertEquals("content", uris.get(0).getScheme());
        assertEquals("mibevan.instasaver.my.package.name.provider", uris.get(0).getAuthority());
        // Grid order is newest first, b then a, so the second URI is a.jpg.
        assertTrue(uris.get(1).getPath().endsWith("/a.jpg"));
    }

    @Test
    public void deleteRemovesTheSelectedFilesOnlyWhenConfirmed() throws Exception {
        File kept = save("IMSVideos", "kept.mp4", 1000000);
        File deleted = save("IMSVideos", "deleted.mp4", 2000000);
        MainActivity main = startApp();
        final GridView videos = openTab(main, R.id.iv_video_frag, 2);
        // Position 0 is deleted.mp4, the newer of the two files.
        videos.setItemChecked(0, true);
        actionModeOf(videos).getMenu().performIdentifierAction(R.id.delete, 0);
        // Cancelling the confirmation must leave the file on disk.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(deleted.exists());

        // The item is checked anew and the delete repeated, this time confirmed.
        videos.setItemChecked(0, true);
        actionModeOf(videos).getMenu().performIdentifierAction(R.id.delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // The test polls until the grid shows one tile, then checks the disk and which file
        // remains.
        waitFor(() -> videos.getAdapter().getCount() == 1);
        assertFalse(deleted.exists());
        assertEquals(kept, tile(videos, 0));
    }

    @Test
    public void deleteInTheViewerRemovesTheFileAndTheGridReloads() throws Exception {
        File picture = save("IMSImages", "gone.jpg", 1000000);
        MainActivity main = startApp();
        final GridView pictures = openTab(main, R.id.iv_img_frag, 1);
        // The only tile opens the viewer, whose delete button asks for confirmation.
        pictures.performItemClick(null, 0, 0);
        final ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.tv_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(viewer::isFinishing);
        assertFalse(picture.exists());
        // The grid behind the viewer is expected to be empty with no further tap, and a toast
        // reports the count.
        assertEquals(0, pictures.getAdapter().getCount());
        assertEquals("1 file(s) deleted", ShadowToast.getTextOfLatestToast());
    }
}
