/*
 * Drives the card screen in Robolectric to check two things: paying through the picker dialog adds
 * a sentence card to the pager, and leaving the app uploads the stored search and guess records to
 * a local ContentServer. The records are deleted only when the upload succeeds. Most steps post
 * work to the main looper, so every click is followed by idle() before anything is asserted.
 * PaymentService's paid flag is static, so the test that sets it resets it in a finally block, and
 * other tests start unpaid.
 */
package com.veldetro.andriod.daily.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.veldetro.andriod.daily.Cards;
import com.veldetro.andriod.daily.Host;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.adapter.ViewFlow;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.data.VoteWordRecord;
import com.veldetro.andriod.daily.util.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;

import contentserver.ContentServer;
import payment.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndExitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs every task queued on the main looper. Without this, toasts, dialogs and adapter changes
	 * caused by a click would not exist yet when the assertions run.
	 */
	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The picker opens from the sentence-sound button of the current page. getLatestDialog is read
	 * only after idle(), so it returns the dialog this click opened.
	 */
	private static Dialog openPicker(VeldetroDailyActivity activity) {
		activity.getCurrentPage().getHolder1().cardsentencesound.performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void onlyAPaidAnswerUnlocksTheSentenceCards() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "apple", "An apple.", "20260101"));
		ViewFlow pager = (ViewFlow) activity.findViewById(R.id.viewflow);
		Dialog picker = openPicker(activity);
		// A flag view inside the wheel shows that its rows were filled in before the confirm
		// button is tried.
		assertNotNull(((WheelView) picker.findViewById(R.id.country)).findViewById(R.id.flag));
		picker.findViewById(R.id.alipayselectok).performClick();
		idle();
		// Confirming while unpaid only shows the toast. The count stays at 21: the 20 built-in
		// cards plus card 7.
		assertEquals("Not paid", ShadowToast.getTextOfLatestToast());
		assertEquals(21, pager.getAdapter().getCount());

		// The finally block clears the static flag even if the click throws, so later tests are
		// not left paid.
		try {
			PaymentService.setPaidForTest(true);
			picker = openPicker(activity);
			((WheelView) picker.findViewById(R.id.country)).setCurrentItem(2);
			picker.findViewById(R.id.alipayselectok).performClick();
			idle();
		} finally {
			PaymentService.setPaidForTest(false);
		}
		// The paid confirm adds exactly one card: 21 becomes 22.
		assertEquals(22, pager.getAdapter().getCount());
		pager.setSelection(0);
		MyCardViewNewLayout page = activity.getCurrentPage();
		// The added sentence card sits at position 0 with card id 0. After wheel item 2 was
		// chosen, its iZpk is 3.
		assertEquals(0, page.getCardRecord().getCardId().intValue());
		assertEquals(3, page.getCardRecord().getiZpk());
		assertTrue(page.isbCanPlaySentence());
		// The unlocked sentence card shows its word and sentence, and its sentence plays from the assets
		assertEquals("kitchen", page.getHolder1().cardword.getText().toString());
		// Tapping the word loads the card's web view, and the loaded data must contain the
		// sentence text.
		page.getHolder1().cardword.performClick();
		idle();
		assertTrue(Shadows.shadowOf(page.getHolder1().cardweb).getLastLoadDataWithBaseURL().data.contains("Dinner"));
		page.getHolder1().cardsentencesound.performClick();
		// The sentence player is a private field with no getter, so reflection is the only way to
		// check that the click started playback.
		Field sentencePlayer = MyCardViewNewLayout.class.getDeclaredField("mMediaPlayer03");
		sentencePlayer.setAccessible(true);
		assertTrue(((MediaPlayer) sentencePlayer.get(page)).isPlaying());
	}

	/**
	 * Seeds one search record and one vote record for card 7, with all three guesses empty.
	 * Leaving the app then has something to upload.
	 */
	private VeldetroDailyActivity launchWithRecords() throws Exception {
		VeldetroDailyActivity activity = Cards.launch(Cards.card(7, "apple", "An apple.", "20260101"));
		DBHelper records = VeldetroApplication.getInstance().getUserRecordDBManager();
		records.addSearchRecord("apple");
		VoteWordRecord vote = new VoteWordRecord();
		vote.setCardRecordId(7);
		vote.setStrWrod("apple");
		vote.setStrGuess1("");
		vote.setStrGuess2("");
		vote.setStrGuess3("");
		records.addVoteRecord(vote);
		return activity;
	}

	/**
	 * Back with a null event opens the exit dialog, and clicking exit starts the shutdown.
	 * Finishing is not immediate, so the test polls isFinishing through Host.waitFor instead of
	 * asserting it at once.
	 */
	private static void leave(VeldetroDailyActivity activity) throws Exception {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertTrue(Host.waitFor(activity::isFinishing));
	}

	@Test
	public void leavingUploadsTheRecordsAndClearsThemOnSuccess() throws Exception {
		// The server stores each received form field as a file under the temporary folder.
		// received(name) then reads back what a given upload sent.
		ContentServer server = Host.startServer(folder.getRoot());
		try {
			VeldetroDailyActivity activity = launchWithRecords();
			leave(activity);
			String search = new String(Files.readAllBytes(server.received("wordsearch").toPath()), "UTF-8");
			assertTrue(search, search.contains("\"ZWORD\":\"apple\""));
			assertTrue(server.received("guess").exists());
			// A null query result means the ZWORDSEARCH table was emptied after the upload was
			// accepted.
			assertNull(Cards.query(VeldetroApplication.getInstance().getUserRecordDBManager(), "SELECT ZWORD FROM ZWORDSEARCH"));
		} finally {
			Host.stopServer(server);
		}
	}

	@Test
	public void recordsTheServerDidNotTakeAreKept() throws Exception {
		VeldetroDailyActivity activity = launchWithRecords();
		// Nothing listens there
		VeldetroApplication.getInstance().setStrJsonIPServer("http://127.0.0.1:9/");
		leave(activity);
		// The upload failed, so both the search row and the guess row for card 7 must still be
		// there.
		assertEquals("apple", Cards.query(VeldetroApplication.getInstance().getUserRecordDBManager(), "SELECT ZWORD FROM ZWORDSEARCH"));
		assertEquals("7", Cards.query(VeldetroApplication.getInstance().getUserRecordDBManager(), "SELECT ZCARD_ID FROM ZGUESSWORD"));
	}
}
