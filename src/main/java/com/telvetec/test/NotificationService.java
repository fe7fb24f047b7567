/*
 * Handles incoming Firebase data messages. Optional "backend" and "download" values are copied
 * into the default shared preferences. A proxy entry is built from "country", "link" and "like",
 * with defaults when a key is absent or empty, and merged into the stored "proxy" string set in
 * place of any earlier entry containing the same link. Two static listeners, set from outside, are
 * told about a new link and about the stored entry. onMessageReceived swallows any exception, so a
 * malformed message is dropped with no trace.
 */
package com.telvetec.test;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvetec.test.service.TopAdded;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class NotificationService extends FirebaseMessagingService {

   

    /**
     * Static callbacks that stay null until set; each is checked before it is called from inside
     * message handling.
     */
    static DataAdd dataAdd;
    static TopAdded topAdd;

    public static void setDataAdd(DataAdd dataAdd) {
        NotificationService.dataAdd = dataAdd;
    }

    public static void setTopAdd(TopAdded topAdd) {
        NotificationService.topAdd = topAdd;
    }


    interface DataAdd {
        void nowAdd(String data);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            syncIt(remoteMessage);
        } catch (Exception ignored) {
        }
    }


    /**
     * Synchronized on the service instance so that two messages cannot interleave the
     * read-modify-write of the "proxy" set.
     */
    private synchronized void syncIt(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        SharedPreferences sp;
        SharedPreferences.Editor editor;

        if (data.containsKey("backend") && data.get("backend") != null) {
            final String lin = data.get("backend");
            sp = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sp.edit();
            editor.remove("backend").apply();
            editor.putString("backend", lin).apply();
        }

        if (data.containsKey("download") && data.get("download") != null) {
            final String lin = data.get("download");
            sp = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sp.edit();
            editor.remove("download").apply();
            editor.putString("download", lin).apply();
        }
        Set<String> proxies = PreferenceManager.getDefaultSharedPreferences(this).getStringSet("proxy", new HashSet<>());
        // Defaults for absent keys; a key that is present but empty gets different fallbacks
        // ("Canada" for country, "28" for like).
        String country = "Norway";
        String link = "https://t.me/proxy?server=hiddenproxy.16-b.it&port=80&secret=b958997dd22738f71b410789bbd2a018";
        String like = "43";
        if (data.containsKey("country")) {
            // requireNonNull throws when a key maps to null, and the catch in onMessageReceived
            // then drops the whole message.
            country = Objects.requireNonNull(data.get("country")).isEmpty() ? "Canada" : data.get("country");
        }

        if (data.containsKey("link")) {
            link = Objects.requireNonNull(data.get("link")).isEmpty() ? "https://t.me/proxy?server=hiddenproxy.16-b.it&port=80&secret=b958997dd22738f71b410789bbd2a018" : data.get("link");
            // topAdd fires whenever a "link" key is present, even when its empty value was
            // replaced by the default.
            if (topAdd != null) {
                topAdd.topAdd(link);
            }
        }

        if (data.containsKey("like")) {
            like = Objects.requireNonNull(data.get("like")).isEmpty() ? "28" : data.get("like");
        }

        // "clear" empties the set before the new entry goes in, so the saved set then holds only
        // that entry.
        if (data.containsKey("clear")) {
            proxies.clear();
        }

        // stored entry format: country>>>link>>>likes>>>timestamp
        final String newData = country + ">>>" + link + ">>>" + like + ">>>" + System.currentTimeMillis();
        // Removes an entry whose text contains the link. If several match, only the last one
        // iterated is removed. Example: stored "Norway>>>L>>>43>>>100" with incoming link L is
        // replaced by "country>>>L>>>like>>>now".
        StringBuilder delete = null;
        for (String setData : proxies) {
            if (setData.contains(link)) {
                delete = new StringBuilder(setData);
            }
        }
        if (delete != null)
            proxies.remove(delete.toString());
        proxies.add(newData);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();
        editor.remove("proxy").apply();
        // The put is committed synchronously, so the set is written before dataAdd is told about
        // the new entry.
        editor.putStringSet("proxy", proxies).commit();
        if (dataAdd != null) {
            dataAdd.nowAdd(newData);
        }

    }


}
