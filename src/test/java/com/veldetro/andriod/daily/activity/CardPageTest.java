/*
 * Each test stores one or two cards through Cards.launch, then acts on the current card page. It
 * taps views, or calls the page's WebViewClient directly with the link URL a tap would load. It
 * checks the result in the card and user-record databases, in the latest dialog, or in the drawn
 * image views. Idling the main looper after each action delivers the work the page posts.
 */
package com.veldetro.andriod.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldetro.andriod.daily.Cards;
import com.veldetro.andriod.daily.Host;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.adapter.ViewFlow;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.upload.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CardPageTest {

	@Test
	public void thePageAnswersWordTapsGuessesAndFavourites() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "apple", "She eats an apple daily.", "20260101"));
		// This entry is what the later lookup of the sentence word "daily" finds.
		Cards.dictionary(1, "daily", "'deili", "every day", "");
		VeldetroApplication app = VeldetroApplication.getInstance();
		DBHelper cardDb = app.getWordCardDatabase().getDbManager();
		MyCardViewNewLayout page = activity.getCurrentPage();
		assertEquals(7, page.getCardRecord().getCardId().intValue());

		// Tapping the card word in guess mode counts as the right guess (108)
		page.getHolder1().cardword.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Both values come back as text, so the guess's card id reads "7" and the read flag reads
		// "true".
		assertEquals("7", Cards.query(app.getUserRecordDBManager(), "SELECT ZCARD_ID FROM ZGUESSWORD"));
		assertEquals("true", Cards.query(cardDb, "SELECT ZIS_READ FROM ZWORDDATA WHERE ZCARD_ID = 7"));

		// The revealed page links each sentence word (101): its meaning shows and it can be added
		WebView web = page.getHolder1().cardweb;
		// The WebViewClient is called directly with the URL the page builds for a sentence word,
		// as a tap on that link would load it.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp://app_action?daily");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("every day"));
		// The lookup is counted in the search history as soon as the meaning shows, before
		// anything is added.
		assertEquals("1", Cards.query(app.getUserRecordDBManager(), "SELECT Z_SEARCH_COUNT FROM ZWORDSEARCH WHERE ZWORD = 'daily'"));
		// The positive button stores the word as an uncommon word of card 7.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", Cards.query(cardDb, "SELECT ZCARD_ID FROM ZUNCOMMONWORDS WHERE ZWORD = 'daily'"));

		// The favourite mark is stored (133)
		page.getHolder1().cardfavorite.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cardDb.getCardFavoriteState(7));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureAtScaleOneStaysDrawableAndOneThatCannotLoadShowsTheFailureMark() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The screen width decides how pictures are sized, and this test depends on a narrow
		// screen.
		int screen = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Below 480 px a picture is fitted to the screen less 40 px: this one is shown as decoded
		assertTrue(screen < 480);
		// A picture exactly screen - 40 wide needs no resizing. This covers the case where the
		// decoded bitmap itself is shown and must not be recycled. PNG bytes under a .jpg name are
		// fine because the decoder reads the content.
		Bitmap picture = Bitmap.createBitmap(screen - 40, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		// The file name is the image path with its slashes turned into dots, as stored pictures
		// are named.
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "uploads.cropped_images.8.jpg"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Card 7's image file is never written, so its page has to fall back to the failure mark.
		CardRecord missing = Cards.card(7, "apple", "An apple.", "20260101");
		missing.setImagePath("uploads/cropped_images/7.jpg");
		CardRecord scaleOne = Cards.card(8, "river", "A river.", "20260102");
		scaleOne.setImagePath("uploads/cropped_images/8.jpg");
		VeldetroDailyActivity activity = Cards.launch(missing, scaleOne);
		ImageView shown = activity.getCurrentPage().getHolder1().cardimage;
		// Pictures load in the background, so the test waits for a bitmap of exactly the written
		// width.
		assertTrue(Host.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == screen - 40));
		// Drawing a recycled bitmap throws, so a recycled bitmap here would break the page.
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());

		// The pager lists the newest first: the older card is the next page
		ViewFlow pager = (ViewFlow) activity.findViewById(R.id.viewflow);
		// One position on from the newest page reaches the older card 7.
		pager.setSelection(pager.getSelectedItemPosition() + 1);
		assertEquals(7, activity.getCurrentPage().getCardRecord().getCardId().intValue());
		ImageView failed = activity.getCurrentPage().getHolder1().cardimage;
		// The failure mark is recognised by the drawable resource it was created from.
		assertTrue(Host.waitFor(() -> Shadows.shadowOf(failed.getDrawable()).getCreatedFromResId() == R.drawable.stat_neutral));
	}

	@Test
	public void aWordTheDictionaryLacksShowsThatItHasNoEntry() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "apple", "An apple.", "20260101"));
		// Tapping the word first reveals the page, which turns its sentence words into links.
		activity.getCurrentPage().getHolder1().cardword.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		WebView web = activity.getCurrentPage().getHolder1().cardweb;
		// "zzz" has no dictionary entry, so the dialog shows the fixed no-entry message.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp://app_action?zzz");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No entry in the dictionary",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aCommentLinkOpensInTheAgreementPage() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "apple", "An apple.", "20260101"));
		MyCardViewNewLayout page = activity.getCurrentPage();
		// The link is set on the page directly, without a server reply.
		page.setCommentLink("http://api.daily.example/comments/7");
		page.getHolder1().commentLinearLayout.performClick();
		// Robolectric only records the started activity, so AgreementActivity is built from the
		// recorded intent to see what it loads.
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
		// AgreementActivity's WebView is the only child of the content frame.
		WebView web = (WebView) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://api.daily.example/comments/7", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aGuessMatchesByPrototypeOrElseByPrefix() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "run", "He ran.", "20260101"));
		Cards.dictionary(1, "ran", "r", "past of run", "run");
		Cards.dictionary(2, "rung", "r", "past participle of ring", "ring");
		// judgeSimilar is private, so it is reached through reflection.
		Method judgeSimilar = MyCardViewNewLayout.class.getDeclaredMethod("judgeSimilar", String.class, String.class);
		judgeSimilar.setAccessible(true);
		MyCardViewNewLayout page = activity.getCurrentPage();
		// "Ran" matches because its entry gives run as its prototype; the capital letter does not
		// stop the match.
		assertTrue((Boolean) judgeSimilar.invoke(page, "run", "Ran"));
		// "running" has no entry and matches because it begins with "run".
		assertTrue((Boolean) judgeSimilar.invoke(page, "run", "running"));
		// "rung" begins with "run" but is refused: its entry names ring as the prototype, so the
		// prefix rule is not used.
		assertFalse((Boolean) judgeSimilar.invoke(page, "run", "rung"));
		// "walk" has no entry and does not begin with "run", so neither rule matches.
		assertFalse((Boolean) judgeSimilar.invoke(page, "run", "walk"));
	}

	@Test
	public void theSentenceLinksEachWordWithoutItsPunctuation() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "hello", "Hello,world! ...", "20260101"));
		MyCardViewNewLayout page = activity.getCurrentPage();
		// true asks for the linked form. Each word keeps its punctuation as link text but not in
		// the link target, e.g. "Hello," links to app_action?Hello.
		String html = page.getWebStr(page.getCardRecord(), true);
		assertTrue(html.contains("href=\"myapp://app_action?Hello\" style=\"color:#693C3A;\" class=\"abc\">Hello,</a>"));
		assertTrue(html.contains("href=\"myapp://app_action?world\" style=\"color:#693C3A;\" class=\"abc\">world!</a>"));
		// A token made only of punctuation gets no link.
		assertFalse(html.contains(">...</a>"));
		// The card's meaning is part of the same HTML.
		assertTrue(html.contains("meaning of hello"));
	}
}
