/*
 * Adds nothing to ScrollView; only the two-argument constructor exists, which is the one layout
 * inflation calls.
 */
package com.veldetro.andriod.daily.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of a card page (layout list_card_view).
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
