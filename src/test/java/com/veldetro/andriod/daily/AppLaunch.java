/*
 * Drives a full start against a local ContentServer serving stubs/content. It waits for the
 * new-card count to show, runs the started services except MessageService, and taps download-all.
 * It confirms the dialog if it has an exit button, runs the services again, and waits for the
 * count to reach "0". The visible texts are printed before and after, and the final window is
 * rendered to a PNG. The server is stopped in finally, so the proxy port is reset even when a step
 * throws.
 */
package com.veldetro.andriod.daily;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

/**
 * Starts the app the way a user does (README): the content server stand-in serves stubs/content,
 * the launcher starts, the user taps "Get" and the downloaded cards show. Prints what the screen
 * shows and writes target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AppLaunch {

	@Test
	public void start() throws Exception {
		ContentServer server = Host.startServer(new File("stubs/content"));
		try {
			VeldetroDailyActivity activity = Robolectric.buildActivity(VeldetroDailyActivity.class).setup().get();
			TextView newCards = (TextView) activity.findViewById(R.id.textnumbermain);
			// The count text is filled in asynchronously; waiting here keeps the first print from
			// showing an empty screen.
			Host.waitFor(() -> newCards.getText().length() > 0);
			// The start intent for MessageService is taken off the queue without being run.
			Host.runStartedServices(MessageService.class);
			print("first screen", activity.getWindow().getDecorView());

			activity.findViewById(R.id.popupwindow_btnDownloadAllCard).performClick();
			Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			// The dialog may not have appeared within the wait, so both the dialog and its button
			// are checked for null before the click.
			View confirm = ShadowDialog.getLatestDialog() == null ? null
					: ShadowDialog.getLatestDialog().findViewById(R.id.exit);
			if (confirm != null)
				confirm.performClick();
			Host.runStartedServices();
			// waitFor returns false on timeout instead of throwing, so the test goes on and prints
			// whatever shows.
			Host.waitFor(() -> newCards.getText().toString().equals("0"));
			print("after the download", activity.getWindow().getDecorView());

			View root = activity.getWindow().getDecorView().getRootView();
			// Drawing the root view into a real bitmap relies on the native graphics mode set on
			// the class.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("written: target/first-screen.png");
		} finally {
			Host.stopServer(server);
		}
	}

	private static void print(String title, View view) {
		System.out.println("== " + title + " ==");
		printTexts(view);
	}

	private static void printTexts(View view) {
		// A hidden view hides its whole subtree. Only text views with text print, e.g. "TextView:
		// 0".
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
