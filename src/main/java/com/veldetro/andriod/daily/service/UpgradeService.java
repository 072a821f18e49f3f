/*
 * Repairs stored media files and downloads missing word audio in the background. Each start reads
 * the storage path from preferences and switches to internal storage when external storage is
 * neither mounted nor shared. It then decides from the path whether external storage is used,
 * opens the word database there and starts a worker thread. The thread runs the voice and picture
 * passes, downloads each audio file the database lists, then stops the service.
 */
package com.veldetro.andriod.daily.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.veldetro.andriod.daily.data.FileUtils;
import com.veldetro.andriod.daily.data.HttpDownloader;
import com.veldetro.andriod.daily.data.WordDataDatabase;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class UpgradeService   extends Service{

	private final static String TAG="DBDemo_DBHelper";
	public static final String PREFS_NAME = "MyPrefsFile";//数据存储路径名称

	private ModifyFileTypeThread modifyFileTypeThread=null;//线程

	private WordDataDatabase wordCardDatabase;
	
	private final Binder binder = new Binder();
	
	/**
	 * True only when the path equals the default external path; both file passes run only then.
	 */
	private boolean bUseSD=false;
	/**
	 * Relative to external storage when bUseSD is true, an absolute internal path otherwise.
	 */
	private String strFilePath="";
	private SharedPreferences settings;

	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Called by the worker thread after its steps. It stops the service, and Android then calls
	 * onDestroy on the main thread.
	 */
	private void threadFinish(){
		stopSelf();
	}
	
	/**
	 * Runs the voice-file pass over the voices folder under the data path; exceptions are logged
	 * rather than thrown, so the later steps still run.
	 */
	public void modifyWavFileHix(){

		if(bUseSD){
			
			try {
				
				FileUtils mTestFileUtils=new FileUtils(this,bUseSD);
				
				//修改wav类型
				String strUnZipFileName=mTestFileUtils.getSDPATH()+strFilePath+"uploads/voices/";
				mTestFileUtils.TraversalWavFile(strUnZipFileName);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pass for pictures, over the cropped-image and thumbnail folders in turn, logging the
	 * time taken.
	 */
	public void modifyPicFileHix(){

		if(bUseSD){
			
			try {
				
				
				double dwNowTime2=System.currentTimeMillis() ;
				
				FileUtils mTestFileUtils=new FileUtils(this,bUseSD);

						
				//修改jpg类型
				String strUnZipFileName=mTestFileUtils.getSDPATH()+strFilePath+"uploads/cropped_images/";
				mTestFileUtils.TraversalJpgFile(strUnZipFileName);
				
				//修改jpg类型
				strUnZipFileName=mTestFileUtils.getSDPATH()+strFilePath+"uploads/original_thumbnails/";
				mTestFileUtils.TraversalJpgFile(strUnZipFileName);
				
				double dwNowTime3=System.currentTimeMillis() ;
				double dwTime1=dwNowTime3-dwNowTime2;
				Log.v(TAG,"modifyPicFileHix(): use "+dwTime1);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void updateWavFile() {
		
		try {
			double dwNowTime2=System.currentTimeMillis() ;
			
			HttpDownloader mHttpDownloader=new HttpDownloader(this,false);
			mHttpDownloader.setbUseSD(this.bUseSD);
			mHttpDownloader.setStrFilePath(this.strFilePath);
			
			// Each entry is a relative audio path, used both for the remote address and for the
			// local file name.
			List<String>mStringUpdateWordAudioPath=this.wordCardDatabase.getDbManager().getNeedUpdateWordAudio();
			
			String strFileName="";
			String strCardAudioUrl=""; 
			int iStringWordAudioCount=mStringUpdateWordAudioPath.size();
			for(int i=0;i<iStringWordAudioCount;i++){
				
				//服务器上路径包含中文若干个空格的处理
				String strWavAudioUrl=mStringUpdateWordAudioPath.get(i); 
				strFileName=strWavAudioUrl;
				
				// Only the last segment is encoded; e.g. "b c.wav" becomes "b%20c.wav", the
				// encoder turns that into "b%2520c.wav", and the replace gives back "b%20c.wav".
				int iStart1=strWavAudioUrl.lastIndexOf("/");
				String strWavAudioUrl2=strWavAudioUrl.substring(iStart1+1,strWavAudioUrl.length());
				strWavAudioUrl2=strWavAudioUrl2.replaceAll(" ", "%20");
				strWavAudioUrl2 = URLEncoder.encode(strWavAudioUrl2, "UTF-8").replaceAll("%2520", "%20");				
			
				strWavAudioUrl=strWavAudioUrl.substring(0,iStart1+1)+strWavAudioUrl2;
				strCardAudioUrl="http://audio-cdn.example/"+strWavAudioUrl;
				
				// 服务器上对应的是mp3文件
				if(strCardAudioUrl.endsWith(".jiong")){
					strCardAudioUrl=strCardAudioUrl.substring(0,strCardAudioUrl.length()-5)+"mp3";
				}
		
				// 本地文件统一使用.jiong后缀
				// Only the extension is replaced, whatever the folders and the word hold.
				if(strFileName.endsWith(".mp3")){ 	
					// Cutting three keeps the dot; e.g. "a/b.mp3" is saved as "a/b.jiong".
					strFileName=strFileName.substring(0, strFileName.length()-3)+"jiong";
				}else if(strFileName.endsWith(".wav")){
					strFileName=strFileName.substring(0, strFileName.length()-3)+"jiong";
				}
				
				// Without external storage the path becomes one flat name; e.g. "a/b.jiong"
				// becomes "a.b.jiong".
				if(!bUseSD){
					strFileName=strFileName.replaceAll("/", ".");
				}
				
				// A return of -1 is retried once; a second failure is only logged and the loop
				// goes on.
				if(mHttpDownloader.download(strCardAudioUrl,strFilePath,strFileName,0)==-1){
					Log.v(TAG,"init update audio file error:first, url is  ----- \n"+strCardAudioUrl);
					if(mHttpDownloader.download(strCardAudioUrl,strFilePath,strFileName,0)==-1){
						Log.v(TAG,"init update audio file error:second, url is  ----- \n"+strCardAudioUrl);
					}
				}
			}
			
			double dwNowTime3=System.currentTimeMillis() ;
			double dwTime1=dwNowTime3-dwNowTime2;
			Log.v(TAG,"getNeedUpdateWordAudio(): use "+dwTime1);
				

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 与Servevice捆绑时调用
	 */
	
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Service被启动时调用
	 */
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Log.v(TAG, "create UpdateService success!");
		
		settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);			

		// The default value is also the one path that turns on external storage below.
		strFilePath=settings.getString("path","android/veldetro/");// 尚未设置存储路径时默认路径
		// Neither mounted nor shared: fall back to the app's internal files folder.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&!Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)){
			File file = getFilesDir();
			strFilePath=file.getPath()+"/";
			this.bUseSD=false;
		}
		
		// Only the default path selects external storage; any custom path or the internal fallback
		// turns it off.
		if(!strFilePath.equals("android/veldetro/")){
			this.bUseSD=false;		
		}else{
			this.bUseSD=true;
		}
		
		// The database file sits in the chosen folder.
		this.wordCardDatabase=new WordDataDatabase(this, strFilePath+"jiongcarddaily.db",false,this.bUseSD);
		
		modifyFileTypeThread = new ModifyFileTypeThread();

		// Runs one step below normal priority.
		modifyFileTypeThread.setPriority(Thread.NORM_PRIORITY-1);
		modifyFileTypeThread.start();
		
		
	}

	/**
	 * Servevice被终止时调用
	 */
	
	public void onDestroy() {
		super.onDestroy();
		
		Log.v(TAG,"UpgradeService:onDestroy");

	}
	

	/**
	 * 后台线程：修改文件后缀、补全语音文件，完成后结束服务
	 */
	class ModifyFileTypeThread extends Thread{
		
		public void run(){
			
			try {
			   
			   modifyWavFileHix();
			   
			   modifyPicFileHix();
			   	
			   // Each step catches its own exceptions, so a failure in one still lets the later
			   // steps and threadFinish run.
			   updateWavFile();
			   
			   threadFinish();
			   
			   
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		}
	}

	
	
}
