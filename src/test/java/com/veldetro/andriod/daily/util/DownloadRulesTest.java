/*
 * Checks the download rules one at a time: the names and sizes DownloadTask.download accepts, card
 * data read despite null fields, the provider's refusal of a second job for one card, a job
 * failing on a picture of the wrong size, and where FileUtils puts files with and without the SD
 * card. Tests that need the provider first build the activity. Tests that need the network start a
 * ContentServer on a temporary folder laid out as host/path.
 */
package com.veldetro.andriod.daily.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.veldetro.andriod.daily.Host;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.data.CardID;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.FileUtils;
import com.veldetro.andriod.daily.data.JsonFileControl;
import com.veldetro.andriod.daily.service.DownloadService;
import com.veldetro.andriod.daily.util.download.DownloadJob;
import com.veldetro.andriod.daily.util.download.DownloadProvider;
import com.veldetro.andriod.daily.util.download.DownloadTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aNameLeavingTheFolderIsRefusedAndAFileOfTheRightSizeIsKept() throws Exception {
		FileUtils fileUtils = new FileUtils(app, false);
		// No server listens: only the name or the local file can decide
		assertEquals(-1, DownloadTask.download("http://res.daily.example/a", "android/veldetro/", "../a.jpg", 0, fileUtils));
		assertEquals(-1, DownloadTask.download("http://res.daily.example/a", "android/veldetro/", "x\\..\\a.jpg", 0, fileUtils));
		File local = new File(folder.getRoot(), "android/veldetro/a.jpg");
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		// These overrides make the size check look in the temporary folder, where the file sits
		// under the folder and name passed to download.
		FileUtils rooted = new FileUtils(app, false) {
			@Override
			public boolean isExist(String fileName) {
				return new File(folder.getRoot(), fileName).exists();
			}

			@Override
			public long getFileLength(String fileName) {
				return new File(folder.getRoot(), fileName).length();
			}
		};
		// The expected 3 bytes match the 3 on disk, so the length comes back even though nothing
		// can be fetched.
		assertEquals(3, DownloadTask.download("http://res.daily.example/a", "android/veldetro/", "a.jpg", 3, rooted));
		// The size differs and the fetch fails: -1, so the caller retries or fails the card
		assertEquals(-1, DownloadTask.download("http://res.daily.example/a", "android/veldetro/", "a.jpg", 5, rooted));
		// A circle's audio named without a folder is looked for in the assets' root
		assertTrue(DownloadTask.judgeFileIsExist(app, "silence.mp3"));
	}

	@Test
	public void nullValuesInCardDataAreSkippedAndTheRestIsRead() {
		// Nulls appear in a card's description, a translation's id, a circle's word and an audio's
		// url_path; the second card has only id and word.
		List<CardRecord> cards = new JsonFileControl(app, false).getCardRecordListFromGson("[{\"id\":7,\"description\":null,"
				+ "\"word\":\"apple\",\"example_trans\":[{\"id\":null,\"word\":\"app\",\"mean_cn\":\"an apple\"}],"
				+ "\"quanquan\":[{\"q_id\":5,\"word\":null,\"zone_x1\":\"left\",\"zone_width\":30}],"
				+ "\"audios\":[{\"url_path\":null,\"size\":3}]},{\"id\":8,\"word\":\"river\"}]");
		assertEquals(2, cards.size());
		assertEquals("apple", cards.get(0).getWord());
		// A missing is_read is read as FALSE, not null.
		assertEquals(Boolean.FALSE, cards.get(0).getIs_read());
		assertEquals("an apple", cards.get(0).getWordmeandictionaryList().get(0).getMean_cn());
		// The circle's width is kept even though its word is null and its zone_x1 is text rather
		// than a number.
		assertEquals(30, cards.get(0).getQuanList().get(0).getZone_width());
		assertEquals("river", cards.get(1).getWord());

		HashMap<String, Object> map = new HashMap<String, Object>();
		// HashMap accepts null values, so the map reaches both readers with its nulls in place.
		map.put("sina_weibo_id", null);
		map.put("public_time", null);
		map.put("word", "apple");
		CardRecord card = new CardRecord();
		card.getDataFormMap(map, false);
		assertEquals(Boolean.FALSE, card.getIs_read());
		CardID id = new CardID();
		id.getDataFormMap(map);
		// CardID also turns the absent is_read into FALSE.
		assertEquals(Boolean.FALSE, id.getIs_read());
		assertEquals("apple", id.getWord());
	}

	@Test
	public void aRefusedFirstCardDoesNotHoldBackTheOthers() throws Exception {
		Robolectric.buildActivity(VeldetroDailyActivity.class).setup();
		DownloadProvider provider = VeldetroApplication.getInstance().getDownloadManager().getProvider();
		// Card 7 is queued before the service adds 7 and 8, so the service's 7 is refused as a
		// duplicate. The queue then holds the first 7 and the new 8, and one of them must be
		// running.
		provider.queueDownload(new DownloadJob(7, 1, ".jiong", app, 0));
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		service.addToDownloadQueue(new ArrayList<Integer>(Arrays.asList(7, 8)), 2, 0);
		assertEquals(2, provider.getQueuedDownloads().size());
		assertTrue(provider.getQueuedDownloads().stream().anyMatch(DownloadJob::isRunning));
	}

	@Test
	public void aCardWhosePictureHasAnotherSizeThanItsJsonSaysFails() throws Exception {
		File json = new File(folder.getRoot(), "api.daily.example/service/cards/7/refresh.json");
		json.getParentFile().mkdirs();
		// The JSON says image_size 99, but the picture served from res.daily.example/uploads/7.jpg
		// has 10 bytes.
		Files.write(json.toPath(), ("[{\"id\":7,\"word\":\"apple\",\"public_time\":\"20260101\",\"example\":\"An apple.\","
				+ "\"image\":\"/uploads/7.jpg\",\"image_size\":99}]").getBytes("UTF-8"));
		File picture = new File(folder.getRoot(), "res.daily.example/uploads/7.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[10]);
		Robolectric.buildActivity(VeldetroDailyActivity.class).setup();
		ContentServer server = Host.startServer(folder.getRoot());
		try {
			DownloadJob job = new DownloadJob(7, 1, ".jiong", app, 0);
			// downloadJob reports the size mismatch as the string failed.
			assertEquals("failed", new DownloadTask(job).downloadJob(job));
		} finally {
			Host.stopServer(server);
		}
	}

	@Test
	public void filesGoUnderTheSdFolderOrFlatIntoThePrivateFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils sd = new FileUtils(app, true);
		// The SD path ends with a slash, so a folder such as android/veldetro/ is appended
		// directly.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", sd.getSDPATH());
		// With the SD card the name's subfolders are kept, and the result is the 2 bytes written.
		assertEquals(2, sd.writeToSDPATHFromInput("android/veldetro/", "uploads/a.jiong", new ByteArrayInputStream(new byte[2])));
		assertTrue(new File(sd.getSDPATH() + "android/veldetro/uploads/a.jiong").exists());
		FileUtils internal = new FileUtils(app, false);
		// Without it the path is empty and files go flat into the private folder: uploads.a.jiong
		// lands directly under getFilesDir.
		assertEquals("", internal.getSDPATH());
		assertEquals(2, internal.writeToSDPATHFromInput("android/veldetro/", "uploads.a.jiong", new ByteArrayInputStream(new byte[2])));
		assertTrue(new File(app.getFilesDir(), "uploads.a.jiong").exists());
		// An empty input writes nothing and gives -1, not 0.
		assertEquals(-1, internal.writeToSDPATHFromInput("", "empty", new ByteArrayInputStream(new byte[0])));
	}

	@Test
	public void theProviderRefusesACardAlreadyQueued() {
		Robolectric.buildActivity(VeldetroDailyActivity.class).setup();
		DownloadProvider provider = VeldetroApplication.getInstance().getDownloadManager().getProvider();
		assertTrue(provider.queueDownload(new DownloadJob(7, 1, ".jiong", app, 0)));
		// A second job for card 7 is refused even though two of its arguments differ.
		assertFalse(provider.queueDownload(new DownloadJob(7, 2, ".jiong", app, 1)));
		assertTrue(provider.queueDownload(new DownloadJob(8, 2, ".jiong", app, 0)));
		assertEquals(2, provider.getQueuedDownloads().size());
	}
}
