/*
 * Expandable list that slides a separate view out of sight while the content is scrolled down, and
 * back into place when it is scrolled up. setQuickReturnView registers a layout listener that
 * measures that view's height and the list's scroll range. The inner scroll listener, installed
 * after inflation, compares each scroll offset with the previous one and starts a 200 ms translate
 * animation in the needed direction. Scroll events still reach any listener the caller sets, and
 * isOnScreen reports the settled state.
 */
package com.lanrinix.taswak.quickreturn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class QuickReturnExpandable extends ExpandableListView {

    /**
     * Distance in pixels the view travels; it is refreshed on every layout pass.
     */
    private int mQuickReturnHeight;
    private OnScrollListener listener;
    public View quickReturnView;

    /**
     * -1 means not yet measured; onScroll ignores events until a layout pass sets it.
     */
    private int mCachedVerticalScrollRange;
    private int mScrollY;
    private int mLastOffset;
    private boolean isOnScreen = true;
    private TranslateAnimation anim;
    /**
     * True while a show or hide animation runs, so further scroll events cannot start another
     * animation on top of it.
     */
    private boolean noAnimation;
    private QuickReturnViewType returnViewType;

    public QuickReturnExpandable(Context context) {
        super(context);

    }

    public QuickReturnExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickReturnExpandable(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setQuickReturnView(final View quickReturnView) {
        this.quickReturnView = quickReturnView;

        // calculate the quickReturnViews height and the vertical scroll range
        // of our listView
        ViewTreeObserver vto = this.getViewTreeObserver();
        // This runs on every global layout pass, so the height and range follow size changes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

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
        // The caller's listener is only stored here. The list's real listener is MyScrollListener,
        // which forwards each event to it.
        listener = scrollListener;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // super is called so this internal listener is not captured by the override above.
        // onFinishInflate runs only when the list is inflated from XML.
        super.setOnScrollListener(new MyScrollListener());

    }

    public int getComputedScrollY() {
        int vSpace = computeVerticalScrollOffset();
        return (vSpace - mLastOffset);
    }

    public void setReturnViewType(QuickReturnViewType type) {
        this.returnViewType = type;

    }

    public boolean isOnScreen() {
        return this.isOnScreen;
    }

    private class MyScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView,
                int scrollState) {
            if (listener != null)
                listener.onScrollStateChanged(absListView, scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView,
                int firstVisibleItem,
                int visibleItemCount,
                int totalItemCount) {

            if (listener != null)
                listener.onScroll(absListView, firstVisibleItem,
                        visibleItemCount, totalItemCount);

            Boolean isUp = null;

            if (mCachedVerticalScrollRange == -1)
                return;

            final int currentScrollY = getComputedScrollY();

            // Example: a previous offset of 120 and a current offset of 80 means the content moved
            // back toward the top, so isUp is true and the view is shown. Equal offsets leave isUp
            // null, and nothing happens.
            if (mScrollY == currentScrollY)
                isUp = null;
            else if (mScrollY > currentScrollY) {
                isUp = true;
            } else {
                isUp = false;

            }

            // Updated before the early return, so the next event compares against this one even
            // when nothing animates.
            mScrollY = currentScrollY;

            if (isUp == null)
                return;

            if (isUp) {

                if (!isOnScreen && !noAnimation) {
                    noAnimation = true;

                    // The view starts one view-height below its place and ends at its place;
                    // fill-after keeps it at the end position.
                    anim = new TranslateAnimation(0, 0, mQuickReturnHeight, 0);

                    anim.setFillAfter(true);
                    anim.setDuration(200);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // isOnScreen flips only when the animation finishes, so the guard
                            // keeps ignoring scroll-ups until then.
                            isOnScreen = true;
                            noAnimation = false;

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                    });

                    quickReturnView.startAnimation(anim);
                }

            } else {

                if (isOnScreen && !noAnimation) {
                    noAnimation = true;

                    anim = new TranslateAnimation(0, 0, 0, mQuickReturnHeight);

                    anim.setFillAfter(true);
                    anim.setDuration(200);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isOnScreen = false;
                            noAnimation = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                    });
                    if (quickReturnView != null)
                        quickReturnView.startAnimation(anim);

                }
            }
        }
    }
}
