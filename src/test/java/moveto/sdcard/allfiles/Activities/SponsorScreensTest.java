package moveto.sdcard.allfiles.Activities;

import static moveto.sdcard.allfiles.Activities.TestHost.sponsorApi;
import static moveto.sdcard.allfiles.Activities.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sponsorads.core.util.AdConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import moveto.sdcard.allfiles.R;
import sponsorapi.SponsorApiServer;

/** About, more apps (from the sponsor API stand-in) and privacy. */
@RunWith(RobolectricTestRunner.class)
public class SponsorScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AdConfig config = new AdConfig(RuntimeEnvironment.getApplication());
    private SponsorApiServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private String startedAction(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    @Test
    public void aboutButtonsAndBanners() {
        String[][] ads = {{"0", "fb-banner-1", ""}, {"1", "", "admob-banner-1"}};
        for (String[] ad : ads) {
            config.setDisplayAdType(ad[0]);
            config.setFbBannerId(ad[1]);
            config.setBannerAdId(ad[2]);
            Activity about = Robolectric.buildActivity(Activity_About_us.class).setup().get();
            assertEquals(1, ((ViewGroup) about.findViewById(R.id.topad_aboutus)).getChildCount());
            assertEquals(1, ((ViewGroup) about.findViewById(R.id.bottomad_aboutus)).getChildCount());
        }
        Activity about = Robolectric.buildActivity(Activity_About_us.class).setup().get();
        about.findViewById(R.id.rate_us).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=moveto.sdcard.allfiles",
                shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=moveto.sdcard.allfiles"));
        about.findViewById(R.id.more_app).performClick();
        assertEquals(ActivityMoreApps.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.privacy).performClick();
        assertEquals(ActivityPrivacy.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens more apps; the stand-in answers only after the grid is built, 1500 ms in. */
    private RecyclerView moreApps(String... changes) throws Exception {
        server = sponsorApi(folder.getRoot(), changes);
        ActivityController<ActivityMoreApps> controller = Robolectric.buildActivity(ActivityMoreApps.class);
        controller.get().appsUrl = server.url();
        RecyclerView grid = controller.setup().get().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, grid.getChildCount());
        server.start();
        return grid;
    }

    private static String name(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void moreAppsShowsTheSponsorAppsAndOpensTheTappedOne() throws Exception {
        RecyclerView grid = moreApps();
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Notes Keeper", name(grid, 0));
        assertEquals("Photo Cleaner", name(grid, 1));
        assertEquals("Battery Saver", name(grid, 2));
        Intent open = tap(grid, 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=example.sponsor.photos", open.getDataString());

        // with no app for the link, the system chooser (which the device has) shows instead of a crash
        ComponentName system = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(system);
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(system, chooser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent shown = tap(grid, 1);
        assertEquals(Intent.ACTION_CHOOSER, shown.getAction());
        assertEquals(open.getDataString(), ((Intent) shown.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    private static Intent tap(RecyclerView grid, int position) {
        View app = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = app.getLeft() + app.getWidth() / 2f;
        float y = app.getTop() + app.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf((Activity) grid.getContext()).getNextStartedActivity();
    }

    @Test
    public void anAnswerWithoutAppsLeavesTheGridEmpty() throws Exception {
        RecyclerView grid = moreApps("data", null);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void privacyLoadsTheStoredLink() {
        config.setPrivacyLink("https://www.sponsorapps.example/privacy.html");
        Activity privacy = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();
        WebView page = privacy.findViewById(R.id.webView);
        assertEquals("https://www.sponsorapps.example/privacy.html", shadowOf(page).getLastLoadedUrl());
    }
}
