package mibevan.instamessagesaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AbsListView;

import com.sun.net.httpserver.HttpServer;

import mibevan.instamessagesaver.d.AppConstants;
import mibevan.instamessagesaver.update.UpdateConstants;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the app as a user does, from Splash, with the update check and the post links pointed at
 * the stand-in server on this machine.
 */
public abstract class TestSupport {
    static HttpServer server;
    static File siteFolder;
    static File packagesFile;
    /** The main screen that startApp reached, to rotate it. */
    static ActivityController<MainActivity> mainScreen;

    @Before
    public void pointAtStubServer() throws Exception {
        if (server == null) {
            siteFolder = Files.createTempDirectory("site").toFile();
            packagesFile = File.createTempFile("packages", ".txt");
            server = StubServer.start(0, siteFolder, packagesFile);
        }
        // The app reads the storage root once, as a device keeps it for the life of the process;
        // Robolectric gives each test another one unless told.
        File storage = new File(AppConstants.storageRoot);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        deleteTree(storage);
        setServerVersion(1, 0);
        UpdateConstants.url = serverUrl("/update");
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    static String serverUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static void setServerVersion(int versionCode, int updateRequired) throws Exception {
        Files.write(packagesFile.toPath(), ("mibevan.instasaver " + versionCode + " " + updateRequired + " none\n").getBytes());
    }

    static MainActivity startApp() throws Exception {
        // As on a device with no app store: the billing service can't be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainScreen.get();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The selection mode that a long-press starts in a list or grid. */
    static ActionMode actionModeOf(AbsListView list) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(list);
    }

    /** Presses a button of the dialog shown last. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
