/*
 * Launches MainActivity against the stub backend with chosen proxy and ad rows, then checks the
 * ProxAdapter's data and the row buttons: order, ad rows, time labels, paging, the fallback lists,
 * likes, sharing and the header links. launch starts a BackendlessServer kept in the server field,
 * which stopServer closes after each test; tests that launch again close the previous server
 * first. shape turns the adapter data into one string of country names and "AD" markers, so an
 * ordering can be asserted in a single comparison. Adapter positions run one ahead of data
 * indexes, because position 0 is the header row.
 */
package com.telvetec.test;

import static com.telvetec.test.AppHost.link;
import static com.telvetec.test.AppHost.proxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvetec.test.stub.BackendlessServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyListTest {
    /**
     * Ages passed to AppHost.proxy, which sets each row's creation time that far before now.
     */
    private static final long MINUTE = 60_000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /**
     * A "native" ad config with start 1 and count 2 and its own link, image and two lines of text.
     * With proxies a and b the adapter shows header, a, the ad, b, so the ad sits at position 2.
     */
    private static final String NATIVE = "{\"inter\": \"s\", \"ads\": \"native\", \"start\": \"1\", \"count\": \"2\", "
            + "\"link\": \"https://ads.example/go\", \"img\": \"https://ads.example/a.png\", \"text\": \"Fast VPN\", \"textdarsaf\": \"20% off\"}";
    private BackendlessServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void stopServer() {
        server.close();
    }

    private ProxAdapter launch(String dataFile) throws Exception {
        server = AppHost.backend(dataFile);
        controller = AppHost.launch();
        activity = controller.get();
        return (ProxAdapter) list().getAdapter();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    private View row(int adapterPosition) throws InterruptedException {
        // Rows are bound during layout passes that run on the main looper. If the holder is still
        // missing after one second, the next line fails with a NullPointerException.
        AppHost.runUntil(() -> list().findViewHolderForAdapterPosition(adapterPosition) != null, 1000);
        return list().findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    private static String shape(List<ProxyCls> rows) {
        StringBuilder shape = new StringBuilder();
        for (ProxyCls row : rows) {
            shape.append(row.isHeader ? "AD " : row.keshvar + " ");
        }
        return shape.toString().trim();
    }

    @Test
    public void backendListIsNewestFirstWithAdRowsAtCountAndStartAndTimeAgo() throws Exception {
        // Proxies are given out of age order; the list must sort them newest first. With start 1
        // and count 2, five proxies come back as a AD b AD c d AD e.
        ProxAdapter adapter = launch(AppHost.data("{\"inter\": \"x\", \"ads\": \"admob\", \"start\": \"1\", \"count\": \"2\"}",
                proxy("d", 25 * DAY), proxy("a", 5 * MINUTE), proxy("c", 2 * DAY + HOUR), proxy("b", 3 * HOUR), proxy("e", 40 * DAY)));

        assertEquals("a AD b AD c d AD e", shape(adapter.getData()));
        // Labels step from minutes to hours to days: 2 days and 1 hour shows the whole-day count
        // 2, and the 25-day-old row shows its date as "dd MMM" instead.
        assertEquals("5 دقیقه پیش", adapter.getData().get(0).time);
        assertEquals("3 ساعت قبل", adapter.getData().get(2).time);
        assertEquals("2 روز قبل", adapter.getData().get(4).time);
        assertEquals(new SimpleDateFormat("dd MMM").format(new Date(System.currentTimeMillis() - 25 * DAY)), adapter.getData().get(5).time);
        // The static serviceList holds only proxy links, in list order with no ad rows; it is what
        // the float buttons pass to the services.
        assertEquals(Arrays.asList(link("a"), link("b"), link("c"), link("d"), link("e")), MainActivity.serviceList);
        assertTrue(row(0).findViewById(R.id.show_float).isShown());
        // Position 2 is data index 1, the first ad row, which spans both grid columns.
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanSizeLookup().getSpanSize(2));
    }

    @Test
    public void nativeAdRowsShowTheAdAndOpenItsLink() throws Exception {
        launch(AppHost.data(NATIVE, proxy("a", MINUTE), proxy("b", HOUR)));
        View ad = row(2);

        assertEquals("Fast VPN", ((TextView) ad.findViewById(R.id.textads)).getText().toString());
        assertEquals("20% off", ((TextView) ad.findViewById(R.id.textdarsafeh)).getText().toString());
        ad.performClick();
        assertEquals("https://ads.example/go", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAdConfigTheFallbackShowsStoredPushesNewestFirstElseTheBundledList() throws Exception {
        // No "topads" table: the server's fault reaches handleFault, and the fallback runs at 8.5 s.
        String noAds = AppHost.data(null, proxy("a", MINUTE));
        ProxAdapter adapter = launch(noAds);
        // Without an ad config the whole bundled proxyies list is shown, and the backend's proxy a
        // is not used.
        assertEquals(proxyies.getproxies().size(), adapter.getData().size());
        assertEquals(proxyies.getproxies().get(0).link, adapter.getData().get(0).link);
        server.close();

        // Stored entries read country>>>link>>>likes>>>time. They must come out sorted by the
        // trailing number, highest first: New (2000), Mid (1500), Old (1000), with an ad row after
        // the first two.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putStringSet("proxy", new HashSet<>(Arrays.asList(
                "Old>>>" + link("old") + ">>>3>>>1000", "New>>>" + link("new") + ">>>4>>>2000", "Mid>>>" + link("mid") + ">>>5>>>1500"))).commit();
        adapter = launch(noAds);
        assertEquals("New Mid AD Old", shape(adapter.getData()));
        assertEquals("4", adapter.getData().get(0).likes);
    }

    @Test
    public void aFailedListRequestAfterTheAdConfigFallsBackToTheBundledList() throws Exception {
        // No "proxy" table: the list request faults after "inter" came, with and without ad rows.
        for (String config : Arrays.asList("{\"inter\": \"x\", \"ads\": \"admob\", \"start\": \"0\", \"count\": \"2\"}",
                "{\"inter\": \"x\", \"ads\": \"other\", \"start\": \"0\"}")) {
            ProxAdapter adapter = launch(AppHost.data(config));
            assertEquals(proxyies.getproxies().size(), adapter.getData().size());
            // The refresh spinner must be stopped even though the list came from the failure path.
            assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swiper_layout)).isRefreshing());
            server.close();
        }
    }

    @Test
    public void swipeRefreshReloadsAndTheEndOfTheListLoadsTheNextPage() throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 62; i++) {
            // Row p100 is the newest (age 0) and p161 the oldest, so newest-first order runs p100
            // to p161.
            rows.add(proxy("p" + (100 + i), i * MINUTE));
        }
        ProxAdapter adapter = launch(AppHost.data("{\"inter\": \"x\", \"ads\": \"other\", \"start\": \"0\"}", rows.toArray(new String[0])));
        // The first load holds 55 rows and the first row's id is "Y-p100", unlike the objectId the
        // stub gives.
        assertEquals(55, adapter.getData().size());
        assertEquals("Y-p100", adapter.getData().get(0).id);

        // SwipeRefreshLayout offers no getter for its listener, so it is read from the private
        // mListener field and called as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swiper_layout))).onRefresh();
        // After the refresh the list holds 50 rows starting at p100.
        AppHost.runUntil(() -> adapter.getData().size() == 50, 3000);
        assertEquals(50, adapter.getData().size());
        assertEquals("p100", adapter.getData().get(0).keshvar);

        // Scrolling to the last position loads the next page, which brings the list to all 62 rows
        // ending at p161.
        list().scrollToPosition(adapter.getItemCount() - 1);
        AppHost.runUntil(() -> adapter.getData().size() == 62, 3000);
        assertEquals("p161", adapter.getData().get(61).keshvar);
    }

    @Test
    public void firstLikeAsksForARatingThenLikesToggleAndAreSavedOnStop() throws Exception {
        launch(AppHost.data(NATIVE, proxy("a", MINUTE), proxy("b", HOUR)));
        View row = row(1);
        TextView likes = row.findViewById(R.id.likes);

        // The first like opens the rating dialog and leaves the count at 7. Later clicks toggle it
        // to "8 " and back to "7 ", with the trailing space.
        row.findViewById(R.id.likebtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bashe).isShown());
        assertEquals("7", likes.getText().toString());
        row.findViewById(R.id.likebtn).performClick();
        assertEquals("8 ", likes.getText().toString());
        row.findViewById(R.id.likebtn).performClick();
        assertEquals("7 ", likes.getText().toString());
        row.findViewById(R.id.likebtn).performClick();

        // Likes are not written while the screen runs; they are saved only when the activity
        // stops, and so is the flag that stops the rating dialog from asking again.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("likes", null));
        controller.pause().stop();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("likes", null).contains("PROXY-a"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rateit", true));
    }

    @Test
    public void connectSharesAChooserAndTelegramOpensOnlyWhenInstalled() throws Exception {
        launch(AppHost.data(NATIVE, proxy("a", MINUTE)));
        View row = row(1);

        // Connect opens a chooser for a plain view intent with no package set, so any app can
        // handle the link.
        row.findViewById(R.id.connect_to_x).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link("a"), view.getDataString());
        assertNull(view.getPackage());

        // The proxy image targets Telegram only: with it missing a toast shows and nothing starts,
        // and once installed the wrapped intent names Telegram's package.
        row.findViewById(R.id.proxy_img).performClick();
        assertEquals("Telegram not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppHost.installTelegram();
        row.findViewById(R.id.proxy_img).performClick();
        view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.telegram.messenger", view.getPackage());

        row.findViewById(R.id.sharebtn).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link("a")));
        // Sharing also shows the share progress view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_for_share).getVisibility());
    }

    @Test
    public void headerOpensHelpAndSettings() throws Exception {
        launch(AppHost.data(NATIVE, proxy("a", MINUTE)));
        View header = row(0);

        header.findViewById(R.id.help_activity).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), help.getComponent().getClassName());
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class, help).setup().get();
        // The help text is the first child of the first view inside the content frame.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("The list shows free Telegram proxies"));
        header.findViewById(R.id.setting_activity).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
