/*
 * Drives the two floating-view services, and the main screen's float buttons, under Robolectric
 * and checks which intents taps start and what the floating window shows. withLinks and start
 * build a service with a "links" string-list extra. windows reads back the overlay views that
 * service added through its WindowManager, so label and tap both act on the first added view. Tap
 * results come from the application's queue of started activities, so each assertion consumes one
 * entry, and startedService drains the started-service queue until it meets the wanted class. Only
 * the first test needs the stub backend from AppHost; the others run the services on their own.
 */
package com.telvetec.test;

import static com.telvetec.test.AppHost.link;
import static com.telvetec.test.AppHost.proxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvetec.test.service.ChatHeadService;
import com.telvetec.test.service.CustomFloatingViewService;
import com.telvetec.test.stub.BackendlessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest {
    private static final String TELEGRAM = "org.telegram.messenger";
    /**
     * The label the chat head shows once it is ready to open its next link; the surrounding spaces
     * are part of the expected text.
     */
    private static final String NEXT = "      بعدی      ";

    static Intent withLinks(Class<? extends Service> service, String... links) {
        // putStringArrayListExtra takes an ArrayList, so the varargs are copied into one before
        // they become the "links" extra the services read.
        return new Intent(RuntimeEnvironment.getApplication(), service).putStringArrayListExtra("links", new ArrayList<>(Arrays.asList(links)));
    }

    static <S extends Service> S start(Class<S> service, String... links) {
        // Delivers one start command (flags 0, start id 1), so onStartCommand has run and the
        // overlay view is added before the caller looks at windows.
        return Robolectric.buildService(service, withLinks(service, links)).create().startCommand(0, 1).get();
    }

    static List<View> windows(Service service) {
        // Robolectric's shadow of the service's WindowManager records added views in order: index
        // 0 is the floating head, and a trash view appears after it during a drag.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static String label(Service service) {
        return ((TextView) windows(service).get(0).findViewById(R.id.textt)).getText().toString();
    }

    /**
     * Taps the floating view; gives the intent it started, or null.
     */
    static Intent tap(Service service) {
        windows(service).get(0).performClick();
        // Pops the oldest unread started activity, so a tap that starts nothing yields null only
        // while earlier intents have already been consumed.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The next started service of that class (the SDK starts one of its own), or null.
     */
    static Intent startedService(Class<? extends Service> service) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(service.getName()));
        return started;
    }

    @Test
    public void floatButtonsAskForOverlayPermissionThenStartTheServicesWithTheLinks() throws Exception {
        // Proxy a is one minute old and b two minutes old, so the list, and the links handed to
        // the services, come out as a then b.
        try (BackendlessServer server = AppHost.backend(AppHost.data("{\"inter\": \"x\", \"ads\": \"other\", \"start\": \"0\"}",
                proxy("a", 60_000), proxy("b", 120_000)))) {
            Activity activity = AppHost.launch().get();
            AppHost.installTelegram();
            // Overlays are denied first, so the float button must ask for the permission instead
            // of starting a service.
            ShadowSettings.setCanDrawOverlays(false);
            // Adapter position 0 is the header row that holds the float buttons.
            View header = ((RecyclerView) activity.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView;

            header.findViewById(R.id.show_float).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.for_dilog).performClick();
            // The permission screen is opened with startActivityForResult, so it is read from the
            // activity's for-result queue and not the plain one.
            ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
            assertNull(startedService(ChatHeadService.class));

            ShadowSettings.setCanDrawOverlays(true);
            // With overlays now allowed, delivering the result makes the activity start
            // ChatHeadService with the list's links in list order.
            shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
            assertEquals(Arrays.asList(link("a"), link("b")), startedService(ChatHeadService.class).getStringArrayListExtra("links"));
            // Overlays are already allowed here, so this button starts its service at once with
            // the same links.
            header.findViewById(R.id.other_telegram).performClick();
            assertEquals(Arrays.asList(link("a"), link("b")), startedService(CustomFloatingViewService.class).getStringArrayListExtra("links"));
        }
    }

    @Test
    public void chatHeadTapsOpenTheLinksInTelegramInOrderAndStartOverAfterTheLast() {
        ChatHeadService service = start(ChatHeadService.class, "tg://a", "tg://b");
        assertEquals(1, windows(service).size());
        // A repeat start adds no view and, like the first, has the intents redelivered after a kill.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(withLinks(ChatHeadService.class, "tg://c"), 0, 2));
        assertEquals(1, windows(service).size());

        assertNull(tap(service));
        assertEquals(NEXT, label(service));
        Intent open = tap(service);
        assertEquals("tg://a", open.getDataString());
        assertEquals(TELEGRAM, open.getPackage());
        assertEquals("tg://b", tap(service).getDataString());
        assertNull(tap(service));
        assertEquals("tg://a", tap(service).getDataString());

        // After 4.9 s of looper time without taps the label changes to " <  >" and the next tap
        // again opens nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(" <  >", label(service));
        assertNull(tap(service));
    }

    @Test
    public void pushedLinksAreOpenedFirstNewestFirst() {
        // NotificationService keeps this value as static state, so it is reset before the push
        // service is built here.
        NotificationService.setDataAdd(null);
        ChatHeadService service = start(ChatHeadService.class, "tg://a");
        NotificationService push = Robolectric.buildService(NotificationService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("sender").addData("link", "tg://p1").build());
        push.onMessageReceived(new RemoteMessage.Builder("sender").addData("link", "tg://p2").build());
        // The pushed links reach the chat head through the main looper, so it is idled before the
        // label is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The label counts the pushed links still waiting. Taps open the newest push first (p2,
        // then p1), count down to NEXT, and only then go on to the start links.
        assertEquals("   2 جدید      ", label(service));

        Intent open = tap(service);
        assertEquals("tg://p2", open.getDataString());
        assertEquals(TELEGRAM, open.getPackage());
        assertEquals("   1 جدید      ", label(service));
        assertEquals("tg://p1", tap(service).getDataString());
        assertEquals(NEXT, label(service));
        assertEquals("tg://a", tap(service).getDataString());
    }

    @Test
    public void aDropOnTheTrashOrTheTimerEndsTheChatHead() {
        ChatHeadService service = start(ChatHeadService.class, "tg://a");
        View head = windows(service).get(0);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) head.getLayoutParams();
        int startX = at.x, startY = at.y;
        long now = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moving 60 px up from the down point turns the touch into a drag, which adds the trash
        // view as a second window.
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, -60, 0));
        assertEquals(2, windows(service).size());

        View trash = windows(service).get(1);
        WindowManager.LayoutParams trashAt = (WindowManager.LayoutParams) trash.getLayoutParams();
        // Offsets move the head's centre onto the trash's centre relative to the down point at
        // 0,0. For example, trash at x 500 and 100 wide with the head at x 0 and 60 wide gives 500
        // + 50 − 0 − 30 = 520.
        float dx = trashAt.x + trash.getMeasuredWidth() / 2f - startX - head.getMeasuredWidth() / 2f;
        float dy = trashAt.y + trash.getMeasuredHeight() / 2f - startY - head.getMeasuredHeight() / 2f;
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, dy, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dx, dy, 0));

        // Dropping on the trash stops the service, removes both windows and opens no link.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(windows(service).isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ChatHeadService timed = start(ChatHeadService.class, "tg://a");
        // A head left untouched for 1,400,000 ms of looper time has stopped itself and removed its
        // window by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400000));
        assertTrue(shadowOf(timed).isStoppedBySelf());
        assertTrue(windows(timed).isEmpty());
    }

    @Test
    public void customFloatingViewOpensAChooserUntilAnAppIsSet() {
        CustomFloatingViewService service = start(CustomFloatingViewService.class, "tg://a", "tg://b");
        // Like ChatHeadService, a repeat start asks for its intents to be redelivered after a
        // kill.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(withLinks(CustomFloatingViewService.class, "tg://c"), 0, 2));
        assertNull(tap(service));
        // With no app chosen, the second tap opens a system chooser that wraps a view intent for
        // the first link.
        Intent chooser = tap(service);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("tg://a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // commit writes at once, so the very next tap already sees the chosen package and opens b
        // directly in it, without a chooser.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("otherPackage", "org.other.telegram").commit();
        Intent open = tap(service);
        assertEquals("tg://b", open.getDataString());
        assertEquals("org.other.telegram", open.getPackage());
    }
}
