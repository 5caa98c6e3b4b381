package moveto.sdcard.allfiles.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sponsorapi.SponsorApiServer;

/** What the tests share in playing the host: the sponsor API stand-in, waiting, finding views. */
final class TestHost {

    /** The sponsor API stand-in over its shipped data, with the app's config values changed (null drops one). */
    static SponsorApiServer sponsorApi(File folder, String... changes) throws Exception {
        JSONObject apps = new JSONObject(Files.readString(new File("stubs/host/sponsorapi/sponsor_apps.json").toPath()));
        for (int i = 0; i < changes.length; i += 2) {
            apps.getJSONObject("moveto.sdcard.allfiles").put(changes[i], changes[i + 1]);
        }
        File data = new File(folder, "sponsor_apps.json");
        Files.writeString(data.toPath(), apps.toString());
        return new SponsorApiServer(data);
    }

    /** Runs the main looper, and lets background threads work, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The activity that activity starts next, running delayed work as its time comes. */
    static Intent nextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
