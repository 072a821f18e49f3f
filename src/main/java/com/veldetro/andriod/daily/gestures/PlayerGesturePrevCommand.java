/*
 * Gesture command that moves the display back. execute logs a line, then calls prev on the
 * DisplayEngine given at construction, which must not be null.
 */
package com.veldetro.andriod.daily.gestures;

import android.util.Log;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.media.DisplayEngine;

/**
 *  Gesture for Navigation to Prev
 */

public class PlayerGesturePrevCommand implements GestureCommand {

	DisplayEngine mPlayerEngine;
	public PlayerGesturePrevCommand(DisplayEngine engine) {
		mPlayerEngine = engine;
	}
	@Override
	public void execute() {
		Log.v(VeldetroApplication.TAG,"DisplayGesturePrevCommand");
		this.mPlayerEngine.prev();
	}

}
