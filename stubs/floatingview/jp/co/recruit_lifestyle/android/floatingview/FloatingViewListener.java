// Stand-in for the floating-view library (not served): what a floating view tells its owner.
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {
    void onFinishFloatingView();

    void onTouchFinished(boolean isFinishing, int x, int y);
}
