/*
 * Handles the broadcast that a chooser sends after the user picks an app. It takes the package
 * name out of the chosen component's text, saves it under "otherPackage" in the default shared
 * preferences and, if one is registered, hands it to the static listener. An activity sets and
 * clears that listener.
 */
package com.telvetec.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Objects;

public class MyReceiver extends BroadcastReceiver {
    public static ReciveIntent reciveIntent = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a chosen component are ignored.
        if (intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT) != null) {
            SharedPreferences sp;
            SharedPreferences.Editor editor;

            String rawDataReceived = String.valueOf(Objects.requireNonNull(intent.getExtras()).get(Intent.EXTRA_CHOSEN_COMPONENT));

            // ComponentName text has the form "ComponentInfo{pkg/cls}", so
            // "ComponentInfo{a.b/a.b.Main}" gives "a.b/a.b.Main}" after the brace and "a.b" after
            // splitting on "/".
            String[] dataReceived = rawDataReceived.split("\\{");
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            editor = sp.edit();
            if (rawDataReceived.contains("/")) {
                String[] pack = dataReceived[1].split("/");
                editor.putString("otherPackage", pack[0]);
                editor.apply();
                if (reciveIntent != null)
                    reciveIntent.reciveit(pack[0]);
            } else {
                editor.putString("otherPackage", dataReceived[1]);
                editor.apply();
                if (reciveIntent != null)
                    reciveIntent.reciveit(dataReceived[1]);
            }
            editor.apply();


        }
    }


}
