// Stand-in for jfeinstein10's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): only the
// members the app calls. The menu (first child) lies behind the content (second child); an open menu
// moves the content aside, leaving the behind offset of it in view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private boolean mMenuShowing;
	private int mOffset;
	private int mShadowWidth;
	private Drawable mShadow;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) getChildAt(0).getLayoutParams()).rightMargin = mOffset;
		requestLayout();
	}

	// The menu appears without sliding, so there is no fade to set.
	public void setFadeDegree(float degree) {
	}

	// Only toggle opens and closes the menu here.
	public void setTouchModeAbove(int mode) {
	}

	/**
	 * animate is ignored here, where the library slides the content when it is true.
	 */
	public void toggle(boolean animate) {
		mMenuShowing = !mMenuShowing;
		getChildAt(0).setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		getChildAt(1).setTranslationX(mMenuShowing ? getWidth() - mOffset : 0);
		invalidate();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadow != null) {
			int left = (int) getChildAt(1).getX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}
}
