/*
 * Hides a separate quick return view while the list scrolls down and brings it back when the list
 * scrolls up, by a 200 ms translation over the view's own height. At inflate it installs its own
 * scroll listener, which forwards every event to the listener a caller sets, so the direction
 * check runs alongside it. A global layout listener reads the view's height and the scroll range
 * after each layout. isOnScreen and noAnimation together keep one slide at a time and avoid
 * repeating a slide the view already made.
 */
package com.lanrinix.taswak.quickreturn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView counterpart of QuickReturnExpandable: slides the quick return view off-screen while
 * the user scrolls down and back in when they scroll up.
 */
public class QuickReturnListView extends ListView {

    /**
     * Height read at the latest layout; it is the distance each slide covers.
     */
    private int mQuickReturnHeight;
    private OnScrollListener listener;
    public View quickReturnView;

    /**
     * -1 marks the range as not known, and onScroll skips direction checks while it holds.
     */
    private int mCachedVerticalScrollRange;
    /**
     * The last scroll offset seen, compared with the next one to tell the direction.
     */
    private int mScrollY;
    /**
     * Whether the view is shown; it changes when a slide ends, not when it starts.
     */
    private boolean isOnScreen = true;
    /**
     * True while a slide runs, so onScroll starts no second slide until the first ends.
     */
    private boolean noAnimation;
    private QuickReturnViewType returnViewType;

    public QuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuickReturnView(final View quickReturnView) {
        this.quickReturnView = quickReturnView;
        // The listener stays registered, so height and range are read again after every layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mCachedVerticalScrollRange = -1;
                if (quickReturnView != null)
                    mQuickReturnHeight = quickReturnView.getHeight();
                mCachedVerticalScrollRange = computeVerticalScrollRange();
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        // The caller's listener is kept aside instead of replacing MyScrollListener, which
        // forwards each event to it.
        listener = scrollListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when the view is inflated from XML; calling super bypasses the override above,
        // which would only store the listener.
        super.setOnScrollListener(new MyScrollListener());
    }

    public void setReturnViewType(QuickReturnViewType type) {
        this.returnViewType = type;
    }

    public boolean isOnScreen() {
        return this.isOnScreen;
    }

    private void slide(final boolean show) {
        noAnimation = true;
        // With a height of 120, showing moves the view from 120 px below its place up to 0, and
        // hiding moves it from 0 down to 120.
        TranslateAnimation anim = show ? new TranslateAnimation(0, 0, mQuickReturnHeight, 0)
                : new TranslateAnimation(0, 0, 0, mQuickReturnHeight);
        // Fill-after keeps the view drawn where the animation ended; its layout position itself
        // does not change.
        anim.setFillAfter(true);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both flags change back only here, when the animation ends.
                isOnScreen = show;
                noAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (quickReturnView != null)
            quickReturnView.startAnimation(anim);
    }

    private class MyScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (listener != null)
                listener.onScrollStateChanged(absListView, scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // The caller's listener sees every event first, including those this view then
            // ignores.
            if (listener != null)
                listener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

            if (mCachedVerticalScrollRange == -1)
                return;

            // An offset equal to the last one means no movement, so the state stays as it is.
            int currentScrollY = computeVerticalScrollOffset();
            if (mScrollY == currentScrollY)
                return;
            // A smaller offset than last time means the list moved toward its top: e.g. 300 then
            // 250 gives isUp true, which asks for the view to be shown.
            boolean isUp = mScrollY > currentScrollY;
            mScrollY = currentScrollY;

            // A slide runs only when the wanted state differs from the current one and no slide is
            // running, so scrolling up while shown or down while hidden does nothing.
            if (!noAnimation && isUp != isOnScreen)
                slide(isUp);
        }
    }
}
