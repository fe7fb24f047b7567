/*
 * Runs a foreground service that puts one draggable floating label on screen and opens a link in
 * the Telegram app on each tap. Links come from two sources: the "links" list in the starting
 * intent, walked in order, and links pushed later through topAdd by NotificationService, which are
 * served newest first and take priority. The label shows how many pushed links are waiting. A tap
 * counter lets a delayed task reset the label only when no newer tap happened. The floating view
 * manager also serves as the set-up flag: it is null before the first start and after removal, and
 * topAdd and the timed shutdown both check it.
 */
package com.telvetec.test.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.telvetec.test.NotificationService;
import com.telvetec.test.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class ChatHeadService extends Service implements FloatingViewListener,TopAdded {

    public static final String EXTRA_CUTOUT_SAFE_AREA = "cutout_safe_area";
    private static final String TAG = "ChatHeadService";
    private static final int NOTIFICATION_ID = 9083150;
    private FloatingViewManager mFloatingViewManager;
    /**
     * Counts taps; each tap's delayed reset compares its saved copy with this to tell whether a
     * newer tap came.
     */
    private int sum;
    /**
     * Index of the next start-intent link to open; it returns to 0 on the tap after the list runs
     * out.
     */
    private int numLink = 0;
    TextView iconView;
    /**
     * Stack of links pushed through topAdd; the last one added is opened first and removed once
     * opened.
     */
    List<String> topAddedList;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start while the view is shown does nothing, so a second or redelivered intent
        // never adds a second view or resets the counters.
        if (mFloatingViewManager != null) {
            return Service.START_REDELIVER_INTENT;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        LayoutInflater inflater = LayoutInflater.from(this);
        final FrameLayout frameView = (FrameLayout) inflater.inflate(R.layout.widget_chathead, null, false);

        this.iconView =frameView.findViewById(R.id.textt);
        // The starting intent must carry extras; requireNonNull throws if it has none.
        Bundle extras = Objects.requireNonNull(intent.getExtras());
        final ArrayList<String> links = extras.getStringArrayList("links");

        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);
        mFloatingViewManager.setSafeInsetRect(intent.getParcelableExtra(EXTRA_CUTOUT_SAFE_AREA));
        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        // Lets the view move 38 dp past the screen edge; at density 2.0, for example, this is 76
        // px.
        options.overMargin = (int) (38.0F * metrics.density);

        final SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty or missing value, or one containing "0", selects move direction 2; a value
        // containing "1" but no "0" selects 1; any other value keeps the Options default.
        String place = def.getString("positon","");
        final boolean darkmode = def.getBoolean("darkmode",false);

        if (place.contains("0") || place.equals("")){
            options.moveDirection = 2;
        }else if (place.contains("1")){
            options.moveDirection = 1;
        }

        mFloatingViewManager.addViewToWindow(frameView, options);

        // The ongoing notification lets the service run in the foreground while the view is shown.
        startForeground(NOTIFICATION_ID, createNotification(this));

        // The list must exist before the service registers with NotificationService, because
        // topAdd appends to it as soon as a link arrives.
        topAddedList = new ArrayList<>();
        if (mFloatingViewManager != null){
            NotificationService.setTopAdd(this);
        }

        frameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                   // A link opens only when the label shows one of the two marker words set by
                   // this listener or by topAdd; on the idle label " <  >" the tap just updates
                   // the label below.
                   String text = ChatHeadService.this.iconView.getText().toString();
                    if (text.contains("بعدی") || text.contains("جدید")){

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("org.telegram.messenger");

                    // Pushed links take priority: with three waiting, a tap opens the third,
                    // removes it and shows 2; when position is 0 the last one was just opened, so
                    // the label falls back to the plain marker word.
                    if (!topAddedList.isEmpty()){
                        int position = topAddedList.size() - 1;
                        intent.setData(Uri.parse(topAddedList.get(position)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        topAddedList.remove(position);

                        if (ChatHeadService.this.iconView != null){
                            if (position == 0) {
                                ChatHeadService.this.iconView.setText("      بعدی      ");
                            }else {
                                ChatHeadService.this.iconView.setText("   " + position + " جدید      ");
                            }
                        }

                        // Returning here skips the timed reset below, so the count label stays
                        // until the next tap.
                        return;
                    }

                    if (!links.isEmpty()) {
                        // With two links, taps open index 0 and then 1; the third tap finds
                        // numLink equal to the size, opens nothing and resets it to 0, so the
                        // fourth tap opens index 0 again.
                        if (numLink < links.size()) {
                            if (links.get(numLink) != null) {
                                intent.setData(Uri.parse(links.get(numLink)));
                                numLink++;
                                Log.d(TAG, "onClick: " + Uri.parse(links.get(numLink - 1)));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                            }
                        } else
                            numLink = 0;
                    }
                }
                    // Every tap that did not open a pushed link ends here and shows the marker
                    // word, so a tap within the delay can open a link.
                    ChatHeadService.this.iconView.setText("      بعدی      ");
                    if (!darkmode) {
                        ChatHeadService.this.iconView.setBackground(getResources().getDrawable(R.drawable.next));
                    }
                    // Each tap keeps its own count; after 4.9 s the label returns to " <  >" only
                    // if no later tap has changed sum, so quick taps keep the marker word shown.
                    sum += 1;
                    final int value =sum;
                    // Reset the label unless another click happened in the meantime
                    Handler handler = new Handler();
                    // Handler() binds to the current thread's looper, which here is the main
                    // thread that runs click listeners.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (sum == value){
                                ChatHeadService.this.iconView.setText(" <  >");
                                if (!darkmode) {
                                    ChatHeadService.this.iconView.setBackground(getResources().getDrawable(R.drawable.light_next));
                                }
                            }
                        }
                    }, 4900);
            }
        });


        // Stop the service automatically after a fixed time
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            public void run() {
                // After 1,400,000 ms the service tears itself down, unless the view is already
                // gone. onDestroy is called directly to remove the view at once; it nulls the
                // manager, so the onDestroy that follows stopSelf finds nothing to remove.
                if (mFloatingViewManager != null) {
                    onDestroy();
                    stopSelf();
                }
            }
        }, 1400000);


        // In dark mode the black background is set once here, and the click handlers skip their
        // light backgrounds so it stays.
        if (darkmode)
            this.iconView.setBackground(getResources().getDrawable(R.drawable.black_next));


        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        // removeFloatingView is guarded by the null check, so a second call does nothing.
        removeFloatingView();
        super.onDestroy();
    }

    @Override
    public void onFinishFloatingView() {
        // The floating view library calls this when the view is finished; stopping the service
        // leads to onDestroy, which removes the view.
        stopSelf();
        Log.d(TAG, getString(R.string.finish_deleted));
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        // isFinishing is true when the touch ended with the view about to be removed; the service
        // only logs it.
        if (isFinishing) {
            Log.d(TAG, getString(R.string.deleted_soon));
        }
    }

    private void removeFloatingView() {
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            // Setting the manager to null marks the service as torn down for topAdd and the timed
            // shutdown.
            mFloatingViewManager = null;
        }
    }

    private static Notification createNotification(Context context) {
        // Builds an ongoing, minimum-priority notification on the channel whose id comes from a
        // string resource; on API 26 and up that channel must exist for the notification to show.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_floatingview_channel_id));
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.chathead_content_title));
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        return builder.build();
    }

    /**
     * The list is changed on the calling thread, but the label update is posted to the main looper
     * so the view is touched on the UI thread whatever thread calls this.
     */
    @Override
    public void topAdd(String link) {
        // Ignored before setup and after removeFloatingView, when the manager is null.
        if (mFloatingViewManager != null){
            topAddedList.add(link);
            if (iconView != null){
                Handler mainHandler = new Handler(getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The size is read when the post runs, not when it was posted, so two
                        // quick adds may both show the later count.
                        iconView.setText("   " + topAddedList.size() + " جدید      ");
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }
}
