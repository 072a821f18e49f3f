/*
 * Gesture command bound to a DisplayEngine. execute logs a line, then calls uncomonword on that
 * engine; despite the class name, nothing here starts playback.
 */
package com.veldetro.andriod.daily.gestures;

import android.util.Log;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.media.DisplayEngine;

/**
 *  Gesture for the uncommon word view
 */

public class PlayerGesturePlayCommand implements GestureCommand {

	DisplayEngine mPlayerEngine;
	public PlayerGesturePlayCommand(DisplayEngine engine) {
		mPlayerEngine = engine;
	}
	@Override
	public void execute() {
		Log.v(VeldetroApplication.TAG,"PlayerGesturePlayCommand");
		mPlayerEngine.uncomonword();
	}

}
