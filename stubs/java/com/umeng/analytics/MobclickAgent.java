package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: events are only logged, nothing is sent.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String event) {
		// The context argument is ignored here, while the real agent uses it to record the event.
		Log.d("MobclickAgent", event);
	}
}
