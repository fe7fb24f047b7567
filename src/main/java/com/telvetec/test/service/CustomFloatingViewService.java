/*
 * Runs the same kind of floating-label service as ChatHeadService, but the app that opens a link
 * depends on a stored "otherPackage" preference: a named package gets the link directly, while the
 * default "no" shows a chooser. Start-intent links are walked in order, links pushed through
 * topAdd by NotificationService take priority newest first, and the label shows how many are
 * waiting. A tap counter lets a delayed task return the label to idle only if no newer tap
 * happened. A non-null floating view manager marks the service as set up for topAdd and the timed
 * shutdown.
 */
package com.telvetec.test.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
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

import com.telvetec.test.MyReceiver;
import com.telvetec.test.NotificationService;
import com.telvetec.test.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class CustomFloatingViewService extends Service implements FloatingViewListener, TopAdded {

    public static final String EXTRA_CUTOUT_SAFE_AREA = "cutout_safe_area";
    private static final String TAG = "ChatHeadService";
    private static final int NOTIFICATION_ID = 908114;
    private FloatingViewManager mFloatingViewManager;
    /**
     * Counts taps so each delayed label reset can tell whether a newer tap followed it.
     */
    private int sum;
    /**
     * Index of the next start-intent link; it returns to 0 on the tap after the list runs out.
     */
    private int numLink = 0;
    TextView iconView;
    /**
     * Stack of links pushed through topAdd; the newest is opened first and removed once opened.
     */
    List<String> topAddedList;
    /**
     * Kept as a field so the click listener goes on the same view that was added to the window.
     */
    private FrameLayout framView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start while the view is shown does nothing, so no second view is added and the
        // counters keep their values.
        if (this.mFloatingViewManager != null) {
            return START_REDELIVER_INTENT;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        this.framView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.widget_chathead, null, false);
        this.iconView = framView.findViewById(R.id.textt);
        // The starting intent must carry extras; requireNonNull throws if it has none.
        Bundle extras = Objects.requireNonNull(intent.getExtras());
        final ArrayList<String> links = extras.getStringArrayList("links");

        this.mFloatingViewManager = new FloatingViewManager(this, this);
        this.mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
        this.mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);
        this.mFloatingViewManager.setSafeInsetRect(intent.getParcelableExtra(EXTRA_CUTOUT_SAFE_AREA));
        FloatingViewManager.Options options = new FloatingViewManager.Options();
        // Lets the view move 38 dp past the edge; at density 3.0 this is 114 px.
        options.overMargin = (int) (displayMetrics.density * 38.0f);

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty or missing value, or one containing "0", gives direction 2; one containing "1"
        // but no "0" gives 1; anything else keeps the Options default.
        String place = defaultSharedPreferences.getString("positon", "");

        final boolean darkmode = defaultSharedPreferences.getBoolean("darkmode",false);

        if (place.contains("0") || place.equals("")) {
            options.moveDirection = 2;
        } else if (place.contains("1")) {
            options.moveDirection = 1;
        }
        this.mFloatingViewManager.addViewToWindow(this.framView, options);
        startForeground(NOTIFICATION_ID, createNotification(this));

        // The list must exist before registering with NotificationService, because topAdd appends
        // to it.
        topAddedList = new ArrayList<>();
        if (mFloatingViewManager != null){
            NotificationService.setTopAdd(this);
        }

        this.framView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String text = iconView.getText().toString();
                // The preference is read on every tap, so a changed target package takes effect
                // without restarting the service.
                String otherPackage = defaultSharedPreferences.getString("otherPackage", "no");
                if (text.contains("بعدی") || text.contains("جدید")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Pushed links take priority: with two waiting, a tap opens the second and
                    // shows 1; when size is 0 the last one was just opened and the label shows the
                    // plain marker word.
                    if (!topAddedList.isEmpty()) {
                        int size = topAddedList.size() - 1;
                        intent.setData(Uri.parse(topAddedList.get(size)));
                        connect(otherPackage,intent);
                        topAddedList.remove(size);

                        if (CustomFloatingViewService.this.iconView != null) {
                            if (size == 0) {
                                CustomFloatingViewService.this.iconView.setText("      بعدی      ");
                            } else {
                                CustomFloatingViewService.this.iconView.setText("   " + size + " جدید      ");
                            }
                        }

                        // Returning skips the timed reset below, so the count label stays until
                        // the next tap.
                        return;
                    }

                    if (!links.isEmpty()) {
                        // With three links, taps open indexes 0, 1 and 2; the fourth tap opens
                        // nothing and resets numLink to 0, and the fifth opens index 0 again.
                        if (numLink < links.size()) {
                                intent.setData(Uri.parse(links.get(numLink)));
                                connect(otherPackage,intent);
                                numLink++;
                        } else {
                            numLink = 0;
                        }

                    }


                }
                // Every tap that did not return above ends here with a marker word shown, so a tap
                // within 4.9 s can open a link.
                CustomFloatingViewService.this.iconView.setText("      جدید      ");
                if (!darkmode) {
                    CustomFloatingViewService.this.iconView.setBackground(getResources().getDrawable(R.drawable.next));
                }
                CustomFloatingViewService.this.sum += 1;
                // If no later tap changes sum within 4.9 s, the delayed task puts the idle " <  >"
                // label back.
                final int value = CustomFloatingViewService.this.sum;
                // Reset the label unless another click happened in the meantime
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (CustomFloatingViewService.this.sum == value) {
                            CustomFloatingViewService.this.iconView.setText(" <  >");
                            if (!darkmode) {
                                CustomFloatingViewService.this.iconView.setBackground(getResources().getDrawable(R.drawable.light_next));
                            }
                        }
                    }
                }, 4900);
            }
        });
        // Stop the service automatically after a fixed time
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // After 1,400,000 ms the service removes the view by calling onDestroy directly,
                // then stops; the manager check skips this if the view was already removed.
                if (CustomFloatingViewService.this.mFloatingViewManager != null) {
                    CustomFloatingViewService.this.onDestroy();
                    CustomFloatingViewService.this.stopSelf();
                }
            }
        }, 1400000);
        // Dark mode sets the black background once, and the click handlers leave it in place.
        if (darkmode) {
            CustomFloatingViewService.this.iconView.setBackground(getResources().getDrawable(R.drawable.black_next));
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * With "no" (any case), the link is wrapped in a chooser so the user picks the app. Any other
     * value is used as the target package, and startActivity throws ActivityNotFoundException if
     * nothing in that package handles the link.
     */
    private void connect(String otherPackage,Intent intent) {
        if (otherPackage.equalsIgnoreCase("no")){
            Intent receiverIntent = new Intent(this, MyReceiver.class);
            // On API 22 and up, the chooser sends this broadcast to MyReceiver after the user
            // picks an app; FLAG_UPDATE_CURRENT reuses the single PendingIntent for request code
            // 0.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                    receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = Intent.createChooser(intent, "Select Other Telegram", pendingIntent.getIntentSender());
                // FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to start
                // into.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // Below API 22 the chooser has no result callback, so MyReceiver is not told which
                // app was picked.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Set Proxy"));
            }
        } else {
            intent.setPackage(otherPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works as a started service.
        return null;
    }

    public void onDestroy() {
        // The guarded removal makes repeat calls, from the timer and from the system, do nothing
        // after the first.
        this.removeFloatingView();
        super.onDestroy();
    }

    public void onFinishFloatingView() {
        // Called by the floating view library when the view is finished; stopSelf leads to
        // onDestroy, which removes it.
        stopSelf();
        Log.d(TAG, this.getString(R.string.finish_deleted));
    }

    public void onTouchFinished(boolean isFinishing, int x, int y) {
        // Only logs when the touch ended with the view set to be removed.
        if (isFinishing) {
            Log.d(TAG, this.getString(R.string.deleted_soon));
        }
    }

    private void removeFloatingView() {
        if (this.mFloatingViewManager != null) {
            this.mFloatingViewManager.removeAllViewToWindow();
            // Setting the manager to null is what topAdd and the timed shutdown check to see that
            // the service is torn down.
            this.mFloatingViewManager = null;
        }
    }

    private static Notification createNotification(Context context) {
        // Builds an ongoing, minimum-priority notification on the channel id from a string
        // resource; that channel must exist on API 26 and up.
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
     * The list changes on the calling thread, while the label update is posted to the main looper
     * so the view is only touched on the UI thread.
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
                        // The size is read when the post runs, so quick successive adds may all
                        // show the latest count.
                        iconView.setText("   " + topAddedList.size() + " جدید      ");
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }
}
