package com.veldetro.andriod.daily.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.veldetro.andriod.daily.Host;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.data.FileUtils;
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
		assertEquals(3, DownloadTask.download("http://res.daily.example/a", "android/veldetro/", "a.jpg", 3, rooted));
		assertEquals(0, DownloadTask.download("http://res.daily.example/a", "android/veldetro/", "a.jpg", 5, rooted));
	}

	@Test
	public void aCardWhosePictureHasAnotherSizeThanItsJsonSaysFails() throws Exception {
		File json = new File(folder.getRoot(), "api.daily.example/service/cards/7/refresh.json");
		json.getParentFile().mkdirs();
		Files.write(json.toPath(), ("[{\"id\":7,\"word\":\"apple\",\"public_time\":\"20260101\",\"example\":\"An apple.\","
				+ "\"image\":\"/uploads/7.jpg\",\"image_size\":99}]").getBytes("UTF-8"));
		File picture = new File(folder.getRoot(), "res.daily.example/uploads/7.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[10]);
		Robolectric.buildActivity(VeldetroDailyActivity.class).setup();
		ContentServer server = Host.startServer(folder.getRoot());
		try {
			DownloadJob job = new DownloadJob(7, 1, ".jiong", app, 0);
			assertEquals("failed", new DownloadTask(job).downloadJob(job));
		} finally {
			Host.stopServer(server);
		}
	}

	@Test
	public void filesGoUnderTheSdFolderOrFlatIntoThePrivateFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils sd = new FileUtils(app, true);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", sd.getSDPATH());
		assertEquals(2, sd.writeToSDPATHFromInput("android/veldetro/", "uploads/a.jiong", new ByteArrayInputStream(new byte[2])));
		assertTrue(new File(sd.getSDPATH() + "android/veldetro/uploads/a.jiong").exists());
		FileUtils internal = new FileUtils(app, false);
		assertEquals("", internal.getSDPATH());
		assertEquals(2, internal.writeToSDPATHFromInput("android/veldetro/", "uploads.a.jiong", new ByteArrayInputStream(new byte[2])));
		assertTrue(new File(app.getFilesDir(), "uploads.a.jiong").exists());
		assertEquals(-1, internal.writeToSDPATHFromInput("", "empty", new ByteArrayInputStream(new byte[0])));
	}

	@Test
	public void theProviderRefusesACardAlreadyQueued() {
		Robolectric.buildActivity(VeldetroDailyActivity.class).setup();
		DownloadProvider provider = VeldetroApplication.getInstance().getDownloadManager().getProvider();
		assertTrue(provider.queueDownload(new DownloadJob(7, 1, ".jiong", app, 0)));
		assertFalse(provider.queueDownload(new DownloadJob(7, 2, ".jiong", app, 1)));
		assertTrue(provider.queueDownload(new DownloadJob(8, 2, ".jiong", app, 0)));
		assertEquals(2, provider.getQueuedDownloads().size());
	}
}
