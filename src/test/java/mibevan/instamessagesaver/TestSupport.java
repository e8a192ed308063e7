package mibevan.instamessagesaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import mibevan.instamessagesaver.update.UpdateConstants;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    @Before
    public void pointAtStubServer() throws Exception {
        if (server == null) {
            siteFolder = Files.createTempDirectory("site").toFile();
            packagesFile = File.createTempFile("packages", ".txt");
            server = StubServer.start(0, siteFolder, packagesFile);
        }
        setServerVersion(1, 0);
        UpdateConstants.url = serverUrl("/update");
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
