package com.veldetro.andriod.daily.adapter;

/**
 * Classes implementing this interface could be used as a indicator for
 * {@link ViewFlow}.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Links this indicator to the ViewFlow whose switches it follows.
	 */
	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);
}
