package com.veldetro.andriod.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldetro.andriod.daily.Cards;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.upload.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CardPageTest {

	@Test
	public void thePageAnswersWordTapsGuessesAndFavourites() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "apple", "She eats an apple daily.", "20260101"));
		Cards.dictionary(1, "daily", "'deili", "every day", "");
		VeldetroApplication app = VeldetroApplication.getInstance();
		DBHelper cardDb = app.getWordCardDatabase().getDbManager();
		MyCardViewNewLayout page = activity.getCurrentPage();
		assertEquals(7, page.getCardRecord().getCardId().intValue());

		// Tapping the card word in guess mode counts as the right guess (108)
		page.getHolder1().cardword.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", Cards.query(app.getUserRecordDBManager(), "SELECT ZCARD_ID FROM ZGUESSWORD"));
		assertEquals("true", Cards.query(cardDb, "SELECT ZIS_READ FROM ZWORDDATA WHERE ZCARD_ID = 7"));

		// The revealed page links each sentence word (101): its meaning shows and it can be added
		WebView web = page.getHolder1().cardweb;
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp://app_action?daily");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("every day"));
		assertEquals("1", Cards.query(app.getUserRecordDBManager(), "SELECT Z_SEARCH_COUNT FROM ZWORDSEARCH WHERE ZWORD = 'daily'"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", Cards.query(cardDb, "SELECT ZCARD_ID FROM ZUNCOMMONWORDS WHERE ZWORD = 'daily'"));

		// The favourite mark is stored (133)
		page.getHolder1().cardfavorite.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cardDb.getCardFavoriteState(7));
	}

	@Test
	public void aWordTheDictionaryLacksShowsThatItHasNoEntry() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "apple", "An apple.", "20260101"));
		activity.getCurrentPage().getHolder1().cardword.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		WebView web = activity.getCurrentPage().getHolder1().cardweb;
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp://app_action?zzz");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No entry in the dictionary",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aCommentLinkOpensInTheAgreementPage() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "apple", "An apple.", "20260101"));
		MyCardViewNewLayout page = activity.getCurrentPage();
		page.setCommentLink("http://api.daily.example/comments/7");
		page.getHolder1().commentLinearLayout.performClick();
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://api.daily.example/comments/7", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aGuessMatchesByPrototypeOrElseByPrefix() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "run", "He ran.", "20260101"));
		Cards.dictionary(1, "ran", "r", "past of run", "run");
		Cards.dictionary(2, "rung", "r", "past participle of ring", "ring");
		Method judgeSimilar = MyCardViewNewLayout.class.getDeclaredMethod("judgeSimilar", String.class, String.class);
		judgeSimilar.setAccessible(true);
		MyCardViewNewLayout page = activity.getCurrentPage();
		assertTrue((Boolean) judgeSimilar.invoke(page, "run", "Ran"));
		assertTrue((Boolean) judgeSimilar.invoke(page, "run", "running"));
		assertFalse((Boolean) judgeSimilar.invoke(page, "run", "rung"));
		assertFalse((Boolean) judgeSimilar.invoke(page, "run", "walk"));
	}

	@Test
	public void theSentenceLinksEachWordWithoutItsPunctuation() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "hello", "Hello,world! ...", "20260101"));
		MyCardViewNewLayout page = activity.getCurrentPage();
		String html = page.getWebStr(page.getCardRecord(), true);
		assertTrue(html.contains("href=\"myapp://app_action?Hello\" style=\"color:#693C3A;\" class=\"abc\">Hello,</a>"));
		assertTrue(html.contains("href=\"myapp://app_action?world\" style=\"color:#693C3A;\" class=\"abc\">world!</a>"));
		assertFalse(html.contains(">...</a>"));
		assertTrue(html.contains("meaning of hello"));
	}
}
