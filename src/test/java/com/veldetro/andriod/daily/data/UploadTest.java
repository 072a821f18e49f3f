/*
 * Tests HttpUploader against a local ContentServer, which saves each received form field as a
 * file. uploadFile zips the named file from the given directory and sends it as "file", with the
 * author in its own field. uploadJson sends the JSON body as "uploadpicture". uploadPostParam
 * posts name-value pairs and returns the server's reply. A file whose server cannot be reached
 * must be reported as not sent.
 */
package com.veldetro.andriod.daily.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.veldetro.andriod.daily.Host;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aFileArrivesZippedUnderItsFieldAndFormPostsArriveByName() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File content = folder.newFolder("content");
		ContentServer server = Host.startServer(content);
		try {
			// The directory is handed to HttpUploader with a trailing slash, and the file name is
			// passed on its own.
			String dir = app.getFilesDir().getPath() + "/";
			Files.write(new File(dir, "words.json").toPath(), "[1,2]".getBytes("UTF-8"));
			HttpUploader uploader = new HttpUploader(app, false, dir);
			// The endpoint is built from the url the local server gives for this host name, so
			// every request reaches the local server.
			String url = server.url("api.daily.example") + "service/upload";
			assertTrue(uploader.uploadFile("words.json", "reader", url));
			// The received "file" part is a zip. Its first entry keeps the original name and
			// bytes.
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(server.received("file")))) {
				assertEquals("words.json", zip.getNextEntry().getName());
				assertEquals("[1,2]", new String(zip.readAllBytes(), "UTF-8"));
			}
			assertEquals("reader", new String(Files.readAllBytes(server.received("author").toPath()), "UTF-8"));

			assertTrue(uploader.uploadJson(new JSONObject().put("image", "a.jpg"), url));
			assertEquals("{\"image\":\"a.jpg\"}", new String(Files.readAllBytes(server.received("uploadpicture").toPath()), "UTF-8"));
			// The server's reply to a form post is returned as a string, here "success".
			assertEquals("success", uploader.uploadPostParam(url, Arrays.asList(new BasicNameValuePair("user", "reader"))));
			assertEquals("reader", new String(Files.readAllBytes(server.received("user").toPath()), "UTF-8"));
		} finally {
			Host.stopServer(server);
		}
	}

	@Test
	public void aFileTheServerCannotBeReachedForIsReportedAsNotSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String dir = app.getFilesDir().getPath() + "/";
		Files.write(new File(dir, "words.json").toPath(), "[1,2]".getBytes("UTF-8"));
		// Port 9 of this machine: nothing listens there
		assertFalse(new HttpUploader(app, false, dir).uploadFile("words.json", "reader", "http://127.0.0.1:9/service/upload"));
	}
}
