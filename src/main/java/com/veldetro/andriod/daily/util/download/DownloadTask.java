/*
 * Downloads one card's data and media in the background and reports the outcome to the DownloadJob
 * it was built with. First it fetches the card JSON from the JSON server, then the card's images
 * and audio from the resource server into local storage. The AsyncTask callbacks wrap downloadJob,
 * which returns the string "success" or "failed", and onPostExecute picks the job's success or
 * failure notification from that string. downloadJob stores the parsed CardRecord on the job,
 * chooses which files to fetch from the job's download type and calls the static file download for
 * each. That call reuses a local file whose length already fits and otherwise returns the written
 * length or -1.
 */
package com.veldetro.andriod.daily.util.download;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.FileUtils;
import com.veldetro.andriod.daily.data.JsonFileControl;
import com.veldetro.andriod.daily.data.QuanData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 下载任务线程
 */
public class DownloadTask extends AsyncTask<Void, Integer, String> {

	/**
	 * Job supplying the card id, servers, context, storage choice and type; it also receives the
	 * parsed record and the start and end notifications.
	 */
	DownloadJob mJob;

	public DownloadTask(DownloadJob job) {
		mJob = job;
	}

	@Override
	public void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the job learns of the start before any
		// network work.
		mJob.notifyDownloadStarted();
		super.onPreExecute();
	}

	@Override
	public String doInBackground(Void... params) {
		// Stays "failed" when downloadJob throws an IOException, so onPostExecute then reports
		// failure.
		String result = "failed";
		try {
			result = downloadJob(mJob);
		} catch (IOException e) {
			Log.e(VeldetroApplication.TAG, "Download file faild reason-> " + e.getMessage());
		}
		return result;
	}

	@Override
	public void onPostExecute(String result) {
		// Any string other than exactly "success" counts as failure.
		if(result.equals("success")) {
			mJob.notifyDownloadSuccessEnded();
		} else {
			mJob.notifyDownloadFailureEnded();
		}
		super.onPostExecute(result);
	}

	/**
	 * The download type decides the work. Type 0 fetches the image, thumbnail, word audio and
	 * QuanData audio, and clears the example audio fields. Type 1 fetches only the example audio.
	 * Any other type fetches all of these. A failed image, thumbnail, word audio or example audio
	 * fails the card; a failed QuanData audio is only logged.
	 */
	public String downloadJob(DownloadJob job) throws IOException {
		double dwNowTime1 = System.currentTimeMillis();

		String strCardJson = null;

		Integer iCardId = job.getCardID();
		Context context = job.getContext();
		String strResServer = job.getStrResServer();
		String strLocalPath = "android/veldetro/";
		boolean bUseSD = job.isbUseSD();

		CardRecord cardRecordNew = null;

		int iType = job.iDonwloadType;

		FileUtils fileUtils = new FileUtils(context, bUseSD);

		JsonFileControl jsonFileControl = new JsonFileControl(context, bUseSD);

		// Example: JSON server S and card 12 give S + "service/cards/12/refresh.json".
		String refreshUrl = job.getStrJsonServer() + "service/cards/" + iCardId.intValue() + "/refresh.json";

		// 下载json文件
		try {
			strCardJson = download(refreshUrl);
			// A reply under 10 characters is treated as no card: for every type but 1, the card's
			// database rows are removed before failing. A failed fetch throws instead and lands in
			// the catch below, which skips this deletion.
			if (iType != 1 && (strCardJson == null || strCardJson.length() < 10)) {
				job.getWordCardDatabase().getDbManager().deleteAllIdCurId(""+iCardId);
				return "failed";
			}

			// 解析json
			List<CardRecord> cardRecordList = jsonFileControl.getCardRecordListFromGson(strCardJson);
			// Only the first record is used; an empty list throws here and is caught, leaving the
			// record null.
			cardRecordNew = cardRecordList.get(0);
			cardRecordList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cardRecordNew == null)// 获取单词卡失败，不再继续解析
			return "failed";

		if (cardRecordNew != null) {
			// The record is stored on the job before any media download, so the job holds it even
			// when the card later fails.
			cardRecordNew.iDownloadType = iType;
			job.setCardRecord(cardRecordNew);

			// Type 0 does not fetch example audio, so those fields are blanked on the record.
			if (iType == 0) {
				cardRecordNew.setExampleAudioPath("");
				cardRecordNew.setExampleAudio("");
			}

			strLocalPath = "android/veldetro/";

			Log.i(VeldetroApplication.TAG, "creating file");

			if (iType != 1) {
				long iDownloadFileSize = 0;
				if (cardRecordNew != null && cardRecordNew.getImagePath() != null
						&& cardRecordNew.getImagePath().length() > 0) {
					String strCardImageUrl = strResServer + cardRecordNew.getImage();
					String strFileName = cardRecordNew.getImagePath();
					// Internal storage keeps a flat name, e.g. "img/a.jpg" becomes "img.a.jpg"; on
					// SD the folder is kept and "img/a.jpg" becomes "img/a.pic".
					if (!bUseSD)
						strFileName = strFileName.replaceAll("/", ".");
					else
						strFileName = strFileName.replaceAll(".jpg", ".pic");
					iDownloadFileSize = download(strCardImageUrl, strLocalPath, strFileName,
							cardRecordNew.getImageFileSize().intValue(), fileUtils);
					// The declared size is passed in, so an existing local file of that size is
					// reused without a request.
					if (iDownloadFileSize == -1) {
						Log.v(VeldetroApplication.TAG, "httpdownloader:card image  file error, url is  ----- \n"
								+ strCardImageUrl);
						return "failed";
					} else {
						// A length different from the size declared in the card JSON fails the
						// card.
						if (iDownloadFileSize != cardRecordNew.getImageFileSize().intValue()) {
							Log.v(VeldetroApplication.TAG, "httpdownloader:card image file size error, url is  ----- \n"
									+ strCardImageUrl + "cardid is :" + cardRecordNew.getCardId().intValue());
							return "failed";
						}
					}
				}

				// Same steps as the image, checked against the thumbnail's own declared size.
				if (cardRecordNew.getThumbnailImagePath() != null && cardRecordNew.getThumbnailImagePath().length() > 0) {
					String strCardThumbImageUrl = strResServer + cardRecordNew.getThumbnailImage();
					String strFileName = cardRecordNew.getThumbnailImagePath();
					if (!bUseSD)
						strFileName = strFileName.replaceAll("/", ".");
					else
						strFileName = strFileName.replaceAll(".jpg", ".pic");
					iDownloadFileSize = download(strCardThumbImageUrl, strLocalPath, strFileName,
							cardRecordNew.getThnumbImageFileSize().intValue(), fileUtils);
					if (iDownloadFileSize == -1) {
						Log.v(VeldetroApplication.TAG, "httpdownloader:card thumb image file error, url is  ----- \n"
								+ strCardThumbImageUrl);
						return "failed";
					} else {
						if (iDownloadFileSize != cardRecordNew.getThnumbImageFileSize().intValue()) {
							Log.v(VeldetroApplication.TAG, "httpdownloader:card image file size error, url is  ----- \n"
									+ strCardThumbImageUrl);
							return "failed";
						}
					}
				}
				// down load word audio
				if (cardRecordNew.getWordAudioPath() != null && cardRecordNew.getWordAudioPath().length() > 0) {
					String strWordAudio = cardRecordNew.getWordAudio();
					// Only the last path segment is encoded, so the slashes between folders stay
					// as they are.
					int iEnd = strWordAudio.lastIndexOf("/");
					String strEnd = strWordAudio.substring(iEnd + 1, strWordAudio.length());

					// Spaces become "%20" first, encoding turns that into "%2520", and the next
					// line turns it back. Example: "w/hello world.wav" ends as
					// "w/hello%20world.mp3".
					String strEndUrl = URLEncoder.encode(strEnd.replaceAll(" ", "%20"), "UTF-8");
					strEndUrl = strEndUrl.replaceAll("%2520", "%20");
					strEndUrl = strEndUrl.replaceAll(".wav", ".mp3");

					strEndUrl = strWordAudio.substring(0, iEnd + 1) + strEndUrl;
					String strCardAudioUrl = strResServer + strEndUrl;
					String strFileName = cardRecordNew.getWordAudioPath();
					if (!bUseSD)
						strFileName = strFileName.replaceAll("/", ".");
					// Size 0 means any non-empty local file counts as done; a -1 gets one retry
					// before the card fails.
					if (download(strCardAudioUrl, strLocalPath, strFileName, 0, fileUtils) == -1) {
						Log.v(VeldetroApplication.TAG, "httpdownloader:card audio file error:first, url is  ----- \n"
								+ strCardAudioUrl);
						if (download(strCardAudioUrl, strLocalPath, strFileName, 0, fileUtils) == -1) {
							Log.v(VeldetroApplication.TAG, "httpdownloader:card audio file error:second, url is  ----- \n"
									+ strCardAudioUrl);
							return "failed";
						}
					}
				}

				// The list must be non-null here, since size() is called on it outside any catch.
				List<QuanData> quanList = cardRecordNew.getQuanList();

				int iQuanCount = quanList.size();
				for (int j = 0; j < iQuanCount; j++) {
					String strAudioPath = quanList.get(j).getWord_audio_path();
					// Paths of three characters or fewer are skipped, since their last three
					// characters are cut off below.
					if (strAudioPath != null && strAudioPath.length() > 3) {
						int iStrLength = strAudioPath.length();

						// The file is stored with its last three characters as "jiong" ("a/b.mp3" as
						// "a/b.jiong"), the name the circle tap opens. The bundled assets are checked
						// under that name on SD and under the path unchanged on internal storage;
						// a hit skips the download.
						String strLocalAudioPath = strAudioPath.substring(0, iStrLength - 3) + "jiong";
						if (!bUseSD)
							strLocalAudioPath = strAudioPath;

						// A file found in the bundled assets needs no download.
						if (!judgeFileIsExist(context, strLocalAudioPath)) {
							String strEndUrl = strAudioPath;
							strEndUrl = strEndUrl.replaceAll(".wav", ".mp3");
							String strCardExampleAudioUrl = strResServer + strEndUrl;
							String strFileName = strAudioPath.substring(0, iStrLength - 3) + "jiong";
							if (!bUseSD)
								strFileName = strFileName.replaceAll("/", ".");
							// A failed entry is logged and the loop goes on, so the card can still
							// succeed.
							if (download(strCardExampleAudioUrl, strLocalPath, strFileName, 0, fileUtils) == -1) {
								Log.v(VeldetroApplication.TAG,
										"httpdownloader:quan quan audio file error, url is  ----- \n"
												+ strCardExampleAudioUrl);
							}
						}
					}
				}
			}

			// Runs for every type except 0, including type 1, which skips all the media above.
			if (iType != 0 && cardRecordNew.getExampleAudioPath() != null
					&& cardRecordNew.getExampleAudioPath().length() > 0) {
				String strCardExampleAudioUrl = strResServer + cardRecordNew.getExampleAudio();
				String strFileName = cardRecordNew.getExampleAudioPath();
				if (!bUseSD)
					strFileName = strFileName.replaceAll("/", ".");
				if (download(strCardExampleAudioUrl, strLocalPath, strFileName, 0, fileUtils) == -1) {
					Log.v(VeldetroApplication.TAG,
							"httpdownloader:card example audio file error:first, url is  ----- \n"
									+ strCardExampleAudioUrl);
					// The retry uses the same folder and name as the first try.
					if (download(strCardExampleAudioUrl, "android/veldetro/", strFileName, 0, fileUtils) == -1) {
						Log.v(VeldetroApplication.TAG,
								"httpdownloader:card example audio file error:second, url is  ----- \n"
										+ strCardExampleAudioUrl);
						return "failed";
					}
				}
			}

			// Elapsed milliseconds for the whole card, logged under a fixed tag.
			double dwNowTime2 = System.currentTimeMillis();
			double dwTime1 = dwNowTime2 - dwNowTime1;
			Log.v("DBDemo_DBHelper", "downloadJob()花费时间:" + dwTime1);

			return "success";
		}

		return "failed";
	}

	/**
	 * Returns the local file length, or -1 when the name is rejected or the fetch fails; a
	 * serverFileLength of 0 means no size is known. Example: a local file of 2048 bytes with
	 * serverFileLength 2048 returns 2048 at once, but with 4096 it is fetched again.
	 */
	public static long download(String urlStr, String path, String fileName, long serverFileLength, FileUtils fileUtils) {
		long fileLength = 0;
		double dwNowTime1 = System.currentTimeMillis();
		InputStream inputstream = null;
		if (!isRelativeWithinFolder(fileName)) {
			Log.v(VeldetroApplication.TAG, "httpdownloader:invalid file name ----- \n" + fileName);
			return -1;
		}
		// path + fileName names the same file that the write below creates from path and fileName.
		if (fileUtils.isExist(path + fileName)) {
			fileLength = fileUtils.getFileLength(path + fileName);
			if (serverFileLength != 0) {
				if (fileLength == serverFileLength) // 如果文件存在并且本地大小与服务器一致，视为下载成功！
					return fileLength;
			} else {
				// 服务器端没有提供长度信息
				if (fileLength != 0) // 如果文件存在并且大于0，视为下载成功！
					return fileLength;
			}
		}
		// The local length is reset to -1, so a failed fetch returns -1 like a rejected name.
		fileLength = -1;
		HttpURLConnection httpUrlConnection = null;
		try {
			httpUrlConnection = getFromUrl(urlStr);
			// The written length comes from FileUtils, not from the response headers, so callers
			// compare it with the declared size themselves.
			inputstream = httpUrlConnection.getInputStream();
			// 获取本地文件长度
			fileLength = fileUtils.writeToSDPATHFromInput(path, fileName, inputstream);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) // 当下载大文件时，可能发生OutOfMemoryError
		{
			e.printStackTrace();
		} finally {
			// The stream is closed and the connection dropped on every exit, including after an
			// OutOfMemoryError.
			if (inputstream != null)
				try {
					inputstream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			if (httpUrlConnection != null)
				httpUrlConnection.disconnect();
		}
		double dwNowTime2 = System.currentTimeMillis();
		double dwTime1 = dwNowTime2 - dwNowTime1;
		String strLog = "download()" + fileLength + "花费时间:" + dwTime1;
		Log.v("DBDemo_DBHelper", strLog);
		return fileLength;
	}

	/**
	 * Returns false for null or for any name with a ".." segment, split on either slash kind; e.g.
	 * "a/../b" fails and "a..b/c" passes.
	 */
	private static boolean isRelativeWithinFolder(String fileName) {
		if (fileName == null)
			return false;
		for (String part : fileName.split("[/\\\\]")) {
			if (part.equals(".."))
				return false;
		}
		return true;
	}

	/**
	 * Opens and connects a GET request; the caller reads the stream and must disconnect it.
	 */
	public static HttpURLConnection getFromUrl(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
		httpUrlConnection.setRequestMethod("GET");
		// 2min
		httpUrlConnection.setConnectTimeout(120 * 1000);
		httpUrlConnection.setReadTimeout(120 * 1000);
		// Asks the server to close the connection after this response instead of keeping it open
		// for reuse.
		httpUrlConnection.setRequestProperty("Connection", "close");
		httpUrlConnection.connect();
		return httpUrlConnection;
	}

	// 判断文件是否已经存在
	public static boolean judgeFileIsExist(Context context, String strPath) {
		// Returns true for an empty path, which makes the caller skip the download.
		if ((strPath == null) || (strPath.length() == 0))
			return true;
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		String[] strFilePath = strPath.split("/");
		if ((strFilePath == null) || (strFilePath.length <= 0))
			return false;
		// Example: "q/a.jiong" gives the name "a.jiong" and the folder "q".
		String strFileName = strFilePath[strFilePath.length - 1];
		// A name without a folder part is looked up in the assets' root.
		strPath = strPath.substring(0, Math.max(0, strPath.length() - (strFileName.length() + 1)));
		try {
			// A listing error is logged and leads to false, so the caller downloads.
			files = assetManager.list(strPath);
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}
		if ((files == null) || (files.length <= 0))
			return false;
		// Names are compared ignoring case.
		for (int i = 0; i < files.length; i++) {
			if (files[i].toLowerCase().equals(strFileName.toLowerCase()))
				return true;
		}
		return false;
	}

	// 获取服务器网页内容
	public static String download(String urlStr) throws Exception {
		// Returns the body as one string, with the lines joined without their line breaks.
		StringBuilder stringbuffer = new StringBuilder();
		BufferedReader reader = null;
		InputStream inputstream = null;
		HttpURLConnection httpUrlConnection = null;
		try {
			URL url = new URL(urlStr);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			// 2min
			httpUrlConnection.setConnectTimeout(120 * 1000);
			httpUrlConnection.setReadTimeout(120 * 1000);
			httpUrlConnection.setRequestMethod("GET");

			httpUrlConnection.connect();

			inputstream = httpUrlConnection.getInputStream();
			// available() only sizes the buffer; the loop below reads to the end of the stream
			// regardless.
			int iCount = inputstream.available();
			stringbuffer.ensureCapacity(iCount);
			reader = new BufferedReader(new InputStreamReader(inputstream));
			String line = null;
			while ((line = reader.readLine()) != null) {
				stringbuffer.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			// After an OutOfMemoryError, a collection is requested and the error is rethrown to
			// the caller.
			System.gc();
			throw e;
		} finally {
			// Closing in finally can itself throw an IOException, which then leaves through this
			// method's throws clause.
			if (reader != null) {
				reader.close();
			}
			if (inputstream != null) {
				inputstream.close();
				inputstream = null;
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}

		return stringbuffer.toString();
	}

}
