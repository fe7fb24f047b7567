// Stand-in for the floating-view library (not served): puts views into overlay windows, docks them
// at a screen edge, lets them be dragged, and removes one that is dropped on the trash icon.
package jp.co.recruit_lifestyle.android.floatingview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {
    private static final int MOVE_DIRECTION_LEFT = 1;
    private static final int MOVE_DIRECTION_RIGHT = 2;

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final List<View> views = new ArrayList<>();
    private final ImageView trash;
    private WindowManager.LayoutParams trashParams;
    private int fixedTrashImage;
    private int actionTrashImage;
    private Rect safeInsetRect = new Rect();

    public static class Options {
        public int overMargin;
        public int moveDirection;
    }

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.trash = new ImageView(context);
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashImage = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashImage = resId;
    }

    public void setSafeInsetRect(Rect rect) {
        safeInsetRect = rect == null ? new Rect() : new Rect(rect);
    }

    public static Rect findCutoutSafeArea(Activity activity) {
        Rect safeArea = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                safeArea.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
        }
        return safeArea;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addViewToWindow(final View view, final Options options) {
        final WindowManager.LayoutParams params = overlayParams();
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        params.y = screen().heightPixels / 2 - view.getMeasuredHeight() / 2;
        dock(view, params, options);
        windowManager.addView(view, params);
        views.add(view);
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                            // The view stops treating this touch as a tap.
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            v.onTouchEvent(cancel);
                            cancel.recycle();
                            showTrash();
                        }
                        if (dragging) {
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            windowManager.updateViewLayout(v, params);
                            trash.setImageResource(overTrash(v, params) ? actionTrashImage : fixedTrashImage);
                        }
                        return dragging;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!dragging) {
                            return false;
                        }
                        dragging = false;
                        boolean finishing = overTrash(v, params);
                        hideTrash();
                        if (finishing) {
                            windowManager.removeViewImmediate(v);
                            views.remove(v);
                            listener.onTouchFinished(true, params.x, params.y);
                            listener.onFinishFloatingView();
                        } else {
                            // This stub sets params.x at once, so the view jumps to the edge,
                            // while the library moves it there with an animation.
                            dock(v, params, options);
                            windowManager.updateViewLayout(v, params);
                            listener.onTouchFinished(false, params.x, params.y);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    public void removeAllViewToWindow() {
        hideTrash();
        for (View view : views) {
            windowManager.removeViewImmediate(view);
        }
        views.clear();
    }

    private WindowManager.LayoutParams overlayParams() {
        @SuppressWarnings("deprecation")
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    private DisplayMetrics screen() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Direction 1 docks at the left edge, 2 at the right edge, any other at the nearer one; the
     * view stands overMargin beyond the edge of the safe area.
     */
    private void dock(View view, WindowManager.LayoutParams params, Options options) {
        int width = screen().widthPixels;
        int left = safeInsetRect.left - options.overMargin;
        int right = width - safeInsetRect.right - view.getMeasuredWidth() + options.overMargin;
        // Only the left and right edges are used here, so moveDirection values that the library
        // gives other meanings, such as leaving the view where it is dropped, still dock at the
        // nearer side in this stub.
        boolean toLeft = options.moveDirection == MOVE_DIRECTION_LEFT
                || (options.moveDirection != MOVE_DIRECTION_RIGHT && params.x + view.getMeasuredWidth() / 2 < width / 2);
        params.x = toLeft ? left : right;
    }

    private void showTrash() {
        if (trashParams == null) {
            trash.setImageResource(fixedTrashImage);
            trash.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            trashParams = overlayParams();
            DisplayMetrics metrics = screen();
            trashParams.x = (metrics.widthPixels - trash.getMeasuredWidth()) / 2;
            trashParams.y = metrics.heightPixels - safeInsetRect.bottom - trash.getMeasuredHeight() * 2;
            windowManager.addView(trash, trashParams);
        }
    }

    private void hideTrash() {
        if (trashParams != null) {
            windowManager.removeViewImmediate(trash);
            trashParams = null;
        }
    }

    /**
     * True when the middle of the dragged view lies on the trash icon.
     */
    private boolean overTrash(View view, WindowManager.LayoutParams params) {
        if (trashParams == null) {
            return false;
        }
        Rect trashRect = new Rect(trashParams.x, trashParams.y,
                trashParams.x + trash.getMeasuredWidth(), trashParams.y + trash.getMeasuredHeight());
        return trashRect.contains(params.x + view.getMeasuredWidth() / 2, params.y + view.getMeasuredHeight() / 2);
    }
}
