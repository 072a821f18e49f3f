/*
 * Gesture command bound to a DisplayEngine. execute logs a line, then calls navigator on that
 * engine; despite the class name, no stop action is made.
 */
package com.veldetro.andriod.daily.gestures;

import android.util.Log;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.media.DisplayEngine;

/**
 *  Gesture for opening the navigator
 */

public class PlayerGestureStopCommand implements GestureCommand {

	DisplayEngine mPlayerEngine;
	public PlayerGestureStopCommand(DisplayEngine engine) {
		mPlayerEngine = engine;
	}
	@Override
	public void execute() {
		Log.v(VeldetroApplication.TAG,"DisplayGestureStopCommand");
		this.mPlayerEngine.navigator();
	}

}
