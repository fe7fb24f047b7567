package com.telvetec.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.backendless.Backendless;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;
import com.telvetec.test.stub.BackendlessServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: the backend's address, the providers that Android
 * would start, and a main looper that runs while the backend answers on other threads.
 */
final class AppHost {
    private AppHost() {
    }

    /**
     * Starts the stub server on dataFile and points the SDK at it; the caller must close the
     * returned server.
     */
    static BackendlessServer backend(String dataFile) throws Exception {
        BackendlessServer server = new BackendlessServer(Paths.get(dataFile));
        // The SDK takes a new url only once it has an app; MainActivity's own initApp keeps it.
        Backendless.initApp(RuntimeEnvironment.getApplication(), "host", "host");
        Backendless.setUrl(server.url());
        // Clears any app left by an earlier test, so initializeApp does not meet an existing
        // default app.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // Robolectric does not start content providers on its own, and Picasso needs this one for
        // its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    /**
     * A data file for the server: the "topads" row (none when null) and the "proxy" rows (no table
     * when none).
     */
    static String data(String topads, String... proxies) throws Exception {
        Path file = Files.createTempFile("backendless", ".json");
        List<String> tables = new ArrayList<>();
        // With no proxies the file has no "proxy" table, so the list request faults; tests rely on
        // that.
        if (proxies.length > 0) {
            tables.add("\"proxy\": [" + String.join(",", proxies) + "]");
        }
        if (topads != null) {
            tables.add("\"topads\": [" + topads + "]");
        }
        // Example: data(null) writes "{}", and data(ad, proxy("a", 0)) writes {"proxy": [..],
        // "topads": [ad]}.
        Files.write(file, ("{" + String.join(", ", tables) + "}").getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    /**
     * A "proxy" row named n, with 7 likes, created ageMillis ago.
     */
    static String proxy(String n, long ageMillis) {
        // "created" is an ISO-8601 instant: an ageMillis of 60_000 puts it one minute before now.
        return "{\"objectId\": \"PROXY-" + n + "\", \"keshvar\": \"" + n + "\", \"likes\": \"7\", \"created\": \"" + Instant.ofEpochMilli(System.currentTimeMillis() - ageMillis)
                + "\", \"link\": \"" + link(n) + "\"}";
    }

    static String link(String n) {
        return "https://t.me/proxy?server=" + n + ".example&port=443&secret=dd" + n;
    }

    static void installTelegram() {
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
    }

    /**
     * Runs the main looper until done holds or the real time is up; true when it holds.
     */
    static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling each pass runs the callbacks that backend threads post to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // A real sleep gives the server and SDK threads time to answer between passes.
            Thread.sleep(20);
        }
    }

    /**
     * Launches MainActivity and runs until its list is in place: from the backend when it answers
     * with an ad config, else after the 8.5 s fallback.
     */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        if (!runUntil(() -> list.getAdapter() != null, 5000)) {
            // The looper clock only moves when asked, so idleFor is what lets the 8.5 s fallback
            // timer fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
        }
        // The condition never holds, so this always spends 100 ms of real time for late answers to
        // land.
        runUntil(() -> false, 100);
        return controller;
    }
}
