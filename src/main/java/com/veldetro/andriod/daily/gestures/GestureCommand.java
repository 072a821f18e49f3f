package com.veldetro.andriod.daily.gestures;

/**
 * Gesture Command Interface
 */

public interface GestureCommand {
	/**
	 * Each implementation forwards one gesture to a single DisplayEngine call.
	 */
	public void execute();

}
