/*
 * Keeps exactly one child, the page at mCurrentPosition, and rebuilds it through setSelection,
 * which setAdapter, flings, showNext, showPrevious and data changes all go through. The leaving
 * page is released and offered to the adapter as the view to reuse, and the listener is told of
 * every selection, including a reselection after a data change.
 */
package com.veldetro.andriod.daily.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.veldetro.andriod.daily.activity.MyCardViewNewLayout;

/**
 * Horizontal pager over an Adapter: it shows one page at a time, a horizontal swipe or
 * showNext/showPrevious moves to the neighbouring page. The page that leaves is released and
 * handed back to the adapter for the next one.
 */
public class ViewFlow extends FrameLayout {

	/**
	 * Told of each page that becomes current.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrentPosition = 0;
	private ViewSwitchListener mViewSwitchListener;
	private GestureDetector mGestureDetector;

	/**
	 * A data change reselects the same position, clamped to the new count, so the shown page is
	 * rebuilt and the listener fires again.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(mCurrentPosition);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only flings that are more horizontal than vertical count; a leftward fling
				// (negative velocityX) goes to the next page.
				if (Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				if (velocityX < 0)
					showNext();
				else
					showPrevious();
				return true;
			}
		});
	}

	/**
	 * The adapter must not be null, and showNext or setSelection must not be called before this;
	 * the pager starts on page 0.
	 */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataSetObserver);
		setSelection(0);
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	public int getSelectedItemPosition() {
		return mCurrentPosition;
	}

	public View getSelectedView() {
		// The single child, or null when the pager holds no page.
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	public void showNext() {
		if (mCurrentPosition < mAdapter.getCount() - 1)
			setSelection(mCurrentPosition + 1);
	}

	public void showPrevious() {
		if (mCurrentPosition > 0)
			setSelection(mCurrentPosition - 1);
	}

	public void setSelection(int position) {
		int count = mAdapter.getCount();
		View old = getSelectedView();
		if (count == 0) {
			// With an empty adapter the page is removed, but mCurrentPosition keeps its old value.
			removeAllViews();
			return;
		}
		// Out-of-range positions are clamped: with 5 pages, 7 gives 4 and -1 gives 0.
		mCurrentPosition = Math.max(0, Math.min(position, count - 1));
		if (old instanceof MyCardViewNewLayout)
			((MyCardViewNewLayout) old).release(false);
		View page = mAdapter.getView(mCurrentPosition, old, this);
		// When the adapter returns the same view it stays attached; only a different view replaces
		// it.
		if (page != old) {
			removeAllViews();
			if (page != null)
				addView(page);
		}
		if (mViewSwitchListener != null && page != null)
			mViewSwitchListener.onSwitched(page, mCurrentPosition);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true once a fling is recognised, which takes the rest of the touch away from the
		// page.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps the whole touch stream coming, so the detector can see a complete
		// fling.
		return true;
	}
}
