/*
 * Starts the app through the manifest's launcher activity against a local sponsor API server and
 * checks what the splash screen stores and opens. launch serves an answer built by
 * TestHost.sponsorApi, points the static ApiClient.apiUrl at it and builds the launcher activity;
 * the exit tests build Activity_Splash_Screen directly. Each test's server is stopped afterwards.
 */
package moveto.sdcard.allfiles.Activities;

import static moveto.sdcard.allfiles.Activities.TestHost.nextActivity;
import static moveto.sdcard.allfiles.Activities.TestHost.sponsorApi;
import static moveto.sdcard.allfiles.Activities.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.filedialog.ApiClient;

import com.sponsorads.core.util.AdConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import moveto.sdcard.allfiles.R;
import sponsorapi.SponsorApiServer;

/** Launch (the manifest's launcher, the sponsor config, the ads) and the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * A new folder per launch is handed to sponsorApi.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private SponsorApiServer server;

    /**
     * Runs even when a test fails, so no server outlives its test.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private Activity launch(String... config) throws Exception {
        // config is a flat list of key and value pairs for the answer, as the tests below pass
        // them.
        server = sponsorApi(folder.newFolder(), config);
        server.start();
        // Static, so each launch must set it before the activity starts; otherwise the previous
        // test's URL stays.
        ApiClient.apiUrl = server.url();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent, so the test follows whichever activity the
        // manifest names.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void launcherStoresConfigAndOpensStartScreen() throws Exception {
        Activity splash = launch();
        assertEquals(Startscreen.class.getName(), nextActivity(splash).getComponent().getClassName());
        // The splash finishes itself after starting the start screen.
        assertTrue(splash.isFinishing());
        AdConfig config = new AdConfig(app);
        // Every stored value comes from the server's default answer.
        assertEquals("admob-interstitial-1", config.getInterstitialAdId());
        assertEquals("admob-banner-1", config.getBannerAdId());
        assertEquals("fb-interstitial-1", config.getFbInterstitialId());
        assertEquals("fb-banner-1", config.getFbBannerId());
        assertEquals("0", config.getIsFull());
        assertEquals("0", config.getDisplayAdType());
        assertEquals("https://www.sponsorapps.example/privacy.html", config.getPrivacyLink());
    }

    @Test
    public void otherAdNetworkAndNoAdsAlsoOpenStartScreen() throws Exception {
        // Each pair sets is_full and display_ad_type; config[3] is the display_ad_type sent.
        String[][] configs = {{"is_full", "0", "display_ad_type", "1"}, {"is_full", "1", "display_ad_type", "0"}};
        for (String[] config : configs) {
            Activity splash = launch(config);
            assertEquals(Startscreen.class.getName(), nextActivity(splash).getComponent().getClassName());
            assertEquals(config[3], new AdConfig(app).getDisplayAdType());
            // Stopped here because the next launch replaces server and @After would only stop the
            // last one.
            server.stop();
        }
    }

    /** An unsuccessful answer, one without Success, and no answer at all each end in the exit dialog. */
    @Test
    public void failedConfigOffersOnlyExit() throws Exception {
        // A null value leaves Success out of the answer, and a null answer means no server at all.
        String[][] answers = {{"Success", "False"}, {"Success", null}, null};
        for (String[] answer : answers) {
            Activity splash;
            if (answer != null) {
                splash = launch(answer);
            } else {
                // Stops the server from the previous case, so apiUrl points at nothing listening
                // and the request fails.
                server.stop();
                splash = Robolectric.buildActivity(Activity_Splash_Screen.class).setup().get();
            }
            waitFor(() -> {
                // Idling fake time lets the splash's delayed main-thread work run while the
                // request finishes on another thread; waitFor repeats until the dialog shows.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            });
            // Nothing was started and nothing stored, so is_full reads the "" default.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertEquals("", new AdConfig(app).getIsFull());
            // The dialog's positive button closes the splash.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void noConnectionOffersOnlyExit() {
        // With no active network the dialog is already showing once setup returns, with no server
        // and no waiting.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(Activity_Splash_Screen.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startScreenOpensFileListAndAbout() {
        Activity start = Robolectric.buildActivity(Startscreen.class).setup().get();
        start.findViewById(R.id.open_files).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.open_about).performClick();
        assertEquals(Activity_About_us.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
