// Stand-in for efor18's RangeSeekBar (com.efor18.rangeseekbar.RangeSeekBar): a bar with two thumbs
// between an absolute min and max; dragging a thumb reports the chosen range to the listener.
package com.efor18.rangeseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T mMin, mMax;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Bitmap mThumb, mThumbPressed;
	// The thumbs' places, 0 to 1 along the bar.
	private double mLow = 0, mHigh = 1;
	private boolean mLowPressed, mHighPressed;
	private OnRangeSeekBarChangeListener<T> mListener;

	// color is a colour resource id, as the app passes one.
	public RangeSeekBar(T min, T max, Context context, int color, int thumb, int thumbPressed) {
		super(context);
		mMin = min;
		mMax = max;
		mPaint.setColor(context.getResources().getColor(color));
		mThumb = BitmapFactory.decodeResource(getResources(), thumb);
		mThumbPressed = BitmapFactory.decodeResource(getResources(), thumbPressed);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	@SuppressWarnings("unchecked")
	private T value(double place) {
		double v = mMin.doubleValue() + place * (mMax.doubleValue() - mMin.doubleValue());
		if (mMin instanceof Integer)
			return (T) Integer.valueOf((int) Math.round(v));
		if (mMin instanceof Long)
			return (T) Long.valueOf(Math.round(v));
		if (mMin instanceof Float)
			return (T) Float.valueOf((float) v);
		return (T) Double.valueOf(v);
	}

	private float half() {
		return mThumb.getWidth() / 2f;
	}

	private float x(double place) {
		return (float) (half() + place * (getWidth() - 2 * half()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mThumb.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		mPaint.setStrokeWidth(getHeight() / 6f);
		canvas.drawLine(x(mLow), y, x(mHigh), y, mPaint);
		canvas.drawBitmap(mLowPressed ? mThumbPressed : mThumb, x(mLow) - half(), 0, null);
		canvas.drawBitmap(mHighPressed ? mThumbPressed : mThumb, x(mHigh) - half(), 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double place = Math.min(1, Math.max(0, (event.getX() - half()) / (getWidth() - 2 * half())));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Picks the nearer thumb wherever the touch lands, with ties going to the low thumb;
			// the library's bar takes a press only when it falls on a thumb.
			mLowPressed = Math.abs(place - mLow) <= Math.abs(place - mHigh);
			mHighPressed = !mLowPressed;
			getParent().requestDisallowInterceptTouchEvent(true);
			// falls through: the pressed thumb moves to the touch
		case MotionEvent.ACTION_MOVE:
			if (mLowPressed)
				mLow = Math.min(place, mHigh);
			else
				mHigh = Math.max(place, mLow);
			break;
		// Any other action, a cancel included, releases the thumbs and reports the range, whereas
		// the library does not call the listener on a cancel.
		default:
			mLowPressed = mHighPressed = false;
			if (mListener != null)
				mListener.onRangeSeekBarValuesChanged(this, value(mLow), value(mHigh));
		}
		invalidate();
		return true;
	}
}
