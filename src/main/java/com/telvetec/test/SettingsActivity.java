/*
 * Hosts the preference screen along with buttons to pick another app for opening proxy links, to
 * contact, and to share the app. Picking opens a chooser for the first URL in
 * MainActivity.serviceList with a PendingIntent aimed at MyReceiver, which reports the chosen
 * component back. This activity registers as MyReceiver's static listener and clears that in
 * onDestroy, and it shows any saved "otherPackage" on start. Sharing adds the "download" link
 * stored by NotificationService when one has arrived.
 */
package com.telvetec.test;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public class SettingsActivity extends AppCompatActivity implements ReciveIntent {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        // The default "null" marks that nothing has been chosen yet; the check ignores case.
        String otherPack = PreferenceManager.getDefaultSharedPreferences(this).getString("otherPackage", "null");
        if (!otherPack.equalsIgnoreCase("null")) {
            ((TextView) findViewById(R.id.package_chosse)).setText(otherPack);
        }
        findViewById(R.id.other_select).setOnClickListener(v -> {
            if (MainActivity.serviceList != null) {
                if (!MainActivity.serviceList.isEmpty()) {
                    // Only the first service URL decides which apps the chooser offers.
                    String url = MainActivity.serviceList.get(0);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    Intent receiverIntent = new Intent(this, MyReceiver.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT means repeated taps reuse one
                    // PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            this,
                            0,
                            receiverIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                    // A chooser with a result IntentSender needs API 22; on older devices the
                    // button is hidden and no chooser opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SettingsActivity.this.startActivity(Intent.createChooser(i, "Select Other Telegram",
                                pendingIntent.getIntentSender()));
                    } else {
                        findViewById(R.id.other_select).setVisibility(View.INVISIBLE);
                    }
                    // Registers this activity for the callback until it is destroyed.
                    MyReceiver.reciveIntent = this;
                }
            }
        });
        findViewById(R.id.contactme).setOnClickListener(v -> {
            String url = "http://telegram.me/samplecontact";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
        findViewById(R.id.shareApp).setOnClickListener(v -> {
            Intent share = new Intent();
            // "null" means no download link has been received, so only the store link is shared.
            String url = PreferenceManager.getDefaultSharedPreferences(this).getString("download", "null");
            if (url.equalsIgnoreCase("null")) {
                share.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.more_proxy) +
                                "\nhttps://play.google.com/store/apps/details?id=com.telvetec.test");
            } else {
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.more_proxy) +
                        "\nhttps://play.google.com/store/apps/details?id=com.telvetec.test"+"\n"+
                        getResources().getString(R.string.direct_download) +"\n"+ url);
            }

            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, getResources().getString(R.string.shareapp)));
        });
    }

    /**
     * Called by MyReceiver while this activity is registered, so the label updates without
     * reopening the screen.
     */
    @Override
    public void reciveit(String s) {
        ((TextView) findViewById(R.id.package_chosse)).setText(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listener stops MyReceiver from calling into a destroyed activity.
        MyReceiver.reciveIntent = null;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

        }
    }


}
