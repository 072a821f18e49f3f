/*
 * Keeps the home screen widget showing one uncommon word at a time, with its card thumbnail,
 * dictionary meaning and position. onCreate picks SD card or internal storage from a saved path,
 * opens the word and dictionary databases, loads the word count and listens for screen-on. Button
 * presses, screen-on and a background thread all call doNext or doPrev. These reload the count,
 * move a wrapping index and call notifyWidget, which rebuilds the views through buildUpdate and
 * pushes them to every instance. The count and index are shared between the main thread and the
 * update thread; doNext and doPrev are synchronized on the service.
 */
package com.veldetro.andriod.daily.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.activity.VeldetroDailyActivity;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.data.FileUtils;
import com.veldetro.andriod.daily.data.WordDataDatabase;

import java.io.File;
import java.io.InputStream;

/**
 * UpdateService keeps the widget showing one uncommon word at a time. It
 * steps through the words on button presses, when the screen turns on and
 * periodically from a background thread.
 */
public class UpdateService extends Service {
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String TAG="veldetro--UpdateService";

     /**
      * Returned from onBind; it is a plain Binder with no interface of its own.
      */
     private final Binder binder = new Binder();
    
    private RemoteViews updateViews = null;
    private ComponentName widget = null;
    private AppWidgetManager manager = null;
    
    /**
     * Refreshed by reloadQueue before each step; 0 selects the empty layout in buildUpdate.
     */
    private int iUncommonCardCount = 0;
    /**
     * Zero-based position in the add-time ordering that doNext and doPrev wrap around. With 3
     * words, next from 2 gives 3, which exceeds 2, so it returns to 0; prev from 0 gives -1, which
     * becomes 2.
     */
    private int iCurDisplayUncommonCard = 0;

	private   UpdateThread updateThread;

	private String strFilePath;
	/**
	 * True means file paths are relative to the external storage root.
	 */
	private boolean bUseSD;

	private SharedPreferences settings;
    
	private WordDataDatabase wordCardDatabase;
	private DBHelper dictionaryDBManager;
    
    /**
     * Open the word and dictionary databases, load the word count and
     * register for screen-on events.
     */
    @Override
    public void onCreate() {
    	Log.d(TAG, "onCreate()");
        super.onCreate();
        settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The default is a relative folder, which is read as a folder on the SD card.
        strFilePath = settings.getString("path", "android/veldetro/");
        // When external storage is neither mounted nor shared, files are read from the app's
        // internal files directory.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)){
	        File file = this.getFilesDir();
	        strFilePath = file.getPath()+"/";
	        bUseSD = false;
        }
        
        // The flag depends only on whether the path equals the default, so any other stored path,
        // including the internal one, is treated as a full path.
        if(strFilePath.equals("android/veldetro/")){
        	bUseSD = true;
        }else{
        	bUseSD = false;
        }
        
        iCurDisplayUncommonCard = settings.getInt("updateservice_index", 0);
        
        wordCardDatabase = new WordDataDatabase(this, strFilePath+"jiongcarddaily.db", false, bUseSD);
        FileUtils fileUtils = new FileUtils(this, bUseSD);
        if(bUseSD){
        	String strSDPath = fileUtils.getSDPATH();
        	// On the SD card, the dictionary path is built from the FileUtils SD root plus the
        	// default folder, whatever path was stored.
        	dictionaryDBManager = new DBHelper(this, strSDPath+"android/veldetro/"+"jiongdailydictionary.db");
        }else{
			dictionaryDBManager = new DBHelper(this, strFilePath+"jiongdailydictionary.db");
        }

        // The count must be known before the first buildUpdate, which tests it to choose the
        // layout.
        reloadQueue();
        // Register for screen-on events
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // ACTION_SCREEN_ON is delivered only to receivers registered at runtime; onDestroy
        // unregisters this one.
        registerReceiver(mIntentReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Handle the widget's previous/next actions; any other action refreshes
     * the widget and starts the periodic update thread.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Android restarts a killed service with a null intent; that and an intent without an
        // action count as "any other action".
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        Log.d(TAG, "onStart() "+action);
        if (action.equals("com.veldetro.andriod.daily.appwidget.intent.action.APP_WIDGET_PREV")) {
            doPrev();
        } else if (action.equals("com.veldetro.andriod.daily.appwidget.intent.action.APP_WIDGET_NEXT")) {
        	doNext();
        } else {
        	// Repeated start intents, such as each widget onUpdate, refresh the views without
        	// moving the index.
        	notifyWidget();
        	// One update thread for the service's life, however often it is started
        	if (updateThread == null) {
        	updateThread = new UpdateThread();
        	updateThread.isRunning = true;
        	updateThread.start();
        	}
        }
    }

    /**
     * Build the widget views for the currently selected uncommon word: its
     * card thumbnail, the word, its meaning and the position in the list.
     */
    private RemoteViews buildUpdate(Context context) {
        String pkgName = context.getPackageName();
        RemoteViews views = new RemoteViews(pkgName, R.layout.appwidget_provider);
        // The new views also replace the field that notifyWidget pushes.
        updateViews = views;
        try{
	        int iCardID = 0;
	        int iCardSentence = 0;
	        
	        if (iUncommonCardCount > 0) {
	        	int iAllPage = iUncommonCardCount;
	        	int iPage = iCurDisplayUncommonCard;
	        	String strMean = "";
	        	String strPreText = "";
	        	// Only the first row is read: column 0 is the word, 1 the card id and 2 the
	        	// sentence id. With no row, the card id stays 0.
	        	Cursor mCur = wordCardDatabase.getDbManager().getAllUncommonWordsByAddTime(iPage);
	        	mCur.moveToFirst();
	        	if (!mCur.isAfterLast()){
	        		iCardID = mCur.getInt(1);
	        		iCardSentence = mCur.getInt(2);
	        		strPreText = mCur.getString(0);
	        		mCur.moveToNext();
	        	}
	        	mCur.close();
	        	
	        	// A card id of 0 means no word row was found, so the image is hidden.
	        	if(iCardID != 0){
	        		CardRecord mCardRecord = wordCardDatabase.getCardByCardId(iCardID);
	        		if(mCardRecord == null){
	    	        	views.setImageViewBitmap(R.id.widgetImageItem, null);
	    	        	views.setViewVisibility(R.id.widgetImageItem, View.GONE);
	    	        }else{
				        String strIamgePath = mCardRecord.getThumbnailImagePath();
				        Bitmap mBackgroundImage = null;
				        if ((strIamgePath != null) && strIamgePath.length() > 0){
				        	String strFileName = strIamgePath;
				        	String strAbsoultePath = strFilePath;
			        		// In internal storage, slashes in the stored path become dots, so
			        		// "cards/a.jpg" is read as "cards.a.jpg" in the files directory. On
			        		// the SD card, the external root is prefixed to the relative folder.
			        		if(!bUseSD){
			        			strIamgePath = strIamgePath.replaceAll("/", ".");
			        		}else{
			        			strAbsoultePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+strFilePath;
			        		}
							try {
								// The ".pic" variant is tried first; the plain file name is tried
								// only when that decode throws.
								mBackgroundImage = BitmapFactory.decodeFile(strAbsoultePath+strIamgePath.replaceAll(".jpg", ".pic"));
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
							} catch(Exception e) {
								try{
				        			mBackgroundImage = BitmapFactory.decodeFile(strAbsoultePath+strIamgePath);
	        					}catch(OutOfMemoryError er){
									e.printStackTrace();
									System.gc();
	        					}catch(Exception ee) {
									e.printStackTrace();
	        					}
							}
							// Fall back to the image bundled in the assets
							if(mBackgroundImage == null){
								try (InputStream mAssetFile = this.getAssets().open(strFileName)) {
									mBackgroundImage = BitmapFactory.decodeStream(mAssetFile);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									System.gc();
								}catch(Exception e) {
									e.printStackTrace();
								}
							}
							if(mBackgroundImage != null){
		    			        views.setImageViewBitmap(R.id.widgetImageItem, mBackgroundImage);
		    			        views.setViewVisibility(R.id.widgetImageItem, View.VISIBLE);
							}else{
		    			        views.setImageViewBitmap(R.id.widgetImageItem, null);
		    			        views.setViewVisibility(R.id.widgetImageItem, View.GONE);
							}
						}
	        		}
	        	}else{
			        views.setImageViewBitmap(R.id.widgetImageItem, null);
			        views.setViewVisibility(R.id.widgetImageItem, View.GONE);
	        	}
				views.setTextViewText(R.id.appwidget_text, strPreText);
				views.setViewVisibility(R.id.appwidget_text, View.VISIBLE);
				
				// An empty word hides the text row and skips the dictionary lookup.
				if(strPreText != null && strPreText.length() > 0){
					try {
			        	// Column 1 of the first matching dictionary row is taken as the meaning.
			        	// Any failure leaves the meaning empty, and the meaning row is then
			        	// hidden.
			        	Cursor mDictionaryCursor = dictionaryDBManager.getWordMean(strPreText);	    
			        	mDictionaryCursor.moveToFirst();
			        	if (!mDictionaryCursor.isAfterLast()){
							strMean = mDictionaryCursor.getString(1);
							mDictionaryCursor.moveToNext();
			        	}
			        	mDictionaryCursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					views.setViewVisibility(R.id.appwidget_accent, View.GONE);
					
					if(strMean != null && strMean.length() > 0){
						views.setTextViewText(R.id.appwidget_mean, strMean);
						views.setViewVisibility(R.id.appwidget_mean, View.VISIBLE);
					}else{
						views.setViewVisibility(R.id.appwidget_mean, View.GONE);
					}
				}else{
					views.setViewVisibility(R.id.appwidget_text, View.GONE);
				}

				// The index is shown 1-based: index 0 of 5 words reads "1/5".
				String strIndex = String.format("%d/%d", iPage+1, iAllPage);
				views.setTextViewText(R.id.app_widget_currnetindex, strIndex);
				views.setViewVisibility(R.id.app_widget_currnetindex, View.VISIBLE);
				views.setViewVisibility(R.id.app_widget_split, View.VISIBLE);
				views.setViewVisibility(R.id.app_widget_prev, View.VISIBLE);
				views.setViewVisibility(R.id.app_widget_next, View.VISIBLE);
				views.setInt(R.id.widget_body, "setBackgroundResource", R.drawable.widget_body);

			}else{
				// This is the empty state: a different background, no text or index, but the
				// buttons stay visible.
				views.setInt(R.id.widget_body, "setBackgroundResource", R.drawable.widget_body_noword);
		        views.setViewVisibility(R.id.widgetImageItem, View.GONE);
				views.setViewVisibility(R.id.appwidget_text, View.GONE);
				views.setViewVisibility(R.id.app_widget_split, View.GONE);
				views.setViewVisibility(R.id.app_widget_currnetindex, View.GONE);
				views.setViewVisibility(R.id.app_widget_prev, View.VISIBLE);
				views.setViewVisibility(R.id.app_widget_next, View.VISIBLE);
				views.setViewVisibility(R.id.appwidget_accent, View.GONE);
				views.setViewVisibility(R.id.appwidget_mean, View.GONE);

			}

			// Tapping the body opens the main activity with the card and sentence ids; both are 0
			// when no word is shown.
			Intent mIntent = new Intent(context, VeldetroDailyActivity.class); 
			mIntent.setAction("com.veldetro.andriod.daily.appwidget.APP_WIDGET_CLICK");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("sentence_id", iCardSentence);
			mIntent.putExtra("card_id", iCardID);
	        // Request code 8 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
	        // extras on each rebuild.
	        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 8, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.app_widget_body_content, mPendingIntent);
        }catch(Exception e){
        	e.printStackTrace();
        }

        return views;
    }

    /**
     * Synchronized because the main thread (buttons, screen-on) and UpdateThread both step the
     * index. The count is reloaded first, so words added or removed since the last step are taken
     * into account.
     */
    private synchronized void doNext() {
    	reloadQueue();
    	Log.d(TAG, "doNext()");
    	iCurDisplayUncommonCard++;
		if(iCurDisplayUncommonCard > (iUncommonCardCount-1)){
			iCurDisplayUncommonCard = 0;
		}
		notifyWidget();		
	}
    
	private synchronized void doPrev() {
		reloadQueue();
    	Log.d(TAG, "doPrev()");
		iCurDisplayUncommonCard--;
		// Wraps to the last word. With no words, the index becomes -1, and the next doNext brings
		// it back to 0.
		if(iCurDisplayUncommonCard < 0){
			iCurDisplayUncommonCard = iUncommonCardCount-1;
		}
		notifyWidget();		
	}

	private void getListFromDB(Context context) {
		int iCardCount = 0;
		Cursor mCur;
		try{
			mCur = wordCardDatabase.getDbManager().getUncommonWordCount();
			mCur.moveToFirst();
			if (!mCur.isAfterLast()){
				iCardCount = mCur.getInt(0);
				mCur.moveToNext();
			}
			mCur.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Set even when the query fails, so failures show as the empty state.
		this.iUncommonCardCount = iCardCount;
	}

    private void notifyWidget() {
    	Log.d(TAG, "notifyWidget()");
        // Names the provider class, so every placed instance receives the same views.
        widget = new ComponentName(this, ExampleAppWidgetProvider.class);
        updateViews = buildUpdate(this);

        // Push update for this widget to the home screen
        manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(widget, updateViews);
    }

    /**
     * Reload the number of uncommon words from the database.
     */
    private void reloadQueue() {
        getListFromDB(this);
    }

    /**
     * Advance to the next word whenever the screen is turned on.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only screen-on is registered, so this check matches the one filter action.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				    
            	UpdateService.this.doNext();
            		
            }
        }
    };

    /**
     * Runs until onDestroy clears isRunning and interrupts it.
     */
    class UpdateThread extends Thread{
    	public boolean isRunning = true;

        public void run() {
        	// Wait one minute while there are no words, twenty minutes otherwise
        	while (isRunning) {
        		try {
                	// The wait is chosen from the count loaded at the last step: with 0 words it
                	// sleeps 60000 ms, otherwise 1200000 ms.
                	if(iUncommonCardCount == 0){
                		Thread.sleep(60*1000);
                	}else{
                		Thread.sleep(60*20*1000);
                	}
                	UpdateService.this.doNext();	
                	Log.v(TAG, "MessageThread runing!");
        		} catch (InterruptedException e) {
					e.printStackTrace();
        		}
        	}
        }
    }
    
	@Override
	public void onDestroy() {	
		Log.d(TAG, "onDestroy()");
		unregisterReceiver(mIntentReceiver);
		// Ends the update thread, sleeping or running; the app's other parts go on.
		if (updateThread != null) {
			updateThread.isRunning = false;
			updateThread.interrupt();
		}
		super.onDestroy();
	}
}
