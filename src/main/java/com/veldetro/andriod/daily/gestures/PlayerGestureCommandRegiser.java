/*
 * Maps gesture names to commands that all drive the same DisplayEngine; GesturesHandler looks them
 * up by the name of the best prediction.
 */
package com.veldetro.andriod.daily.gestures;

import com.veldetro.andriod.daily.media.DisplayEngine;

import java.util.HashMap;

/**
 * Names each gesture of the library in res/raw/gestures after the command it runs.
 */
public class PlayerGestureCommandRegiser {

	private HashMap<String, GestureCommand> mCommands = new HashMap<String, GestureCommand>();

	public PlayerGestureCommandRegiser(DisplayEngine engine) {
		mCommands.put("next", new PlayerGestureNextCommand(engine));
		mCommands.put("prev", new PlayerGesturePrevCommand(engine));
		mCommands.put("uncommon", new PlayerGesturePlayCommand(engine));
		mCommands.put("navigator", new PlayerGestureStopCommand(engine));
	}

	public GestureCommand getCommand(String name) {
		// Gives null for a name not registered here, which the caller then ignores.
		return mCommands.get(name);
	}
}
