/*
 * Draws a pie chart sized by default to a square plus a strip for the label below. addItem appends
 * a slice and invalidates the view; onDraw sums all values, sweeps each slice clockwise from the
 * top by its fraction of that sum, outlines the circle, and centres the label under it. Slices and
 * label last for the life of the view, since no method removes them.
 */
package com.beltenex.allergy.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart: each item added is a slice whose angle is its share of the sum of all values. The
 * label of the items is written centred under the pie.
 */
public class BelteNexPieChart extends View {

	/**
	 * Default pie diameter in dp, turned into pixels in onMeasure; the measured height adds one
	 * label line under it.
	 */
	private static final int DEFAULT_SIZE_DP = 100;

	private final List<Item> mItems = new ArrayList<Item>();
	private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mPieBounds = new RectF();
	/**
	 * Set by every addItem call, so the label of the last item added is the one drawn; while null,
	 * onDraw draws no label and gives the pie the label's strip.
	 */
	private String mLabel;

	private static class Item {
		final float value;
		final int color;

		Item(float value, int color) {
			this.value = value;
			this.color = color;
		}
	}

	public BelteNexPieChart(Context context) {
		this(context, null);
	}

	public BelteNexPieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BelteNexPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mSlicePaint.setStyle(Paint.Style.FILL);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setColor(Color.LTGRAY);
		mOutlinePaint.setStrokeWidth(dp(1));
		mLabelPaint.setColor(Color.DKGRAY);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/**
	 * Adds one slice of the given value and colour; label names the whole pie.
	 */
	public void addItem(String label, int value, int color) {
		mLabel = label;
		mItems.add(new Item(value, color));
		invalidate();
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) dp(DEFAULT_SIZE_DP);
		// Strip height is the font spacing plus a 4dp gap, rounded up; onMeasure reserves it even
		// before any label is set.
		int labelHeight = (int) Math.ceil(mLabelPaint.getFontSpacing() + dp(4));
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size + labelHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float labelHeight = mLabel != null ? mLabelPaint.getFontSpacing() + dp(4) : 0;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom() - labelHeight;
		// 2dp are taken off so the 1dp outline, whose stroke is centred on the oval's edge, stays
		// inside the area; e.g. 200 by 150 px of content with a 20 px label strip gives 130 px of
		// height and a diameter of 130 px minus 2dp.
		float diameter = Math.min(width, height) - dp(2);
		// A view too small to hold the label strip returns before drawing anything.
		if (diameter <= 0) {
			return;
		}
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		mPieBounds.set(left, top, left + diameter, top + diameter);

		float total = 0;
		for (Item item : mItems) {
			total += item.value;
		}
		// With no items, or with every value 0, the total is 0; skipping the slices avoids a
		// division by zero and leaves only the empty outline.
		if (total > 0) {
			// -90 degrees is straight up and angles grow clockwise; values 1 and 3 give sweeps of
			// 90 and 270 degrees, the first running from -90 to 0.
			float start = -90f;
			for (Item item : mItems) {
				float sweep = 360f * item.value / total;
				mSlicePaint.setColor(item.color);
				canvas.drawArc(mPieBounds, start, sweep, true, mSlicePaint);
				start += sweep;
			}
		}
		canvas.drawOval(mPieBounds, mOutlinePaint);

		if (mLabel != null) {
			// A label wider than the view is narrowed to fit, e.g. "Dust & Dander" under a small pie.
			mLabelPaint.setTextScaleX(1f);
			float labelWidth = mLabelPaint.measureText(mLabel);
			if (labelWidth > getWidth()) {
				mLabelPaint.setTextScaleX(getWidth() / labelWidth);
			}
			// ascent() is negative, so subtracting it puts the baseline one ascent below a point
			// 2dp under the pie, and the tops of the glyphs sit 2dp below it.
			canvas.drawText(mLabel, getPaddingLeft() + width / 2f,
					mPieBounds.bottom + dp(2) - mLabelPaint.ascent(), mLabelPaint);
		}
	}
}
