/*
 * Tests downloads and the update check against the local HTTP server that
 * TestSupport.pointAtStubServer starts. Its site folder serves the media, and its packages file
 * sets the version the update check sees. download opens the paste dialog from the pictures tab,
 * types a server link and presses download; the tests then poll the toasts and compare the saved
 * bytes. Other tests cover an empty link, failing pages driven straight through InstaDownloader, a
 * clipboard link that prefills the dialog at start, and the three outcomes of the version check.
 */
package mibevan.instamessagesaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import mibevan.instamessagesaver.d.AppConstants;
import mibevan.instamessagesaver.d.DownloadDialog;
import mibevan.instamessagesaver.d.InstaDownloader;
import mibevan.instamessagesaver.utils.AppUtils;
import mibevan.instasaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends TestSupport {

    private static DownloadDialog openDownloadDialog(MainActivity main) {
        // The paste control is tapped only after switching to pictures; StartTest expects it
        // hidden on the chats tab.
        main.findViewById(R.id.iv_img_frag).performClick();
        main.findViewById(R.id.cv_paste).performClick();
        idle();
        // The dialog is found as the one shown last and cast to DownloadDialog.
        return (DownloadDialog) ShadowDialog.getLatestDialog();
    }

    private static void download(MainActivity main, String path) {
        DownloadDialog dialog = openDownloadDialog(main);
        ((EditText) dialog.findViewById(R.id.et_paste_url)).setText(serverUrl(path));
        dialog.findViewById(R.id.tv_download).performClick();
    }

    /**
     * Writes a file of known bytes into the served folder and returns them for comparison; the
     * cast keeps the low 8 bits, so index 9 gives 279, stored as 23.
     */
    private static byte[] sitePicture(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31);
        }
        Files.write(new File(siteFolder, name).toPath(), bytes);
        return bytes;
    }

    private static File saved(String folder, String name) {
        // The place a download is expected to land: the subfolder for the media type under the
        // downloads folder of the storage root.
        return new File(AppConstants.storageRoot + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaMessageSaver/" + folder, name);
    }

    /** Lets the update check or a download answer. */
    private static void settle() throws Exception {
        // Thirty rounds of idling, each 200 ms of looper time plus a short real sleep, give about
        // 6 seconds for background work to post its result.
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pictureAndVideoLinksSaveTheSameBytesIntoTheirFoldersAndTheTabShowsThem() throws Exception {
        byte[] picture = sitePicture("cat.jpg", 5000);
        // The video is 70000 bytes against 5000 for the picture, a larger transfer.
        byte[] video = sitePicture("clip.mp4", 70000);
        MainActivity main = startApp();
        // Links take the form /p/name/ with a trailing slash, and the file name is expected to
        // become the saved name.
        download(main, "/p/cat.jpg/");
        // The start toast appears at once and the saved toast only after the transfer, hence the
        // poll.
        assertEquals("Download started!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "Saved cat.jpg".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(picture, Files.readAllBytes(saved("IMSImages", "cat.jpg").toPath()));

        download(main, "/p/clip.mp4/");
        waitFor(() -> "Saved clip.mp4".equals(ShadowToast.getTextOfLatestToast()));
        // The video link is expected to land in IMSVideos rather than IMSImages.
        assertArrayEquals(video, Files.readAllBytes(saved("IMSVideos", "clip.mp4").toPath()));
        main.findViewById(R.id.iv_video_frag).performClick();
        idle();
        // Page 2 is the videos grid, which should now list the one saved clip.
        assertEquals(1, main.getSupportFragmentManager().getFragments().get(2).getView()
                .<android.widget.GridView>findViewById(R.id.grid_view).getAdapter().getCount());
    }

    @Test
    public void anEmptyLinkShowsAnErrorAndStartsNothing() throws Exception {
        MainActivity main = startApp();
        DownloadDialog dialog = openDownloadDialog(main);
        // Download is pressed with the field left empty.
        dialog.findViewById(R.id.tv_download).performClick();
        assertEquals("Enter URL!", ((EditText) dialog.findViewById(R.id.et_paste_url)).getError().toString());
        assertFalse(ShadowToast.showedToast("Download started!"));
        // The dialog stays open so the link can be entered.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPageWithNoMediaAMissingPageAndNoServerReportFailure() throws Exception {
        Files.write(new File(siteFolder, "notes.txt").toPath(), "just text".getBytes());
        final String[] outcomes = new String[3];
        // The constructor alone starts the work, and each callback stores its status and message
        // joined by a space.
        new InstaDownloader(RuntimeEnvironment.getApplication(), serverUrl("/p/notes.txt/"), (status, msg) -> outcomes[0] = status + " " + msg);
        new InstaDownloader(RuntimeEnvironment.getApplication(), serverUrl("/p/missing.jpg/"), (status, msg) -> outcomes[1] = status + " " + msg);
        // A port where the test expects nothing to listen, so the connection itself fails and only
        // the message prefix is checked.
        new InstaDownloader(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/p/a.jpg/", (status, msg) -> outcomes[2] = status + " " + msg);
        waitFor(() -> outcomes[0] != null && outcomes[1] != null && outcomes[2] != null);
        assertEquals("false No picture or video found at this link", outcomes[0]);
        assertEquals("false Download failed: HTTP error 404", outcomes[1]);
        // Passing the outcome as the message shows the actual text when the prefix differs.
        assertTrue(outcomes[2], outcomes[2].startsWith("false Download failed: "));
    }

    @Test
    public void aLinkOnTheClipboardOpensThePrefilledDialogAtStartUntilThePopupIsTurnedOff() throws Exception {
        // The link sits between other words; the dialog is expected to hold just the link.
        Context context = RuntimeEnvironment.getApplication();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("label", "look at this https://site.example/p/abc/ it is nice"));
        startApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://site.example/p/abc/", ((EditText) dialog.findViewById(R.id.et_paste_url)).getText().toString());

        TextView popup = dialog.findViewById(R.id.tv_turn_off);
        assertEquals("Turn off pop-up", popup.getText().toString());
        // The toggle flips both its label and the stored setting that AppUtils.isPopupEnabled
        // reads.
        popup.performClick();
        assertEquals("Turn on pop-up", popup.getText().toString());
        assertFalse(AppUtils.isPopupEnabled(context));
        dialog.dismiss();
        startApp();
        // With the pop-up off, a fresh start leaves the dialog unshown even though the clipboard
        // still holds the link.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String updateMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown; otherwise the text of the dialog's standard message
        // view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theUpdateCheckOffersANewerVersionAndItsUpdateOpensTheStore() throws Exception {
        // Version 2 with the second flag 0 gives the optional offer; the same-version test shows
        // that version 1 produces none.
        setServerVersion(2, 0);
        MainActivity main = startApp();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("New Update is available!", updateMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent points at the app's package id.
        assertTrue(store.getDataString().endsWith("details?id=mibevan.instasaver"));
        // An optional update leaves the screen running after the press.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRequiredUpdateClosesTheScreenOnCancel() throws Exception {
        // A second value of 1 marks the update as required, which changes both the message and
        // what cancel does.
        setServerVersion(3, 1);
        MainActivity main = startApp();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Outdated version please update to latest version!...", updateMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSameVersionShowsNothing() throws Exception {
        // The required flag is 1 here, so only the matching version code keeps the dialog away.
        setServerVersion(1, 1);
        startApp();
        // settle is used instead of waitFor because the condition is that nothing appears.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
