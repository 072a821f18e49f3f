/*
 * Loads the gesture library once in the constructor. For each drawn gesture it takes the best
 * prediction and asks the register for the command of that name.
 */
package com.veldetro.andriod.daily.gestures;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import com.veldetro.andriod.daily.R;

import java.util.ArrayList;

/**
 * Recognises a gesture drawn on the overlay against the library in res/raw/gestures and runs the
 * command registered under its name.
 */
public class GesturesHandler implements GestureOverlayView.OnGesturePerformedListener {

	// Predictions scoring below this are taken as no gesture at all
	private static final double MIN_SCORE = 5.0;

	private GestureLibrary mLibrary;
	private PlayerGestureCommandRegiser mRegister;

	public GesturesHandler(Context context, PlayerGestureCommandRegiser register) {
		mRegister = register;
		mLibrary = GestureLibraries.fromRawResource(context, R.raw.gestures);
		// The library must be loaded before recognize can match anything.
		mLibrary.load();
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		ArrayList<Prediction> predictions = mLibrary.recognize(gesture);
		// Predictions come sorted by score, best first, so only the top one needs checking.
		if (predictions.isEmpty() || predictions.get(0).score < MIN_SCORE)
			return;
		GestureCommand command = mRegister.getCommand(predictions.get(0).name);
		// A name with no registered command is ignored.
		if (command != null)
			command.execute();
	}
}
