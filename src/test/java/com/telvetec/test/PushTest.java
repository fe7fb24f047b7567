/*
 * Feeds RemoteMessages straight into NotificationService.onMessageReceived and checks what it
 * writes to the default SharedPreferences: the "backend" and "download" strings and a "proxy"
 * string set of ">>>"-joined entries. createService resets the service's two static values and
 * builds a fresh service before each test. stored drops each entry's trailing number and sorts the
 * rest, so assertions depend neither on when a push ran nor on set order. The last test joins
 * pushes to a launched MainActivity that shows the fallback list.
 */
package com.telvetec.test;

import static com.telvetec.test.AppHost.link;
import static com.telvetec.test.AppHost.proxy;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvetec.test.stub.BackendlessServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The link stored when a push carries no link or an empty one.
     */
    private static final String DEFAULT_LINK = "https://t.me/proxy?server=hiddenproxy.16-b.it&port=80&secret=b958997dd22738f71b410789bbd2a018";
    private NotificationService service;
    private SharedPreferences prefs;

    @Before
    public void createService() {
        NotificationService.setDataAdd(null);
        NotificationService.setTopAdd(null);
        service = Robolectric.buildService(NotificationService.class).create().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
    }

    /**
     * Arguments are key and value pairs; an odd count makes the loop read past the end of the
     * array.
     */
    private void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(message.build());
    }

    /**
     * The stored proxies without their timestamps, sorted.
     */
    private Set<String> stored() {
        Set<String> entries = new TreeSet<>();
        for (String entry : prefs.getStringSet("proxy", new HashSet<>())) {
            // For example, "Iran>>>L>>>5>>>1700" becomes "Iran>>>L>>>5".
            entries.add(entry.replaceAll(">>>\\d+$", ""));
        }
        return entries;
    }

    @Test
    public void aPushStoresTheBackendAndDownloadSettingsAndMergesItsProxy() {
        // A push's country, link and like values merge into one entry; "backend" and "download"
        // are stored as given.
        push("backend", "app>>>key", "download", "https://dl.example/app.apk", "country", "Iran", "link", link("a"), "like", "5");

        assertEquals("app>>>key", prefs.getString("backend", null));
        assertEquals("https://dl.example/app.apk", prefs.getString("download", null));
        assertEquals(new TreeSet<>(List.of("Iran>>>" + link("a") + ">>>5")), stored());
    }

    @Test
    public void absentKeysAndEmptyValuesTakeTheirOwnDefaults() {
        push("other", "x");
        // A push without these keys stores Norway, the default link and 43 likes. Empty values
        // store Canada and 28 instead, and that entry replaces the first because both hold the
        // same default link.
        assertEquals(new TreeSet<>(List.of("Norway>>>" + DEFAULT_LINK + ">>>43")), stored());
        push("country", "", "link", "", "like", "");
        assertEquals(new TreeSet<>(List.of("Canada>>>" + DEFAULT_LINK + ">>>28")), stored());
    }

    @Test
    public void aPushedLinkReplacesTheEntryContainingItAndClearEmptiesTheSet() {
        push("link", link("a"), "like", "5");
        push("link", link("b"));
        push("link", link("a"), "like", "9");
        // The second push for link a replaces its first entry instead of adding one, and b, pushed
        // without a like, gets 43.
        assertEquals(new TreeSet<>(List.of("Norway>>>" + link("a") + ">>>9", "Norway>>>" + link("b") + ">>>43")), stored());

        // A "clear" key empties the set before the same push's proxy is added.
        push("clear", "", "link", link("c"));
        assertEquals(new TreeSet<>(List.of("Norway>>>" + link("c") + ">>>43")), stored());
    }

    @Test
    public void theFallbackListShowsAPushAtTheTopAndDropsARepeatOfIt() throws Exception {
        // With no "topads" table the activity shows the fallback list, which pushes update while
        // it is open.
        try (BackendlessServer server = AppHost.backend(AppHost.data(null, proxy("x", 1000)))) {
            MainActivity activity = AppHost.launch().get();
            ProxAdapter adapter = (ProxAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
            int size = adapter.getData().size();

            push("country", "Iran", "link", link("new"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Iran", adapter.getData().get(0).keshvar);
            assertEquals(link("new"), adapter.getData().get(0).link);
            assertEquals("New Proxy Added In Top Now", ShadowToast.getTextOfLatestToast());

            push("country", "Peru", "link", link("NEW"));
            shadowOf(Looper.getMainLooper()).idle();
            // The second push's link differs from the first only in letter case; the list ends
            // just one row longer, so it is dropped as a repeat.
            assertEquals(size + 1, adapter.getData().size());
        }
    }
}
