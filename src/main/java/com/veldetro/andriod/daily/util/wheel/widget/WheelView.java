/*
 * Holds a single child: the view the adapter builds for currentItem, swapped when the item
 * changes. The gesture detector turns a fling into a step of one item. onDown returns true so that
 * the detector receives the rest of the touch and can recognise the fling.
 */
package com.veldetro.andriod.daily.util.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.veldetro.andriod.daily.util.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the current item of a wheel adapter; a vertical fling turns the wheel by one item.
 */
public class WheelView extends FrameLayout {

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private GestureDetector gestureDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling upward (negative velocityY) moves to the next item, and a fling downward
				// moves to the previous one. At either end the step fails setCurrentItem's range
				// check, so the wheel does not wrap.
				setCurrentItem(currentItem + (velocityY < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		// Resets to the first item. With an empty adapter, the range check stops this and the old
		// child stays shown.
		setCurrentItem(0);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount())
			return;
		currentItem = index;
		// The present child is offered to the adapter for reuse, and it is replaced only when the
		// adapter returns a different view.
		View cached = getChildCount() > 0 ? getChildAt(0) : null;
		View item = viewAdapter.getItem(index, cached, this);
		if (item != cached) {
			removeAllViews();
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
