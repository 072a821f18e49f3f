/*
 * Exercises the navigator grid with its delete, search and favourite modes, the uncommon-word list
 * and the gesture handler. Each test adds cards through Cards.launch next to the app's built-in
 * cards. Grid cells are built by calling the adapter's getView directly, so checks do not depend
 * on the grid having been laid out. Pictures are written as PNG data into the files directory
 * under the dotted names the app looks for, and their background loading is waited for with
 * Host.waitFor.
 */
package com.veldetro.andriod.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetro.andriod.daily.Cards;
import com.veldetro.andriod.daily.Host;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

	private VeldetroDailyActivity launchThreeCards() throws Exception {
		// Card 3 has the latest date, so the launcher opens on it, as the gesture test checks.
		return Cards.launch(Cards.card(1, "apple", "An apple.", "20260101"), Cards.card(2, "river", "A river.", "20260102"),
				Cards.card(3, "cloud", "A cloud.", "20260103"));
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static View cell(VeldetroDailyActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.navigatorgridlview);
		// A fresh cell on each call, built by the adapter rather than taken from the laid-out
		// grid.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theGridListsTheCardsNewestFirstAndATapOpensOne() throws Exception {
		CardRecord apple = Cards.card(1, "apple", "An apple.", "20260101");
		apple.setThumbnailImagePath("uploads/original_thumbnails/1.jpg");
		Bitmap thumbnail = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"uploads.original_thumbnails.1.jpg"))) {
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		VeldetroDailyActivity activity = Cards.launch(apple, Cards.card(2, "river", "A river.", "20260102"),
				Cards.card(3, "cloud", "A cloud.", "20260103"));
		activity.findViewById(R.id.popupwindow_btnAllCard).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.navigatorlayout).getVisibility());
		// 23 cells: the three added cards plus 20 built-in ones.
		assertEquals(23, ((GridView) activity.findViewById(R.id.navigatorgridlview)).getAdapter().getCount());
		// Newest first, so apple, the oldest of the three added cards, is at position 2, ahead of
		// the built-in cards.
		View last = cell(activity, 2);
		assertEquals("apple", ((TextView) last.findViewById(R.id.text)).getText().toString());
		// Once the loader has run, the cell shows the stored thumbnail instead of the placeholder
		ImageView icon = (ImageView) last.findViewById(R.id.icon);
		// The red pixel tells the stored thumbnail apart from the placeholder.
		assertTrue(Host.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable())
				.getBitmap().getPixel(1, 1) == Color.RED));
		// Tapping the icon closes the navigator and turns the pager to that card.
		last.findViewById(R.id.icon).performClick();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.navigatorlayout).getVisibility());
		assertEquals(1, activity.getCurrentPage().getCardRecord().getCardId().intValue());
	}

	private static void storeThumbnail(int cardId, int width, int height) throws Exception {
		Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"uploads.original_thumbnails." + cardId + ".jpg"))) {
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static boolean showsDrawable(ImageView view, int width) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width
				&& !((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thumbnailsThatNeedNoScalingStayDrawable() throws Exception {
		// Between 320 and 479 px the grid fits thumbnails to a third of the screen less 25 px, and
		// the uncommon words to 70 px; thumbnails of just these widths are shown as decoded
		int screen = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		// The widths used below hold only in this range, because the grid picks its sizes by
		// screen width.
		assertTrue(screen >= 320 && screen < 480);
		CardRecord apple = Cards.card(1, "apple", "An apple.", "20260101");
		apple.setThumbnailImagePath("uploads/original_thumbnails/1.jpg");
		// Exactly screen / 3 - 25 wide, e.g. 81 px on a 320 px screen, so no scaled copy is made
		// and the decoded bitmap itself is shown.
		storeThumbnail(1, screen / 3 - 25, 80);
		CardRecord river = Cards.card(2, "river", "A river.", "20260102");
		river.setThumbnailImagePath("uploads/original_thumbnails/2.jpg");
		// 70 px matches the uncommon-word picture size, so this one is also shown as decoded.
		storeThumbnail(2, 70, 80);
		VeldetroDailyActivity activity = Cards.launch(apple, river);
		activity.findViewById(R.id.popupwindow_btnAllCard).performClick();
		// Position 1 is apple, behind the newer river.
		ImageView icon = (ImageView) cell(activity, 1).findViewById(R.id.icon);
		assertTrue(Host.waitFor(() -> showsDrawable(icon, screen / 3 - 25)));

		// Making river an uncommon word of card 2 puts card 2's thumbnail into the uncommon-word
		// list.
		VeldetroApplication.getInstance().getWordCardDatabase().getDbManager().addUncommonWord("river", 2, null, null, 100);
		activity.findViewById(R.id.uncommonworddaybottom).performClick();
		ListView list = (ListView) activity.findViewById(R.id.uncommonworddaygridlview);
		ArrayList<View> words = new ArrayList<View>();
		list.getAdapter().getView(0, null, list).findViewsWithText(words, "river", View.FIND_VIEWS_WITH_TEXT);
		// The card picture is reached from the word's view: two parents up, then the first child
		// and its first child.
		ImageView card = (ImageView) ((ViewGroup) ((ViewGroup) words.get(0).getParent().getParent()).getChildAt(0)).getChildAt(0);
		assertTrue(Host.waitFor(() -> showsDrawable(card, 70)));
	}

	@Test
	public void deleteModeRemovesACardFromGridAndPager() throws Exception {
		VeldetroDailyActivity activity = launchThreeCards();
		DBHelper cardDb = VeldetroApplication.getInstance().getWordCardDatabase().getDbManager();
		activity.findViewById(R.id.popupwindow_btnDeleteCard).performClick();
		// A built-in card offers no delete mark, a downloaded one does
		assertEquals(View.GONE, cell(activity, 22).findViewById(R.id.relativelayoutdelete).getVisibility());
		View newest = cell(activity, 0);
		assertEquals(View.VISIBLE, newest.findViewById(R.id.relativelayoutdelete).getVisibility());
		// Deleting the newest card, 3, sets its delete flag in the database instead of removing
		// the row.
		newest.findViewById(R.id.relativelayoutdelete).performClick();
		idle();
		assertEquals("true", Cards.query(cardDb, "SELECT ZIS_DELETE FROM ZWORDDATA WHERE ZCARD_ID = 3"));
		assertEquals(22, ((GridView) activity.findViewById(R.id.navigatorgridlview)).getAdapter().getCount());
		// After Back, the application's card list also holds 22 cards, one fewer than the 23 it
		// started with.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(22, VeldetroApplication.getInstance().getCardRecordList().size());
	}

	@Test
	public void searchNarrowsTheGridAndFavouritesShowTheirMarks() throws Exception {
		VeldetroDailyActivity activity = launchThreeCards();
		activity.findViewById(R.id.popupwindow_btnAllCard).performClick();
		((EditText) activity.findViewById(R.id.actvWord)).setText("ive");
		assertEquals(1, ((GridView) activity.findViewById(R.id.navigatorgridlview)).getAdapter().getCount());
		assertEquals("river", ((TextView) cell(activity, 0).findViewById(R.id.text)).getText().toString());

		// The favourite mark set here is on the current page, card 3, and the favourite view then
		// lists just that card with its mark shown.
		activity.getCurrentPage().getHolder1().cardfavorite.performClick();
		idle();
		activity.findViewById(R.id.popupwindow_btnFavoriteCard).performClick();
		assertEquals(1, ((GridView) activity.findViewById(R.id.navigatorgridlview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, cell(activity, 0).findViewById(R.id.relativelayoutfavorite).getVisibility());
	}

	@Test
	public void theUncommonWordsShowUnderTheirDayAndOpenTheirCard() throws Exception {
		VeldetroDailyActivity activity = launchThreeCards();
		// This meaning is what the tap on the word later shows.
		Cards.dictionary(1, "river", "'riva", "a large stream", "");
		VeldetroApplication.getInstance().getWordCardDatabase().getDbManager().addUncommonWord("river", 2, null, null, 100);
		activity.findViewById(R.id.uncommonworddaybottom).performClick();
		ListView list = (ListView) activity.findViewById(R.id.uncommonworddaygridlview);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The single uncommon word gives one day row.
		assertEquals(1, list.getAdapter().getCount());
		View day = list.getAdapter().getView(0, null, list);
		ArrayList<View> words = new ArrayList<View>();
		day.findViewsWithText(words, "river", View.FIND_VIEWS_WITH_TEXT);
		// Tapping the word shows its dictionary meaning in a dialog.
		words.get(0).performClick();
		idle();
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("a large stream"));
		View card = ((ViewGroup) ((ViewGroup) words.get(0).getParent().getParent()).getChildAt(0)).getChildAt(0);
		// Tapping the row's card picture hides the list and turns the pager to card 2.
		card.performClick();
		idle();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(2, activity.getCurrentPage().getCardRecord().getCardId().intValue());
	}

	private static Gesture gesture(float... xy) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new GesturePoint(xy[i], xy[i + 1], i * 50L));
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	@Test
	public void aRecognisedGestureDrivesThePagerAndAnUnknownOneDoesNothing() throws Exception {
		VeldetroDailyActivity activity = launchThreeCards();
		assertEquals(3, activity.getCurrentPage().getCardRecord().getCardId().intValue());
		VeldetroApplication app = VeldetroApplication.getInstance();
		// A '>'-shaped stroke, down-right and then down-left, turns the pager from card 3 back to
		// card 2.
		app.getPlayerGestureHandler().onGesturePerformed(null, gesture(0, 0, 25, 27, 52, 50, 26, 76, 2, 100));
		assertEquals(2, activity.getCurrentPage().getCardRecord().getCardId().intValue());
		// A straight horizontal line matches no gesture, so the page stays on card 2.
		app.getPlayerGestureHandler().onGesturePerformed(null, gesture(0, 0, 100, 0));
		assertEquals(2, activity.getCurrentPage().getCardRecord().getCardId().intValue());
		// A square traced around its four sides opens the navigator.
		app.getPlayerGestureHandler().onGesturePerformed(null, gesture(0, 98, 1, 50, 0, 0, 50, 2, 100, 0, 99, 50, 100, 100, 50, 99, 0, 100));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.navigatorlayout).getVisibility());
	}
}
