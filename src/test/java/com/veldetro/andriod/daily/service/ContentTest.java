/*
 * Runs the app against a local ContentServer that serves folders laid out as host/path. The tests
 * cover a full card download followed by sentence audio, the notice fetched for one device, the
 * lifetime of MessageService's polling thread, and UpgradeService's renaming and audio fetch on
 * the SD card. The work runs on other threads, so results are polled with Host.waitFor. Every test
 * stops the server in finally, so a failed assertion still frees it.
 */
package com.veldetro.andriod.daily.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.andriod.daily.Cards;
import com.veldetro.andriod.daily.Host;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.activity.MyCardViewNewLayout;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.adapter.ViewFlow;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.data.FileUtils;
import com.veldetro.andriod.daily.data.QuanData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Set;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/**
	 * A new folder for each test, so the host/path files laid out for one test are gone by the
	 * next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void downloadsStoreTheCardsWithTheirFilesAndThenTheirSentenceAudio() throws Exception {
		ContentServer server = Host.startServer(new File("stubs/content"));
		try {
			// setup takes the activity through create, start and resume; textnumbermain then shows
			// the count of new cards the server offers, here 3.
			VeldetroDailyActivity activity = Robolectric.buildActivity(VeldetroDailyActivity.class).setup().get();
			TextView newCards = (TextView) activity.findViewById(R.id.textnumbermain);
			assertTrue(Host.waitFor(() -> newCards.getText().toString().equals("3")));

			// On a mobile network the user confirms first (122)
			activity.findViewById(R.id.popupwindow_btnDownloadAllCard).performClick();
			// The dialog's button with id exit is the one clicked to confirm the download.
			ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
			Host.runStartedServices();
			VeldetroApplication app = VeldetroApplication.getInstance();
			// The download counts as done when all 22 cards are listed, the download service
			// exists and the provider's queue has emptied.
			assertTrue(Host.waitFor(() -> app.getCardRecordList().size() == 22
					&& Host.service(DownloadService.class).getApplication() != null
					&& app.getDownloadManager().getProvider().getQueuedDownloads().isEmpty()));
			File files = RuntimeEnvironment.getApplication().getFilesDir();
			// These files are stored flat in the private folder, with dots for slashes; a length
			// above zero shows content was written, not only a file made.
			for (String name : new String[] { "uploads.cropped_images.101.jpg", "uploads.original_thumbnails.102.jpg",
					"uploads.voices.apple.jiong", "uploads.voices.M.morning.jiong" })
				assertTrue(name, new File(files, name).length() > 0);
			DBHelper cardDb = app.getWordCardDatabase().getDbManager();
			assertEquals("river", Cards.query(cardDb, "SELECT ZWORD FROM ZWORDDATA WHERE ZCARD_ID = 102"));
			// A circle's word goes to the dictionary database, which is separate from the card
			// database holding the card's own word.
			assertEquals("sea", Cards.query(app.getDictionaryDBManager(), "SELECT ZWORD FROM ZCARDQUANQUAN WHERE ZCARD_ID = 102"));
			assertEquals("n. the salt water of the earth",
					Cards.query(app.getDictionaryDBManager(), "SELECT ZMEAN_CN FROM ZWORDDICTIONARY WHERE ZWORD = 'sea'"));
			// The server has no JSON for card 103: it leaves the catalogue
			assertNull(Cards.query(cardDb, "SELECT ZCARD_ID FROM ZWORDID WHERE ZCARD_ID = 103"));
			// After the download no new cards are left to count, and the page adapter holds the
			// same 22 cards.
			assertEquals("0", newCards.getText().toString());
			assertEquals(22, ((ViewFlow) activity.findViewById(R.id.viewflow)).getAdapter().getCount());

			// The new card's circle shows its word when tapped
			MyCardViewNewLayout page = activity.getCurrentPage();
			assertTrue(Host.waitFor(() -> circle(page) != null));
			circle(page).performClick();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// Tapping puts the word on the circle and opens a dialog with its meaning.
			assertEquals("morning", ((TextView) circle(page)).getText().toString());
			assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.contains("the early part of the day"));

			// Type 1 fetches the sentence audio the cards lack
			activity.findViewById(R.id.popupwindow_btnDownloadSentence).performClick();
			Host.runStartedServices();
			// The database keeps the path with slashes, and the file checked next is its flat name
			// with dots.
			assertTrue(Host.waitFor(() -> "uploads/sentences/101.jiong".equals(
					Cards.query(cardDb, "SELECT ZEXAMPLE_AUDIO FROM ZWORDDATA WHERE ZCARD_ID = 101"))));
			assertTrue(new File(files, "uploads.sentences.101.jiong").length() > 0);
			// Indices 20 and 21 are the last two of the 22 cards; each must point to a file named
			// after its own id.
			for (CardRecord card : app.getCardRecordList().subList(20, 22))
				assertEquals("uploads/sentences/" + card.getCardId() + ".jiong", card.getExampleAudioPath());
		} finally {
			Host.stopServer(server);
		}
	}

	/**
	 * Returns the first child of the card's relativeLayout1 tagged with a QuanData, or null, which
	 * lets waitFor keep polling.
	 */
	private static View circle(MyCardViewNewLayout page) {
		ViewGroup layout = page.getHolder1().relativeLayout1;
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i).getTag() instanceof QuanData)
				return layout.getChildAt(i);
		return null;
	}

	@Test
	public void theNoticeForThisDeviceIsFetched() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The ANDROID_ID picks the file: device1 is fetched from
		// notice-server.example/service/notifications/android_notice/device1.json.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		File notice = new File(folder.getRoot(), "notice-server.example/service/notifications/android_notice/device1.json");
		notice.getParentFile().mkdirs();
		Files.write(notice.toPath(), "New cards every day".getBytes("UTF-8"));
		ContentServer server = Host.startServer(folder.getRoot());
		try {
			// Creating the service is enough for the notice to be fetched; no start command is
			// sent.
			MessageService service = Robolectric.buildService(MessageService.class).create().get();
			assertEquals("New cards every day", service.getServerMessage());
		} finally {
			Host.stopServer(server);
		}
	}

	@Test
	public void theNoticesArePolledFromOneThreadThatEndsWithTheService() throws Exception {
		// Threads of this class left by earlier tests are taken out, so only the one this service
		// starts is counted.
		Set<Thread> earlier = Host.threads(MessageService.MessageThread.class);
		ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class).create();
		// Two start commands must still give only one thread.
		controller.startCommand(0, 1).startCommand(0, 2);
		Set<Thread> started = Host.threads(MessageService.MessageThread.class);
		started.removeAll(earlier);
		assertEquals(1, started.size());
		Thread poller = started.iterator().next();
		controller.destroy();
		// Destroying the service must end the thread within the 5 second join.
		poller.join(5000);
		assertFalse(poller.isAlive());
	}

	@Test
	public void theUpgradeRenamesFilesOnTheCardAndFetchesWordAudio() throws Exception {
		// With the state mounted, a FileUtils built with true works under the external storage
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		File sd = new File(new FileUtils(app, true).getSDPATH() + "android/veldetro/");
		new File(sd, "uploads/voices").mkdirs();
		new File(sd, "uploads/cropped_images").mkdirs();
		// These two files check the renames: old.mp3 becomes old.jiong and old.jpg becomes
		// old.pic.
		new File(sd, "uploads/voices/old.mp3").createNewFile();
		new File(sd, "uploads/cropped_images/old.jpg").createNewFile();
		try (InputStream in = app.getResources().openRawResource(R.raw.jiongcarddaily)) {
			Files.copy(in, new File(sd, "jiongcarddaily.db").toPath());
		}
		DBHelper cardDb = new DBHelper(app, new File(sd, "jiongcarddaily.db").getPath());
		cardDb.getDb().execSQL("INSERT INTO ZWORDDATA (ZCARD_ID, ZWORD, ZWORD_AUDIO) VALUES (9, 'ice cream', 'uploads/voices/ice cream.jiong')");
		// An older row still names the server's file; only its extension changes locally
		cardDb.getDb().execSQL("INSERT INTO ZWORDDATA (ZCARD_ID, ZWORD, ZWORD_AUDIO) VALUES (10, 'hot dog', 'uploads/lamp3s/hot dog.mp3')");
		cardDb.close();
		// The server holds ice cream as .mp3 while the row names .jiong, so the fetched file is
		// saved under the new extension.
		File audio = new File(folder.getRoot(), "audio-cdn.example/uploads/voices/ice cream.mp3");
		audio.getParentFile().mkdirs();
		Files.write(audio.toPath(), new byte[] { 1, 2, 3 });
		File older = new File(folder.getRoot(), "audio-cdn.example/uploads/lamp3s/hot dog.mp3");
		older.getParentFile().mkdirs();
		Files.write(older.toPath(), new byte[] { 1, 2 });
		ContentServer server = Host.startServer(folder.getRoot());
		try {
			UpgradeService service = Robolectric.buildService(UpgradeService.class).create().startCommand(0, 1).get();
			// A length of 3 is the three bytes written above, so the file was fetched, not only
			// renamed.
			assertTrue(Host.waitFor(() -> new File(sd, "uploads/voices/ice cream.jiong").length() == 3));
			assertTrue(new File(sd, "uploads/voices/old.jiong").exists());
			assertTrue(new File(sd, "uploads/cropped_images/old.pic").exists());
			// Waiting until the service stops itself means its work is done before the older row's
			// file is checked: 2 bytes, saved as .jiong.
			assertTrue(Host.waitFor(() -> Shadows.shadowOf(service).isStoppedBySelf()));
			assertEquals(2, new File(sd, "uploads/lamp3s/hot dog.jiong").length());
		} finally {
			Host.stopServer(server);
		}
	}
}
