/*
 * Shows a two-column grid of proxy entries read from the Backendless "proxy" table, newest first,
 * with a header row of buttons and ad placeholder entries mixed in. onCreate starts Backendless
 * with a stored "backend" preference and calls admobsetup. If the "topads" row has an "inter"
 * value, backenlessSetup or backenlessSetupnoads builds the list. Otherwise nofilter builds it 8.5
 * s later from stored or bundled proxies and accepts pushed entries through nowAdd. The shared
 * myresponse flag picks between these paths. The header buttons start a floating-view service and
 * pass it serviceList, the links gathered while the list was built.
 */
package com.telvetec.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telvetec.test.service.ChatHeadService;
import com.telvetec.test.service.CustomFloatingViewService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

/**
 * Implements NotificationService.DataAdd so that nowAdd can receive pushed entries once nofilter
 * registers this activity with NotificationService.setDataAdd.
 */
public class MainActivity extends AppCompatActivity implements NotificationService.DataAdd {

    private static final String TAG = "FloatingViewControl";

    /**
     * Both request codes come back in onActivityResult, which uses them to restart the same kind
     * of floating service the user asked for before the overlay settings screen opened.
     */
    private static final int CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE = 100;
    private static final int CUSTOM_OVERLAY_PERMISSION_REQUEST_CODE = 101;
    /**
     * Buckets used by gettime; DAY_MILLIS works out to 86,400,000 ms.
     */
    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = MINUTE_MILLIS * 60;
    private static final long DAY_MILLIS = HOUR_MILLIS * 24;

    /**
     * Each onCreate replaces it with a new list. nofilter and the backend list callbacks append
     * links to it, and startFloatingViewService sends it to the service as the "links" extra.
     */
    static ArrayList<String> serviceList;

    /**
     * Counter for entries made on the device; each one gets the id "00000000000" plus the next
     * number, so the first is "000000000001".
     */
    private int id;
    /**
     * Used by gettime only for entries 20 days old or more.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("dd MMM");
    /**
     * nextavali is cleared once a page comes back empty, after which nextpage does nothing.
     */
    private boolean show = true, nextavali = true;

    /**
     * Spacing for ad placeholders. It stays null (no placeholders in nextpage) until admobsetup
     * reads "count" or the fallback sets 9.
     */
    private Integer count;
    /**
     * Starts true and is cleared only when admobsetup finds an "inter" value. A failed list
     * request sets it back to true. Both nofilter and nowAdd act only while it is true.
     */
    private boolean myresponse = true;
    private DataQueryBuilder dataQueryBuilder;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseSectionQuickAdapter quickAdapter;
    /**
     * likedIds goes to every adapter and is written back in onStop. setproxies is only read, by
     * the fallback in nofilter.
     */
    Set<String> likedIds, setproxies;
    /**
     * Link of the newest entry. nowAdd compares against it to ignore a repeated push.
     */
    String newData = "";
    boolean rateIt;
    PublisherInterstitialAd mPublisherInterstitialAd;
    private Dialog dialog;
    /**
     * List index at which backenlessSetup inserts one extra ad placeholder after the spaced ones.
     */
    private int start;
    /**
     * Set from letters in the "inter" value: "s" sets showadsinstart and "g" sets showInServ.
     */
    private boolean showadsinstart, showInServ;
    /**
     * Set only when "inter" contains both "y" and "o". It makes startFloatingViewService show an
     * interstitial first.
     */
    boolean showspeedinter;
    /**
     * Gate for showAds. Without it, a loaded interstitial is never shown.
     */
    private boolean intershow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The splash background stays until refreshremove or nofilter swaps in the list
        // background.
        findViewById(R.id.mainactvity).setBackground(getResources().getDrawable(R.drawable.splash));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        likedIds = preferences.getStringSet("likes", new HashSet<>());
        setproxies = preferences.getStringSet("proxy", new HashSet<>());
        rateIt = preferences.getBoolean("rateit", true);
        refreshLayout = findViewById(R.id.swiper_layout);
        // The spinner stays on through the first load. refreshremove or the fallback clears it.
        refreshLayout.setRefreshing(true);
        // A pull rebuilds the query so paging restarts at the first page. nextpage(false) then
        // replaces the adapter data rather than appending. The spinner is hidden after a fixed 2.2
        // s, whether or not the response has arrived.
        refreshLayout.setOnRefreshListener(() -> {
            dataQueryBuilder = DataQueryBuilder.create();
            dataQueryBuilder.setSortBy("created DESC");
            dataQueryBuilder.setPageSize(50);
            nextpage(false);
            new Handler().postDelayed(this::refreshremove, 2200);
        });
        MobileAds.initialize(this, getResources().getString(R.string.addmob_app_id));
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        // Stored as "<application id>>>><api key>"
        String back = preferences.getString("backend", "YOUR_BACKENDLESS_APP_ID>>>YOUR_BACKENDLESS_API_KEY");
        // Both parts must be present. A stored value without the ">>>" separator leaves bs with
        // one element, and bs[1] throws.
        String[] bs = back.split(">>>");
        Backendless.initApp(getApplicationContext(), bs[0], bs[1]);
        // The first load uses pages of 55, while a pull-to-refresh uses 50.
        dataQueryBuilder = DataQueryBuilder.create();
        dataQueryBuilder.setSortBy("created DESC");
        dataQueryBuilder.setPageSize(55);
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.subscribeToTopic("all");
        // Order matters. loadads must create the interstitial before any list callback or the
        // fallback attaches a listener to it. nofilter only schedules its check, so admobsetup's
        // reply has 8.5 s to clear myresponse.
        setupFloat();
        admobsetup();
        loadads();
        nofilter();
        serviceList = new ArrayList<>();
    }

    /**
     * On Android O and later, creates the notification channel the floating-view services use. The
     * id and name come from string resources, and minimum importance keeps the notification quiet.
     */
    private void setupFloat() {
        CharSequence name;
        String channelId;
        int importance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            name = getString(R.string.default_floatingview_channel_name);
            channelId = getString(R.string.default_floatingview_channel_id);
            importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Wires the buttons of a freshly inflated header. It runs once for each new adapter, through
     * addHeadtoAdapt.
     */
    private void setuptopview(View toplay) {
        final ImageView imageView = toplay.findViewById(R.id.show_float);
        // Swaps the button image on press and release. Returning false leaves the event
        // unconsumed, so the click listener below still fires.
        imageView.setOnTouchListener((v, event) -> {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.btnofff));

                    break;

                case MotionEvent.ACTION_UP:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn7));
                    break;
            }

            return false;
        });
        imageView.setOnClickListener(v -> {
            // The chat-head service starts only if ProxAdapter.isAppAvailable reports this package
            // as installed. Otherwise only a toast appears.
            if (ProxAdapter.isAppAvailable(MainActivity.this, "org.telegram.messenger")) {
                // Check if API level < 23 or API level >= 23 and "draw over other apps" is allowed
                showFloatingView(MainActivity.this, true, false);
            } else {
                Toast.makeText(MainActivity.this, "Telegram not Installed", Toast.LENGTH_SHORT).show();
            }

        });
        // This button starts the custom service with no package check.
        toplay.findViewById(R.id.other_telegram).setOnClickListener(v -> {
            // Check if API level < 23 or API level >= 23 and "draw over other apps" is allowed
            showFloatingView(MainActivity.this, true, true);
        });
        toplay.findViewById(R.id.setting_activity).setOnClickListener(v -> startActivity(new Intent(MainActivity.this, SettingsActivity.class)));
        toplay.findViewById(R.id.help_activity).setOnClickListener(v -> startActivity(new Intent(MainActivity.this, Main2Activity.class)));

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is only logged. It reads the component of the returned intent.
        if (requestCode == 12) {
            Log.d(TAG, "onActivityResult: " + data.getComponent().toString());
        }

        // Coming back from the overlay settings screen, the prompt dialog is dismissed. The
        // service is tried again with isShowOverlayPermission false, so if permission is still
        // missing nothing starts and the dialog is not shown again.
        if (requestCode == CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE) {
            // Check if "draw over other apps" is allowed when API level >= 23
            if (dialog != null)
                dialog.dismiss();
            showFloatingView(this, false, false);

        } else if (requestCode == CUSTOM_OVERLAY_PERMISSION_REQUEST_CODE) {
            // Check if "draw over other apps" is allowed when API level >= 23
            if (dialog != null)
                dialog.dismiss();
            showFloatingView(this, false, true);
        }
    }

    /**
     * Three outcomes. On API 22 or lower, the service starts directly. With overlay permission, it
     * starts. Without permission, a dialog appears only when isShowOverlayPermission is true, and
     * otherwise nothing happens.
     */
    private void showFloatingView(Context context, boolean isShowOverlayPermission, boolean isCustomFloatingView) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // API Level <= 22. Cannot get "draw over other apps" permission from user
            startFloatingViewService(this, isCustomFloatingView);
            return;
        }

        if (Settings.canDrawOverlays(context)) {
            // "Draw over other app" permission OK.
            startFloatingViewService(this, isCustomFloatingView);
        } else if (isShowOverlayPermission) {
            // Begin permisiion management screen to get "draw over other apps" permission.
            dialog = new Dialog(MainActivity.this);
            // A transparent window background lets the custom my_dilog layout set the dialog's
            // look.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.my_dilog);
            dialog.findViewById(R.id.for_dilog).setOnClickListener(v -> {
                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                // The request code records which service was wanted, so onActivityResult can start
                // the same one.
                startActivityForResult(intent, isCustomFloatingView ? CUSTOM_OVERLAY_PERMISSION_REQUEST_CODE : CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE);
            });
            dialog.show();
        }
    }

    /**
     * Starts the chat-head or custom floating service. When showspeedinter is set, it first shows
     * a loaded interstitial and replaces it with a fresh load.
     */
    private void startFloatingViewService(Activity activity, boolean isCustomFloatingView) {
        Class<?> serviceClass;
        if (showspeedinter) {
            showAds();
            loadads();
        }
        // On API 28 and later, this activity must not use cutout mode "never" or be in landscape.
        // In either case a RuntimeException is thrown and no service starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (attrs.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
                throw new RuntimeException("'windowLayoutInDisplayCutoutMode' do not be set to 'never'");
            }
            final int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                throw new RuntimeException("Do not set Activity to landscape");
            }
        }

        if (!isCustomFloatingView) {
            serviceClass = ChatHeadService.class;

        } else {
            serviceClass = CustomFloatingViewService.class;
        }
        // start service
        final Intent intent = new Intent(activity, serviceClass);
        intent.putStringArrayListExtra("links", serviceList);
        // The cutout safe area is measured from this activity's window and passed on for the
        // service to use.
        intent.putExtra("cutout_safe_area", FloatingViewManager.findCutoutSafeArea(activity));
        // ContextCompat uses startForegroundService on Android O and later and plain startService
        // below that.
        ContextCompat.startForegroundService(activity, intent);


    }

    /**
     * Fallback path, run 8.5 s after startup. It only acts if myresponse is true, meaning
     * admobsetup never found an "inter" value, or the list request then failed, so the list was not
     * built from the backend. In that case the list is built from locally stored proxies or the
     * bundled ones.
     */
    private void nofilter() {
        new Handler().postDelayed(() -> {
            if (myresponse) {
                NotificationService.setDataAdd(MainActivity.this);
                // With count at 9, later nextpage calls put a placeholder before entries 0, 9, 18
                // and so on.
                count = 9;
                intershow = true;
                // loadads replaces the interstitial object, so the listener is attached after it.
                // The listener shows the ad once it loads, then starts a new load. That new
                // instance has no listener, so only this first one shows by itself.
                loadads();
                mPublisherInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showAds();
                        loadads();
                    }
                });
                if (setproxies.isEmpty()) {

                    ArrayList<ProxyCls> bundledProxies = proxyies.getproxies();
                    quickAdapter = new ProxAdapter(R.layout.admob_layout, bundledProxies, true, false, null, likedIds);
                    addHeadtoAdapt();
                    // Only bundled entries with a non-null link go to serviceList.
                    for (ProxyCls p : bundledProxies) {
                        if (p.link != null) {
                            serviceList.add(p.link);
                            Log.d("hosseinos", "run: ");
                        }
                    }
                    recyclerView.setAdapter(quickAdapter);

                } else {
                    // Each stored string has four ">>>" fields: a first field, the link, a third
                    // field, and a creation time in milliseconds. For example, an entry ending
                    // ">>>2000" sorts before one ending ">>>1000".
                    List<String> storedProxies = new ArrayList<>(setproxies);
                    // Newest first, by the timestamp in the fourth field
                    Collections.sort(storedProxies, (o1, o2) -> Long.valueOf(o1.split(">>>")[3]) > Long.valueOf(o2.split(">>>")[3]) ? -1 : (Long.valueOf(o1.split(">>>")[3]) < Long.valueOf(o2.split(">>>")[3])) ? 1 : 0);
                    ArrayList<ProxyCls> proxyClsArrayList = new ArrayList<>();
                    id = 0;
                    for (String st : storedProxies) {
                        String[] strings = st.split(">>>");
                        serviceList.add(strings[1]);
                        // The first field goes into the keshvar position and the third into the
                        // likes position, matching the order nextpage uses for backend rows.
                        proxyClsArrayList.add(new ProxyCls(false, strings[0], strings[1], strings[2], ("00000000000" + (id = id + 1)), gettime(new Date(Long.valueOf(strings[3])))));
                    }
                    // Safe to read index 0, because this branch runs only when setproxies is
                    // non-empty. Recording the newest link lets nowAdd skip a push of the same
                    // link.
                    newData = proxyClsArrayList.get(0).link;
                    quickAdapter = new ProxAdapter(R.layout.admob_layout, proxyClsArrayList, true, false, null, likedIds);

                    addHeadtoAdapt();
                    recyclerView.setAdapter(quickAdapter);
                    // Inserts one ad placeholder at data position 2, after the adapter is
                    // attached.
                    quickAdapter.addData(2, new ProxyCls(true));
                }
                refreshLayout.setRefreshing(false);
                findViewById(R.id.mainactvity).setBackground(getResources().getDrawable(R.drawable.abs4));
            }
        }, 8500);
    }

    /**
     * Inflates the top layout, adds it as the adapter's header, and wires its buttons. It must run
     * after quickAdapter is assigned, because the header belongs to that adapter instance.
     */
    private void addHeadtoAdapt() {
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View toplay = inflater.inflate(R.layout.toplay, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        toplay.setLayoutParams(params);
        quickAdapter.addHeaderView(toplay);
        setuptopview(toplay);
    }


    /**
     * Each call builds a new interstitial and starts loading it. Listeners set on the old instance
     * do not carry over, so callers set their listener after calling this.
     */
    void loadads() {

        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * With showprogress true, the query moves to the next page and results are appended. With
     * false, the current page is fetched again and replaces the data. The progress bar hides on
     * response or after 4 s, whichever comes first.
     */
    void nextpage(Boolean showprogress) {

        if (nextavali) {
            findViewById(R.id.grid_progress).setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> findViewById(R.id.grid_progress).setVisibility(View.GONE), 4000);
            if (showprogress) {
                dataQueryBuilder.prepareNextPage();
            }
            Backendless.Data.of("proxy").find(dataQueryBuilder, new AsyncCallback<List<Map>>() {
                public void handleResponse(List<Map> foundObjects) {
                    ArrayList<ProxyCls> proxyClsArrayList = new ArrayList<>();
                    // A placeholder goes before each entry whose index is a multiple of count,
                    // including index 0. For example, count 9 and 20 rows give placeholders before
                    // rows 0, 9 and 18, for 23 items.
                    if (count != null) {

                        for (int i = 0; i < foundObjects.size(); i++) {
                            if (i % count == 0) {
                                proxyClsArrayList.add(new ProxyCls(true));
                            }
                            Date date = (Date) foundObjects.get(i).get("created");
                            Map map = foundObjects.get(i);
                            ProxyCls proxyCls = new ProxyCls(false, (String) map.get("keshvar"), (String) map.get("link"), (String) map.get("likes"), (String) map.get("objectId"), gettime(date));
                            proxyClsArrayList.add(proxyCls);
                        }


                    } else {
                        ProxyCls proxyCls;
                        for (Map map : foundObjects) {

                            Date date = (Date) map.get("created");
                            proxyCls = new ProxyCls(false, (String) map.get("keshvar"), (String) map.get("link"), (String) map.get("likes"), (String) map.get("objectId"), gettime(date));
                            proxyClsArrayList.add(proxyCls);
                        }
                    }

                    findViewById(R.id.grid_progress).setVisibility(View.GONE);
                    // The list is empty only when the page had no rows. That ends paging for good,
                    // because nothing sets nextavali back to true.
                    if (proxyClsArrayList.size() == 0) {
                        nextavali = false;
                    }
                    if (!showprogress) {
                        quickAdapter.getData().clear();
                        quickAdapter.notifyDataSetChanged();
                    }
                    quickAdapter.addData(proxyClsArrayList);
                }

                // Failures are ignored. Only the 4 s timer hides the progress bar.
                public void handleFault(BackendlessFault fault) {
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
        // rateIt is only ever written as false. Once written, onCreate reads false on later
        // launches.
        if (!rateIt) {
            editor.putBoolean("rateit", false).apply();
        }
        // The likes set is removed and then written again from likedIds.
        editor.remove("likes").apply();
        editor.putStringSet("likes", likedIds).apply();

    }

    /**
     * Reads the first "topads" row, which sets the ads and list mode. The "inter" letters act as
     * switches. For example, "syo" sets showadsinstart, intershow and showspeedinter, while "g"
     * alone only sets showInServ. The "ads" field picks native placeholders, AdMob placeholders,
     * or none.
     */
    private void admobsetup() {
        Backendless.Data.of("topads").findFirst(new AsyncCallback<Map>() {
            public void handleResponse(Map foundObjects) {
                boolean containsinter;
                try {
                    // Any exception while checking the map counts as having no "inter" value, so
                    // the fallback path stays active.
                    containsinter = foundObjects.containsKey("inter") && foundObjects.get("inter") != null;
                } catch (Exception e) {
                    containsinter = false;
                }
                if (containsinter) {
                    if (((String) Objects.requireNonNull(foundObjects.get("inter"))).contains("s")) {
                        showadsinstart = true;
                    }
                    if (((String) Objects.requireNonNull(foundObjects.get("inter"))).contains("g")) {
                        showInServ = true;
                    }
                    // Clearing the flag here, before the list request, stops the fallback in
                    // nofilter. A failed list request sets it back.
                    myresponse = false;

                    String adsType = (String) foundObjects.get("ads");
                    // "start" must be present and numeric in every branch. If it is not,
                    // requireNonNull or parseInt throws and the rest of the setup is skipped.
                    start = Integer.parseInt((String) Objects.requireNonNull(foundObjects.get("start")));
                    if (adsType != null && adsType.equalsIgnoreCase("native")) {

                        // "count" is needed only for the two ad branches. Zero would make the
                        // modulo in backenlessSetup throw.
                        count = Integer.parseInt((String) Objects.requireNonNull(foundObjects.get("count")));
                        backenlessSetup(false, new Ads((String) foundObjects.get("link"), (String) foundObjects.get("img"), (String) foundObjects.get("text"), (String) foundObjects.get("textdarsaf")));

                    } else if (adsType != null && adsType.equalsIgnoreCase("admob")) {
                        count = Integer.parseInt((String) Objects.requireNonNull(foundObjects.get("count")));
                        backenlessSetup(true, null);

                    } else {
                        backenlessSetupnoads();
                    }
                    if (((String) Objects.requireNonNull(foundObjects.get("inter"))).contains("y")) {
                        if (((String) Objects.requireNonNull(foundObjects.get("inter"))).contains("o")) {
                            showspeedinter = true;
                        }
                        intershow = true;
                    }

                } else {
                    myresponse = true;
                }

            }


            // A failure leaves myresponse at its initial true, so nofilter builds the list
            // instead.
            public void handleFault(BackendlessFault fault) {

            }

        });
    }

    /**
     * Builds the list from the first page of the proxy table with ad placeholders. isadmob picks
     * the AdMob row layout. Otherwise the native layout is used with the given Ads content.
     */
    private void backenlessSetup(final boolean isadmob, final Ads ads) {
        Backendless.Data.of("proxy").find(dataQueryBuilder, new AsyncCallback<List<Map>>() {
            public void handleResponse(List<Map> foundObjects) {
                // Attaches to the interstitial created in onCreate, so it shows as soon as it
                // finishes loading and a new one starts loading.
                if (showadsinstart) {
                    mPublisherInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showAds();
                            loadads();
                        }
                    });
                }
                ArrayList<ProxyCls> proxyClsArrayList = new ArrayList<>();
                for (int i = 0; i < foundObjects.size(); i++) {
                    // Unlike nextpage, no placeholder comes before the first row. With count 9 and
                    // 20 rows, placeholders land before rows 9 and 18, for 22 items before the
                    // insert at start.
                    if (i % count == 0 && i != 0) {
                        proxyClsArrayList.add(new ProxyCls(true));
                    }
                    Date date = (Date) foundObjects.get(i).get("created");
                    Map map = foundObjects.get(i);
                    String s = (String) map.get("link");
                    serviceList.add(s);
                    ProxyCls proxyCls = new ProxyCls(false, (String) map.get("keshvar"), s, (String) map.get("likes"), (String) map.get("objectId"), gettime(date));
                    proxyClsArrayList.add(proxyCls);
                }
                // start must be between 0 and the list size, or add throws
                // IndexOutOfBoundsException.
                proxyClsArrayList.add(start, new ProxyCls(true));
                if (isadmob) {
                    quickAdapter = new ProxAdapter(R.layout.admob_layout, proxyClsArrayList, true, false, null, likedIds);
                    addHeadtoAdapt();
                    recyclerView.setAdapter(quickAdapter);

                } else {
                    quickAdapter = new ProxAdapter(R.layout.native_ads, proxyClsArrayList, false, true, ads, likedIds);
                    addHeadtoAdapt();
                    recyclerView.setAdapter(quickAdapter);
                }
                refreshremove();

            }

            public void handleFault(BackendlessFault fault) {
                // Lets the fallback in nofilter show the list instead.
                myresponse = true;
            }
        });
    }

    /**
     * Ends the first-load state: hides the refresh spinner and replaces the splash background.
     */
    private void refreshremove() {
        refreshLayout.setRefreshing(false);
        findViewById(R.id.mainactvity).setBackground(getResources().getDrawable(R.drawable.abs4));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share progress view is hidden whenever the activity comes back to the foreground.
        findViewById(R.id.progress_for_share).setVisibility(View.GONE);

    }

    /**
     * Shows the current interstitial only when intershow is set and the ad has finished loading.
     * Otherwise the call does nothing.
     */
    void showAds() {

        if (intershow) {
            if (mPublisherInterstitialAd.isLoaded()) {
                mPublisherInterstitialAd.show();
            }
        }
    }

    /**
     * Same query as backenlessSetup but with no placeholders. Each entry's id is the last six
     * characters of its objectId, so every objectId needs at least six characters.
     */
    private void backenlessSetupnoads() {
        Backendless.Data.of("proxy").find(dataQueryBuilder, new AsyncCallback<List<Map>>() {
            public void handleResponse(List<Map> foundObjects) {
                ArrayList<ProxyCls> proxyClsArrayList = new ArrayList<>();
                for (Map map : foundObjects) {
                    Date date = (Date) map.get("created");
                    String id = (String) map.get("objectId");
                    String s = (String) map.get("link");
                    serviceList.add(s);
                    ProxyCls proxyCls = new ProxyCls(false, (String) map.get("keshvar"), s, (String) map.get("likes"), id.substring(id.length() - 6), gettime(date));
                    proxyClsArrayList.add(proxyCls);
                }
                quickAdapter = new ProxAdapter(R.layout.native_ads, proxyClsArrayList, false, false, null, likedIds);
                addHeadtoAdapt();
                recyclerView.setAdapter(quickAdapter);
                refreshremove();

            }

            public void handleFault(BackendlessFault fault) {
                // Lets the fallback in nofilter show the list instead.
                myresponse = true;
            }

        });
    }

    /**
     * Turns a creation time into a relative label. Integer division truncates before Math.round.
     * For example, 119 minutes (7,140,000 ms) is under a day, so it gives 7,140,000 / 3,600,000 =
     * 1 plus the hours suffix. Ages from 1 up to 20 days show whole days, and older ones use dd
     * MMM.
     */
    private String gettime(Date time) {
        long timed = time.getTime();
        String timeAgo;
        long now = System.currentTimeMillis();
        final long diff = now - timed;

        if (diff < DAY_MILLIS) {
            if (diff < HOUR_MILLIS) {
                timeAgo = Math.round(diff / MINUTE_MILLIS) + " دقیقه پیش";
            } else {
                timeAgo = Math.round(diff / HOUR_MILLIS) + " ساعت قبل";
            }
        } else if (diff < 20 * DAY_MILLIS) {
            timeAgo = Math.round(diff / DAY_MILLIS) + " روز قبل";
        } else {
            final Date d = new Date(timed);
            timeAgo = sDateFormat.format(d);
        }
        return timeAgo;
    }

    /**
     * Called with a pushed entry in the same four-field format as the stored proxies. It acts only
     * while myresponse is true and runs its work on the UI thread. A link equal to newData,
     * ignoring case, is dropped. Otherwise the entry goes to the top, and the toast shows even if
     * no adapter exists yet.
     */
    @Override
    public void nowAdd(String data) {
        if (myresponse) {
            runOnUiThread(() -> {
                String[] strings = data.split(">>>");
                if (!newData.equalsIgnoreCase(strings[1])) {
                    newData = strings[1];
                    ProxyCls proxyCls = new ProxyCls(false, strings[0], strings[1], strings[2], "00000000000" + (id = id + 1), gettime(new Date(Long.valueOf(strings[3]))));
                    if (quickAdapter != null) {
                        quickAdapter.addData(0, proxyCls);
                    }
                    Toast.makeText(MainActivity.this, "New Proxy Added In Top Now", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void telegId() {
    }


}
