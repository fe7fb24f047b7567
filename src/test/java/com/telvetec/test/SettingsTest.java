/*
 * Opens SettingsActivity under Robolectric and checks its buttons and preference screens: picking
 * another Telegram app through a chooser, the contact and share actions, the floating-view
 * settings and the stop button. The chosen app comes back through the chooser's result
 * IntentSender and is read from both the open screen and a newly opened one, so it has to be
 * stored and not only shown. The floating test uses FloatingTest's helpers to start each service
 * after a preference change and reads where its last window was placed.
 */
package com.telvetec.test;

import static com.telvetec.test.AppHost.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.telvetec.test.service.ChatHeadService;
import com.telvetec.test.service.CustomFloatingViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsActivity open() {
        // setup runs create, start and resume, so the views and the preference fragment exist when
        // the helper returns.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String shownPackage(SettingsActivity activity) {
        return ((TextView) activity.findViewById(R.id.package_chosse)).getText().toString();
    }

    private static Intent chosen(SettingsActivity activity) {
        // Unwraps the intent inside the chooser that the next started activity holds.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theAppPickedInTheChooserIsRecordedByMyReceiverAndShown() throws Exception {
        // The chooser offers the first link of the static serviceList, so it is filled before the
        // screen opens.
        MainActivity.serviceList = new ArrayList<>(Arrays.asList(link("a"), link("b")));
        SettingsActivity activity = open();
        activity.findViewById(R.id.other_select).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(link("a"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Stands in for the system reporting the picked app: the chooser's IntentSender is fired
        // with EXTRA_CHOSEN_COMPONENT set.
        picked.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("org.other.telegram", "org.other.telegram.Main")), null, null);
        // The broadcast from the IntentSender is delivered on the main looper, so it is idled
        // before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.other.telegram", shownPackage(activity));
        assertEquals("org.other.telegram", shownPackage(open()));
    }

    @Test
    public void contactAndShareTheAppWithThePushedDownloadLink() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.contactme).performClick();
        assertEquals("http://telegram.me/samplecontact", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.shareApp).performClick();
        String text = chosen(activity).getStringExtra(Intent.EXTRA_TEXT);
        // Without a stored download link the share text ends with the store details path and
        // leaves the direct-download line out.
        assertTrue(text.endsWith("details?id=com.telvetec.test"));
        assertFalse(text.contains(activity.getString(R.string.direct_download)));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("download", "https://dl.example/app.apk").commit();
        activity.findViewById(R.id.shareApp).performClick();
        // Once a download link is stored, the text ends with the direct-download string and that
        // link on the next line.
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.direct_download) + "\nhttps://dl.example/app.apk"));
    }

    private static int dockX(Service service) {
        List<View> windows = FloatingTest.windows(service);
        // The docked view is the service's last added window; its x tells which side it sits on.
        return ((WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams()).x;
    }

    @Test
    public void floatingSettingsSetTheDockSideAndTheStopButtonEndsTheCustomView() {
        SettingsActivity activity = open();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The click replaces the root fragment in the same container, and the transaction runs
        // only after the looper is idled.
        root.findPreference("floating_settings").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat floating = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertNotNull(floating.findPreference("darkmode"));

        // The key "positon" is used as the preference defines it. Value "1" docks the view at a
        // negative x and "0" at a positive x, for both services.
        ListPreference side = floating.findPreference("positon");
        side.setValue("1");
        assertTrue(dockX(FloatingTest.start(ChatHeadService.class, "tg://a")) < 0);
        side.setValue("0");
        assertTrue(dockX(FloatingTest.start(CustomFloatingViewService.class, "tg://a")) > 0);

        activity.getSupportFragmentManager().popBackStackImmediate();
        // After going back to the root screen, this preference opens a view whose clearDemo button
        // stops CustomFloatingViewService.
        root.findPreference("remove_floating").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.clearDemo).performClick();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(CustomFloatingViewService.class.getName(), stopped.getComponent().getClassName());
    }
}
