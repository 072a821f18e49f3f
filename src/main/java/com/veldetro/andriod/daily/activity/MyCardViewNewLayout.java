package com.veldetro.andriod.daily.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.adapter.ImageAdapter;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.CardWordQuanData;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.data.QuanData;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class MyCardViewNewLayout extends LinearLayout{
	/**
	 * Sentence audio player; playsentence creates it once and replays it on later taps.
	 */
	private MediaPlayer mMediaPlayer03;
	
	private SoundPool mSoundPool3;
	
	private int iSoundId = 0;
	
	/**
	 * Word audio player, shared by the word button and voteSuccessFinish; it is reset before each
	 * new source.
	 */
	private MediaPlayer mMediaPlayer01;
	/**
	 * Player for the word revealed by a tapped circle overlay.
	 */
	private MediaPlayer mMediaPlayer02;
	
	/**
	 * When false, the sentence button sends code 130 instead of playing audio.
	 */
	private boolean bCanPlaySentence = false;
	private boolean bFavorite = false;
	
	public  boolean bDisplayWithLowMemory = true;
	
	public String strFilePath;
	/**
	 * Target word for guessing; getWebStr sets it only when the meaning is left out, and while it
	 * is empty a tapped sentence token is never judged as a guess.
	 */
	private String strVoteWord = "";
	/**
	 * Set once the word has been revealed; after that a word tap reveals again instead of sending
	 * 108.
	 */
	private boolean bVoteWordFinish  = false;
	
	private Context context;
	private  Handler	 mHandler;
	/**
	 * Holder taken from cardView's tag; all child views are reached through it.
	 */
	public ImageAdapter.MyCardViewHolder holder1;
	private String strDirPath;
	/**
	 * Bitmap put in the image view by loadFinish and recycled by release.
	 */
	public Bitmap resizeBmp;
	private int screenWidth;
	
	public int iScreenWidth;
	/**
	 * Must be set true from outside before addQuanQuan will build any overlays; release clears it.
	 */
	public boolean bPreCreateBitmapSuccess = false;
	/**
	 * Keeps initWebInThread from loading the page twice until release clears it.
	 */
	private boolean bPreDisplaySentenceSuccess = false;
	/**
	 * One-shot flag for loadFinish, also reported by bLoadImageFinish.
	 */
	private boolean bPreDisplayBitmapSuccess = false;
	
	private Typeface tf;
	private CardRecord cardRecord;
	private View cardView;
	
	/**
	 * Guess mode: the meaning is hidden, tokens are checked against the target word, and the
	 * favorite button is shown.
	 */
	private boolean bGuessWord = false;
	
	private boolean bHaveLink = false;
	
	/**
	 * Animation started on each unrevealed tip view by quanquanAnmi.
	 */
	private Animation uncommonAnmi = null;
	private Runnable uncommonAnmiFinishRunnable;
	private Runnable uncommonAnmiBeginRunnable;
	
	/**
	 * Held for the whole of release, on top of the method's synchronized monitor.
	 */
	private final ReentrantLock lockRelease = new ReentrantLock();

	public boolean bUseSD;
	
	/**
	 * Start time for the load-time log in loadFinish; it is reset by the constructor and by
	 * initlize.
	 */
	private double dwVoteBeginTime;
	
	
	/**
	 * Zone data for the circle overlays; it must be set before addQuanQuan runs.
	 */
	public CardWordQuanData quandata = null;
	/**
	 * Overlay words in insertion order; each loop over overlays walks this list and looks views up
	 * in the two maps by word.
	 */
	private  List<String> quanquanWordList = new ArrayList<String>(10);
	/**
	 * Word to circle view, and word to the tip view stacked on it. The non-empty circle map is
	 * what stops addQuanQuan from running twice.
	 */
	private  HashMap<String,TextView> quanquanTextViewMap = new HashMap<String,TextView>();
	private  HashMap<String,TextView> quanquanTipsMap = new HashMap<String,TextView>();
	
	/**
	 * Factors applied to zone coordinates: x, width and height use dHScale, y uses dWScale.
	 */
	private float dHScale = 1.0f;
	private float dWScale = 1.0f;

	
	private DBHelper  dictionaryDBManager;
	
	/**
	 * Binds the card: it takes the holder from cardView's tag, loads the font, sets the truncated
	 * word, adds cardView as the only child and prepares the two animation runnables. The time
	 * taken is logged.
	 */
	public MyCardViewNewLayout(View cardView,Context context,int page,CardRecord card,
			Display display,String strDirPath,boolean bUseSD,boolean bGuessWord,Handler mHandler,Animation aniset,boolean bCanPlay){
		super(context);
		double dwNowTime1 = System.currentTimeMillis();
		
		this.context = context;	
		cardRecord = card;
		this.bFavorite = cardRecord.bIsFavorite;
		this.mHandler = mHandler;
		this.cardView = cardView;
		this.strDirPath = strDirPath;
		this.bUseSD = bUseSD;
		
		// The font is loaded from assets on every construction and handed to the holder and the
		// overlay views.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/markerfeltthin.ttf"); 
		
		this.bGuessWord = bGuessWord;
		bVoteWordFinish = false;
		
		dictionaryDBManager = VeldetroApplication.getInstance().getDictionaryDBManager();
		
		setOrientation(LinearLayout.VERTICAL);
		
		screenWidth = display.getWidth();
		iScreenWidth = display.getWidth();
		// cardView must already carry an ImageAdapter.MyCardViewHolder as its tag, or the cast
		// fails.
		holder1 = (ImageAdapter.MyCardViewHolder) cardView.getTag();
		holder1.init(iScreenWidth, tf);
		
		bCanPlaySentence = bCanPlay;
		
		
		String strButtonWord = cardRecord.getWord();
		if(strButtonWord != null){
			// Truncation example for a 720-pixel screen: the limit is 720*20/640 = 22 characters,
			// and a longer word keeps 720*18/640 = 20 characters plus "...". At 640 pixels or
			// less, a word over 15 characters keeps 13.
			if(iScreenWidth > 640){
				if(strButtonWord.length() > (iScreenWidth*20/640))
					strButtonWord = strButtonWord.substring(0,iScreenWidth*18/640)+"...";
			}
			else{
				if(strButtonWord.length() > 15)
					strButtonWord = strButtonWord.substring(0,13)+"...";
			}
			holder1.cardword.setText(strButtonWord);
		}
		
		uncommonAnmi = aniset;
		
		// cardView becomes the only child of this layout; release(true) removes it again.
		addView(cardView);

		// These runnables let quanquanAnmiBegin and quanquanAnmi chain each other through
		// mHandler.postDelayed.
		uncommonAnmiFinishRunnable = new Runnable(){
			public void run() {
				quanquanAnmiFinish();
			}
		};
		
		uncommonAnmiBeginRunnable = new Runnable(){
			public void run() {
				quanquanAnmi();
			}
		};
		
		double dwNowTime2 = System.currentTimeMillis();
		double dwTime1 = dwNowTime2 - dwNowTime1;
		Log.v("DBDemo_DBHelper","MyCardViewNewLayout init():"+dwTime1);
		
		dwVoteBeginTime = System.currentTimeMillis();
	}


	
	public boolean isbFavorite() {
		return bFavorite;
	}


	public void setbFavorite(boolean bFavorite) {
		this.bFavorite = bFavorite;
	}


	public boolean isbCanPlaySentence() {
		return bCanPlaySentence;
	}



	public void setbCanPlaySentence(boolean bCanPlaySentence) {
		this.bCanPlaySentence = bCanPlaySentence;
	}



	public boolean isbGuessWord() {
		return bGuessWord;
	}



	public void setbGuessWord(boolean bGuessWord) {
		this.bGuessWord = bGuessWord;
	}



	public CardRecord getCardRecord() {
		return cardRecord;
	}



	/**
	 * The favorite flag is copied from the new record so the button matches it.
	 */
	public void setCardRecord(CardRecord cardRecord) {
		this.cardRecord = cardRecord;
		this.bFavorite = cardRecord.bIsFavorite;
	}



	public float getdHScale() {
		return dHScale;
	}



	public void setdHScale(float dHScale) {
		this.dHScale = dHScale;
	}



	public float getdWScale() {
		return dWScale;
	}



	public void setdWScale(float dWScale) {
		this.dWScale = dWScale;
	}



	public ImageAdapter.MyCardViewHolder getHolder1() {
		return holder1;
	}



	public void setHolder1(ImageAdapter.MyCardViewHolder holder1) {
		this.holder1 = holder1;
	}



	public CardWordQuanData getQuandata() {
		return quandata;
	}



	public void setQuandata(CardWordQuanData quandata) {
		this.quandata = quandata;
	}



	/**
	 * Rebinds a reused view in guess mode: it re-initialises the holder, clears the finished-vote
	 * flag and restarts the load timer. The word is cut with factor 17 here, so 720 pixels keeps
	 * 720*17/640 = 19 characters before "...".
	 */
	public void initlize(){
		holder1 = (ImageAdapter.MyCardViewHolder) cardView.getTag();
		holder1.init(iScreenWidth, tf);
		
		bGuessWord = true;
		bVoteWordFinish = false;
		
		String strButtonWord = cardRecord.getWord();
		if(strButtonWord != null){
			if(iScreenWidth > 640){
				if(strButtonWord.length() > (iScreenWidth*20/640))
					strButtonWord = strButtonWord.substring(0,iScreenWidth*17/640)+"...";
			}
			else{
				if(strButtonWord.length() > 15)
					strButtonWord = strButtonWord.substring(0,13)+"...";
			}
			holder1.cardword.setText(strButtonWord);
		}
		
		dwVoteBeginTime = System.currentTimeMillis();
	}
	
	
	/**
	 * Plays the example sentence. The player is built on the first call and then reused; if
	 * neither the asset nor the file loads, it is released and left null so the next call tries
	 * again.
	 */
	public void playsentence()
	{
		// An existing, already prepared player is simply started again.
		if(mMediaPlayer03 != null){
			mMediaPlayer03.setVolume(1.0f, 10.0f);
			mMediaPlayer03.start();
		}
		else{
			if(mMediaPlayer03 == null){
				String strAudioPath = cardRecord.getExampleAudioPath();
	    		if(strAudioPath != null&&strAudioPath.length()>0){
	    			mMediaPlayer03 = new MediaPlayer();
					try {
						// The asset lookup swaps .jiong for .mp3; an audio path stored as a .mp3
						// name opens unchanged.
						AssetFileDescriptor fd = context.getAssets().openFd(strAudioPath.replaceAll(".jiong", ".mp3"));
		    			mMediaPlayer03.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
		    			mMediaPlayer03.prepare();
		    			mMediaPlayer03.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    			fd.close();    			
					} catch (Exception e) {
						e.printStackTrace();
						
	    				try{
	    					File file ;
	    					// File fallback. Without SD the path is flattened, so
	    					// "uploads/voices/A/apple.jiong" becomes
	    					// "uploads.voices.A.apple.jiong". With SD a .mp3 or .wav ending
	    					// becomes .jiong, so "a/b.mp3" becomes "a/b.jiong". Either result is
	    					// appended to strDirPath.
	    					if(!bUseSD){
	    						strAudioPath = strAudioPath.replaceAll("/", ".");
	    					}
	    					else{
	    						if(strAudioPath.endsWith(".mp3"))
	    							strAudioPath = strAudioPath.substring(0, strAudioPath.length() - 3) + "jiong";
	    						else if(strAudioPath.endsWith(".wav"))
	    							strAudioPath = strAudioPath.substring(0, strAudioPath.length() - 3) + "jiong";
	    					}
	    					file = new File(strDirPath+strAudioPath);
	    					FileInputStream fis = new FileInputStream(file);
		        		    FileDescriptor fd = fis.getFD();
		        		    mMediaPlayer03.setDataSource(fd);
		        		    // The player keeps its own copy of the descriptor, so the file is closed
		        		    // before prepare, which may throw.
		        		    fis.close();
		        		    mMediaPlayer03.prepare();
		        		    mMediaPlayer03.setAudioStreamType(AudioManager.STREAM_MUSIC);
			        		} catch (Exception e1) {
			        				e1.printStackTrace();
			        				// No sound could be loaded: the next tap tries again.
			        				mMediaPlayer03.release();
			        				mMediaPlayer03 = null;
			        	    }
					}
	    		}
			}
		
			if(mMediaPlayer03 != null){
				mMediaPlayer03.setVolume(1.0f, 10.0f);
				mMediaPlayer03.start();
			}
		}
	}
	
	/**
	 * The link is kept in the comment layout's tag and marks bHaveLink; a tap opens
	 * AgreementActivity with the link as both data URI and "commentlink" extra.
	 */
	public void setCommentLink(String strCommentLink){
		RelativeLayout commentLinearLayout = holder1.commentLinearLayout;
		commentLinearLayout.setTag(strCommentLink);

		bHaveLink = true;
		// The tag is read at click time, so a later call only has to replace the tag.
		commentLinearLayout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(bHaveLink == true){
					String strText = (String)v.getTag();
		    		if(strText  != null &&strText.length()>0){
		    			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strText));
						it.putExtra("commentlink", strText);
						it.setClassName("com.veldetro.andriod.daily","com.veldetro.andriod.daily.upload.AgreementActivity");
						context.startActivity(it);
		    		}
				}
			}
		});
	}
	
	/**
	 * Reveal view: it reloads the sentence with the Chinese meaning, routes every link tap as code
	 * 101 with the URL, fixes the sentence icon, then calls voteSuccessFinish to play the word and
	 * mark the vote done.
	 */
	public void refreshWebView(){
		String summary = getWebStr(cardRecord,true);
		WebView cardweb = holder1.cardweb;
		if(summary != null){
			cardweb.loadDataWithBaseURL("",summary, "text/html","utf-8","");
			cardweb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Message msg_listData = new Message();
					msg_listData.what = 101;
					msg_listData.obj = url;
					mHandler.sendMessage(msg_listData);
					return true;
				}
			});
		}
		
		String strAudioPath = cardRecord.getExampleAudioPath();
		// Only when playback is allowed and the card has no sentence audio does the icon become
		// the download image.
		if(bCanPlaySentence == false){
			holder1.cardsentencesound.setBackgroundResource(R.drawable.sound);
			holder1.cardsentencesound.setVisibility(View.VISIBLE);
		}
		else{
			if(strAudioPath != null&&strAudioPath.length()!=0)
				holder1.cardsentencesound.setBackgroundResource(R.drawable.sound);
			else
				holder1.cardsentencesound.setBackgroundResource(R.drawable.card_download);
			holder1.cardsentencesound.setVisibility(View.VISIBLE);
		}
		
		voteSuccessFinish();
	}
	
	/**
	 * Loads the sentence page once per lifecycle. It returns true when a load was attempted, even
	 * if it threw, and false when there is no record or the page is already loaded.
	 */
	public boolean initWebInThread(){
		boolean bResult = false;

		if(cardRecord != null && bPreDisplaySentenceSuccess == false){
			try {
				
				// In guess mode the meaning is left out, which is also what sets strVoteWord for
				// the link handler below.
				String summary = getWebStr(cardRecord,(bGuessWord == false));
				WebView cardweb = holder1.cardweb;
				if(summary != null){
					cardweb.loadDataWithBaseURL(null,summary, "text/html","utf-8",null);
					cardweb.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// The guess check reads bGuessWord at tap time; any other tap, or a
							// miss, is passed on as code 101 with the raw URL.
							if(bGuessWord == true && !strVoteWord.equals("") && url.contains("myapp://app_action?")){
								// The token after the prefix is URL-decoded, because getWebStr
								// writes it raw into the href and the WebView hands it back
								// encoded.
								String strHtmlWord = url.substring("myapp://app_action?".length(),url.length());
								try {
									strHtmlWord = URLDecoder.decode(strHtmlWord,"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// A match sends code 108 with the card record as the guess result.
								boolean bIsVoteWord = judgeSimilar(strVoteWord,strHtmlWord);
								
								if(bIsVoteWord == true && cardRecord != null){
									Message msg_voteData = new Message();
									msg_voteData.what = 108;
									msg_voteData.obj = cardRecord;
									mHandler.sendMessage(msg_voteData);
								}
								else if(cardRecord != null){
									Message msg_listData = new Message();
									msg_listData.what = 101;
									msg_listData.obj = url;
									mHandler.sendMessage(msg_listData);
								}
							}
							else if(cardRecord != null){
								Message msg_listData = new Message();
								msg_listData.what = 101;
								msg_listData.obj = url;
								mHandler.sendMessage(msg_listData);
							}
							return true;
						}
					});
				}
				
				bPreDisplaySentenceSuccess = true;
			}catch(Exception e) {
				e.printStackTrace();
			}
			bResult = true;
		}

		return bResult;
	}
	
	/**
	 * Wires the sentence, favorite, word and alipay buttons. It returns false only when there is
	 * no record; exceptions are swallowed and still give true.
	 */
	public boolean initButtonOnListener(){
	    boolean bResult = false;
		if(cardRecord == null)
			return bResult;
		
		try{
			TextView cardword = holder1.cardword;
			TextView cardsentencesound = holder1.cardsentencesound;
			
			// The sentence button sends 130 when playback is not allowed and 132 when there is no
			// sentence audio; otherwise it plays the sentence.
			cardsentencesound.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(cardRecord != null){
						String strAudioPath = cardRecord.getExampleAudioPath();
						if (bCanPlaySentence == false){
							Message msg_data = new Message();
							msg_data.what = 130;
							mHandler.sendMessage(msg_data);
						}
						else if(strAudioPath == null||strAudioPath.length()==0){
							Message msg_data = new Message();
							msg_data.what = 132;
							mHandler.sendMessage(msg_data);
						}
						else{
							playsentence();
						}
					}
				}
			});
	
			TextView cardfavorite = holder1.cardfavorite;
			// The toggle flips the local flag and icon, then sends 133 with no payload, so the
			// receiver learns of the change only from the code.
			cardfavorite.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(cardRecord != null){
						bFavorite = !bFavorite;
						if(bFavorite == true)
				        	holder1.cardfavorite.setBackgroundResource(R.drawable.favorite);
				        else
				        	holder1.cardfavorite.setBackgroundResource(R.drawable.favorite_not);
						
						Message msg_data = new Message();
						msg_data.what = 133;
						mHandler.sendMessage(msg_data);
					}
				}
			});
			// The icon is set once here so it matches bFavorite before any tap.
			if(bFavorite == true)
	        	holder1.cardfavorite.setBackgroundResource(R.drawable.favorite);
	        else
	        	holder1.cardfavorite.setBackgroundResource(R.drawable.favorite_not);
			
			// In guess mode before the vote is done, a word tap sends 108 with the record.
			// Otherwise it reveals through voteSuccessFinish. Either way it then plays the word
			// audio.
			cardword.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(bVoteWordFinish == false && bGuessWord == true){
						Message msg_voteData = new Message();
						msg_voteData.what = 108;
						msg_voteData.obj = cardRecord;
						mHandler.sendMessage(msg_voteData);
					}
					else{
						voteSuccessFinish();
					}
					
					if(cardRecord != null){
						String strAudioPath = cardRecord.getWordAudioPath();
						String strEndUrl;
						if(strAudioPath != null && strAudioPath.length()>0){
							strEndUrl = strAudioPath;
							
							// Reusing one player means a new tap's reset stops any word audio
							// still playing, including audio voteSuccessFinish just started.
							if(mMediaPlayer01 == null)
								mMediaPlayer01 = new MediaPlayer();
							else
								mMediaPlayer01.reset();
							
							if(mMediaPlayer01 != null){
								try {
									// For the asset, both .jiong and .wav names become .mp3.
									AssetFileDescriptor fd = context.getAssets().openFd(strEndUrl.replaceAll(".jiong", ".mp3").replaceAll(".wav", ".mp3"));
									mMediaPlayer01.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
									mMediaPlayer01.prepare();
									mMediaPlayer01.setLooping(false);
									mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);
					    			fd.close();    			
								} catch (Exception e) {
									e.printStackTrace();
									
				    				try{
				    					File file ;
				    					if(!bUseSD){
				    						strEndUrl = strEndUrl.replaceAll("/", ".");
				    					}
				    					else{
				    						if(strEndUrl.endsWith(".mp3"))
				    							strEndUrl = strEndUrl.substring(0, strEndUrl.length() - 3) + "jiong";
				    						else if(strEndUrl.endsWith(".wav"))
				    							strEndUrl = strEndUrl.substring(0, strEndUrl.length() - 3) + "jiong";
				    					}
				    					file = new File(strDirPath+strEndUrl);
										FileInputStream fis = new FileInputStream(file);
										FileDescriptor fd = fis.getFD();
										mMediaPlayer01.setDataSource(fd);
										fis.close();
										mMediaPlayer01.prepare();
										mMediaPlayer01.setLooping(false);
					        		    mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);
						        		} catch (Exception e1) {
						        				e1.printStackTrace();
						        	    }
								}
				    		}

							if(mMediaPlayer01 != null){
								mMediaPlayer01.start();
							}
						}
					}
				}
			});
	
			// This layout sends the same code 130 as the sentence button when playback is blocked.
			LinearLayout alipayLinearLayout =   holder1.alipayLinearLayout;
			alipayLinearLayout.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Message msg_data = new Message();
					msg_data.what = 130;
					mHandler.sendMessage(msg_data);
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
		bResult = true;
		
		return bResult;
	}
	
	/**
	 * Marks the word as revealed: it plays the word audio through mMediaPlayer01 (asset first,
	 * then file), sends code 101 with the word, and sets bVoteWordFinish.
	 */
	private void voteSuccessFinish(){
		if(cardRecord != null){
			String strButtonWord = cardRecord.getWord();
			// reset returns an existing player to its idle state, which setDataSource requires.
			if(mMediaPlayer01 == null)
				mMediaPlayer01 = new MediaPlayer();
			else
				mMediaPlayer01.reset();
			
			if(mMediaPlayer01 != null){
				String strAudioPath = cardRecord.getWordAudioPath();
				
				try {
					AssetFileDescriptor fd = context.getAssets().openFd(strAudioPath.replaceAll(".jiong", ".mp3").replaceAll(".wav", ".mp3"));
					mMediaPlayer01.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
					mMediaPlayer01.prepare();
					mMediaPlayer01.setLooping(false);
					mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    			fd.close();    			
				} catch (Exception e) {
					e.printStackTrace();
					
    				try{
    					File file ;
    					if(!bUseSD){
    						strAudioPath = strAudioPath.replaceAll("/", ".");
    					}
    					else{
    						if(strAudioPath.endsWith(".mp3"))
    							strAudioPath = strAudioPath.substring(0, strAudioPath.length() - 3) + "jiong";
    						else if(strAudioPath.endsWith(".wav"))
    							strAudioPath = strAudioPath.substring(0, strAudioPath.length() - 3) + "jiong";
    					}
    					file = new File(strDirPath+strAudioPath);
						FileInputStream fis = new FileInputStream(file);
						FileDescriptor fd = fis.getFD();
						mMediaPlayer01.setDataSource(fd);
						fis.close();
						mMediaPlayer01.prepare();
						mMediaPlayer01.setLooping(false);
	        		    mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);
		        		} catch (Exception e1) {
		        				e1.printStackTrace();
		        	    }
				}
			}

			if(mMediaPlayer01 != null){
				mMediaPlayer01.start();
			}
			
			// The message carries the word rather than a URL.
			Message msg_listData = new Message();
			msg_listData.what = 101;
			msg_listData.obj = strButtonWord;
			mHandler.sendMessage(msg_listData);
			
			bVoteWordFinish = true;
		}
	}
	
	/**
	 * Reports whether loadFinish has run since the last release.
	 */
	public boolean bLoadImageFinish(){
		return bPreDisplayBitmapSuccess;
	}
	
	/**
	 * Finishes the display once: it shows the bitmap if one exists, sets the sentence and favorite
	 * buttons for the current mode, and logs the card id with the time since dwVoteBeginTime.
	 */
	public void loadFinish(){
		if(bPreDisplayBitmapSuccess == false){
			ImageView cardimage = holder1.cardimage;

			if(resizeBmp != null)
				cardimage.setImageBitmap(resizeBmp);
			String strAudioPath = cardRecord.getExampleAudioPath();
			// Icon rules: playback not allowed gives the sound icon. Allowed with audio also gives
			// the sound icon. Allowed without audio gives the download icon in guess mode,
			// otherwise the button is hidden.
			if(bCanPlaySentence == false){
				holder1.cardsentencesound.setBackgroundResource(R.drawable.sound);
				holder1.cardsentencesound.setVisibility(View.VISIBLE);
			}
			else{
				if(strAudioPath != null&&strAudioPath.length()!=0){
					holder1.cardsentencesound.setBackgroundResource(R.drawable.sound);
					holder1.cardsentencesound.setVisibility(View.VISIBLE);
				}
				else{
					if(bGuessWord == true){
						holder1.cardsentencesound.setBackgroundResource(R.drawable.card_download);
						holder1.cardsentencesound.setVisibility(View.VISIBLE);
					}
					else{
						holder1.cardsentencesound.setVisibility(View.GONE);
					}
				}		
			}
			
			// Favorite is offered only in guess mode.
			if(bGuessWord == true){
				holder1.cardfavorite.setVisibility(View.VISIBLE);
			}
			else{
				holder1.cardfavorite.setVisibility(View.GONE);
			}
			
			bPreDisplayBitmapSuccess = true;
			
			
			double dwNowTime2 = System.currentTimeMillis();
			double dwTime1 = dwNowTime2 - dwVoteBeginTime;
			Log.v("DBDemo_DBHelper","当前頁："+ cardRecord.getCardId().intValue()+";加载成功;完成花費時間:"+dwTime1);
		}
	}
	
	
	/**
	 * Builds one circle and one tip view per zone over the card image. Circles start blank;
	 * tapping one reveals and voices its word and blanks every other circle. OutOfMemoryError is
	 * caught as well as exceptions.
	 */
	public void addQuanQuan(){
		try {
			
		// It runs only with zone data, after the bitmap flag is set, and only while no overlays
		// exist; release clears the map so it can run again.
		if(quandata == null || bPreCreateBitmapSuccess == false || quanquanTextViewMap.size()!=0)
			return;
		
       List<QuanData> quandataList  = quandata.getQuanList();
       if(quandataList == null)
    	   return;
        
        int iX;
        int iY;
        int iWidth;
        int iHeight;
        QuanData quandata;
        
        int quancount = quandataList.size();
        for(int j = 0; j < quancount; j++){
        	quandata = quandataList.get(j);
        	
        	int iXTop = 0;
        	
        	// Example: zone x1 = 100 with dHScale 1.5 gives iX = 150.
        	iX= (int) (quandata.getZone_x1()*dHScale);
            iY = (int) (quandata.getZone_y1()*dWScale);
            iWidth = (int) (quandata.getZone_width()*dHScale);
            iHeight = (int) (quandata.getZone_height()*dHScale);
        	
        	android.widget.RelativeLayout.LayoutParams centerquan = new android.widget.RelativeLayout.LayoutParams(iWidth, iHeight);
        	
        	TextView buttonquan = new TextView(context);
        	// Offsets by screen width: under 320 it adds (20, 30); from 320 to 479 it adds (20,
        	// 40). From 480 up the offset scales with width, so 720 pixels adds 720*30/480 = 45
        	// and 720*70/480 = 105.
        	if(screenWidth >= 320 && screenWidth < 480){
        		centerquan.setMargins(iX+20, iXTop+iY+40, 0, 0);
        		buttonquan.setTextSize(17.0f);
        	}
        	else if(screenWidth >= 480){
        		centerquan.setMargins(screenWidth*30/480+iX, iXTop+screenWidth*70/480+iY, 0, 0);
        		buttonquan.setTextSize(18.0f);
        	}
        	else{
        		centerquan.setMargins(iX+20, iXTop+iY+30, 0, 0);
        		buttonquan.setTextSize(16.0f);
        	}	
        	
        	buttonquan.setTypeface(tf);
        	buttonquan.setTextColor(Color.rgb(105, 60, 58));
        	buttonquan.setHighlightColor(Color.RED);
        	buttonquan.setSingleLine(false);
        	buttonquan.setWidth(iWidth);
        	buttonquan.setHeight(iHeight);
        	buttonquan.setGravity(android.view.Gravity.CENTER);
        	
        	// Status 0 means hidden and 1 means revealed; the animation and restore code test it.
        	quandata.setiStatus(0);
        	buttonquan.setTag(quandata);
        	buttonquan.setBackgroundColor(0);
        	buttonquan.setBackgroundResource(R.drawable.quanquan_background2);
        	// A tap reveals this circle's word, blanks the others through quanquanrestore, hides
        	// its tip, sends 101 with the word and plays its audio.
        	buttonquan.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				try{	
    				QuanData quandata = (QuanData)v.getTag();
    				String strWord = quandata.getWord();
    				((TextView)v).setText(strWord);
    				quandata.setiStatus(1);
    				v.setTag(quandata);
    				v.setBackgroundResource(R.drawable.quanquan_background);
    				quanquanTextViewMap.put(quandata.getWord(), (TextView)v);  
    				
    				quanquanrestore(v);
    				
    				quanquanTipsMap.get(quandata.getWord()).setVisibility(View.GONE);
    				
    				Message msg_listData = new Message();
					msg_listData.what = 101;
					msg_listData.obj = quandata.getWord();
					mHandler.sendMessage(msg_listData);
    				
    				// The audio path comes from the word's first letter: "apple" gives
    				// "uploads/voices/A/apple.jiong", opened as an asset as
    				// "uploads/voices/A/apple.mp3".
    				String strAudioPath = strWord.substring(0, 1).toUpperCase();
    				String strEndUrl  = "uploads/voices/"+strAudioPath+"/"+strWord+".jiong";
    				
    				if(strEndUrl != null&&strEndUrl.length()>2){
    					if(mMediaPlayer02 != null){
    						mMediaPlayer02.reset();
    					}
    					else {
    						mMediaPlayer02 = new MediaPlayer();
    					}
    					
    					try{
 
    						AssetFileDescriptor fd =  getResources().getAssets().openFd(strEndUrl.replaceAll(".jiong", ".mp3"));
    						mMediaPlayer02.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getDeclaredLength());
				    		mMediaPlayer02.prepare();
				    		mMediaPlayer02.setLooping(false);
				    		mMediaPlayer02.setAudioStreamType(AudioManager.STREAM_MUSIC);
				    		mMediaPlayer02.start();
				    		fd.close();  
				    		
    					}catch(Exception e){
    						e.printStackTrace();
        					
    						try{
	    					File file ;
	    					if(!bUseSD){
	    						strEndUrl = strEndUrl.replaceAll("/", ".");
	    					}
	    					else{
	    						if(strEndUrl.endsWith(".mp3"))
	    							strEndUrl = strEndUrl.substring(0, strEndUrl.length() - 3) + "jiong";
	    						else if(strEndUrl.endsWith(".wav"))
	    							strEndUrl = strEndUrl.substring(0, strEndUrl.length() - 3) + "jiong";
	    					}
	    					file = new File(strDirPath+strEndUrl);
				    		FileInputStream fis = new FileInputStream(file);
				    		FileDescriptor fd = fis.getFD();
				    		mMediaPlayer02.setDataSource(fd);
				    		fis.close();
				    		mMediaPlayer02.prepare();
				    		mMediaPlayer02.setLooping(false);
				    		mMediaPlayer02.setAudioStreamType(AudioManager.STREAM_MUSIC);
				    		mMediaPlayer02.start();
        					} catch (Exception e1) {
        							e1.printStackTrace();
    					    }
    					}
    				}
    			} catch(Exception e){
					e.printStackTrace();
				}
    			}
    		});

        	// A repeated word replaces the earlier views in both maps but appears twice in the
        	// list.
        	quanquanWordList.add(quandata.getWord());
        	quanquanTextViewMap.put(quandata.getWord(), buttonquan);
        	if(holder1 != null && holder1.relativeLayout1 != null)
            holder1.relativeLayout1.addView(buttonquan, centerquan);
            
            // The tip uses the same LayoutParams as its circle, so both sit on the same zone.
            TextView buttontips = new TextView(context);
            if(screenWidth >= 320 && screenWidth < 480){
            	buttontips.setTextSize(17.0f);
        	}
        	else if(screenWidth >= 480){
        		buttontips.setTextSize(18.0f);
        	}
        	else{
        		buttontips.setTextSize(16.0f);
        	}
            
            buttontips.setWidth(iWidth);
            buttontips.setHeight(iHeight);
            buttontips.setBackgroundColor(0);
            buttontips.setBackgroundResource(R.drawable.quanquantip);
            
            quanquanTipsMap.put(quandata.getWord(), buttontips);
            buttontips.bringToFront();
            // The tip is added after its circle, so it is drawn over it.
            if(holder1 != null && holder1.relativeLayout1 != null)
            holder1.relativeLayout1.addView(buttontips, centerquan);
        }
       }catch(Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blanks every circle except v and sets each to status 0.
	 */
	private void quanquanrestore(View v){
		if(quanquanTextViewMap.size()>0){
			for(String strWord : quanquanWordList){
				TextView buttonquan = quanquanTextViewMap.get(strWord);
				if(!buttonquan.equals(v)){
					QuanData quandata = (QuanData)buttonquan.getTag();
					quandata.setiStatus(0);
					
					buttonquan.setTag(quandata);
					buttonquan.setText("");
					buttonquan.setBackgroundResource(R.drawable.quanquan_background2);
					
					quanquanTextViewMap.put(strWord, buttonquan);
				}
			}
		}
	}
	
	/**
	 * Clears the text of circles still at status 0 once the tip animation has ended.
	 */
	public void quanquanAnmiFinish(){
		if(quanquanTextViewMap.size()>0){
			for(String strWord : quanquanWordList){
				TextView buttonquan = quanquanTextViewMap.get(strWord);
				QuanData quandata = (QuanData)buttonquan.getTag();
				
				if(quandata.getiStatus() == 0){
					buttonquan.setText("");
					quanquanTextViewMap.put(strWord, buttonquan);
				}
			}
		}
	}
	
	/**
	 * Shows the tips over unrevealed circles, then after 500 ms runs quanquanAnmi, which in turn
	 * runs quanquanAnmiFinish 500 ms later. The posts go out even when there are no overlays.
	 */
	public void quanquanAnmiBegin(){
		if(quanquanTextViewMap.size()>0){
			TextView buttonquan;
			TextView buttontips;
			QuanData quandata;
			for(String strWord : quanquanWordList){
				buttonquan = quanquanTextViewMap.get(strWord);
				quandata = (QuanData)buttonquan.getTag();
				
				if(quandata.getiStatus() == 0){
					buttontips = quanquanTipsMap.get(strWord);
					buttontips.setVisibility(View.VISIBLE);
				}
			}
		}
		
		mHandler.postDelayed(uncommonAnmiBeginRunnable, 500);
	}
	
	/**
	 * Hides each unrevealed tip and starts uncommonAnmi on it, then schedules quanquanAnmiFinish.
	 */
	public void quanquanAnmi(){
		if(quanquanTextViewMap.size()>0){
			TextView buttonquan;
			TextView buttontips;
			QuanData quandata;
			for(String strWord : quanquanWordList){
				buttonquan = quanquanTextViewMap.get(strWord);
				quandata = (QuanData)buttonquan.getTag();
				int iStatus = quandata.getiStatus();
				
				buttonquan.setGravity(android.view.Gravity.CENTER);
				if(iStatus == 0){
					buttontips = quanquanTipsMap.get(strWord);
					buttontips.setVisibility(View.GONE);
					buttontips.startAnimation(uncommonAnmi);
				}
			}
		}
		
		mHandler.postDelayed(uncommonAnmiFinishRunnable, 500);
	}

	
	public String getWebStr(CardRecord cardRecord,boolean bAddMeancn) {		
		StringBuffer stringbuffer = new StringBuffer();
		String wordsplit[] = null;
		Pattern splitPattern = null;
		int isubTextLength = 0;
		
		double dwNowTime1 = System.currentTimeMillis();
		
		if (cardRecord != null) {
			String wordpre = cardRecord.getWord();
			String example =  cardRecord.getExample();
			
			stringbuffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n ");
			stringbuffer.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en-US\" xml:lang=\"en-US\">\n");
			stringbuffer.append("<head>\n");
			stringbuffer.append("<title>Jiongji</title>\n");
			stringbuffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />\n");
			stringbuffer.append("<style type=\"text/css\">\n");
			stringbuffer.append("a:link{color:#498f9b} a:hover {background-color:grey; color:#fff}\n ");
			stringbuffer.append(".abc{ text-decoration: none;color:#693C3A; word-spacing:25px; line-height:25px;}\n");  
			stringbuffer.append(".e{ text-decoration: none; border:1px solid #498f9b; text-align:center;color:#A03c3A;}\n");
			stringbuffer.append(".abcvote{ text-decoration:underline;color:#693C3A; word-spacing:25px; line-height:25px;}\n");
			stringbuffer.append("@font-face { font-family: 'helvetica'; src: url('file:///android_asset/fonts/Times New Roman.ttf');}body { filter:alpha(opacity:100);background:rgba(255,255,255,0);font-family: 'helvetica'; }\n");
			stringbuffer.append("</style>\n");
			stringbuffer.append("</head>\n");
			stringbuffer.append("<body >\n");
				
			// 单词的分隔符只考虑空格
			splitPattern = Pattern.compile("[,.?:;!，\"“”]+");
			// Tokens split on runs of whitespace; punctuation is handled per token below.
			wordsplit = example.trim().split("\\s+");
			try {
				for(int i = 0; i < wordsplit.length; i++){
					String text = wordsplit[i];
					// Java's split drops trailing empty pieces, so a token made only of
					// punctuation, such as "...", gives an empty array and is skipped.
					String[] textArray = splitPattern.split(text.trim());
					if (null == textArray || textArray.length == 0) {
						continue;
					}
					if (textArray.length == 1) {
						String strWord = textArray[0];
						
						stringbuffer.append(String.format("<a href=\"myapp://app_action?%s\" style=\"color:#693C3A;\" class=\"abc\">%s</a>", strWord, text));
						stringbuffer.append("<a> </a>");
					} else {
						// Each piece links its own text but shows everything up to where the next
						// piece starts, so punctuation stays in view. Example: "yes,sir." splits
						// into "yes" and "sir"; "sir" is found at 4, so the links show "yes," and
						// "sir.". A leading quote gives an empty first piece, which is skipped and
						// so ends up in the first shown piece.
						isubTextLength = 0;
						for (int j = 0; j < textArray.length; j++) {
							String subText = textArray[j];
							if (subText.length() > 0) {
								int iBegin = isubTextLength, iEnd;
								if (j != textArray.length - 1) {
									String strNextText = textArray[j + 1];
									// The next piece is looked for after this one, which it may repeat.
									int iNextStrPos = text.indexOf(strNextText,text.indexOf(subText,iBegin) + subText.length());
									iEnd = iNextStrPos;
								} else {
									iEnd = text.length();
								}
								isubTextLength = iEnd;
								String strShowText = text.substring(iBegin, iEnd);
								stringbuffer.append(String.format("<a href=\"myapp://app_action?%s\" style=\"color:#693C3A;\" class=\"abc\">%s</a>", subText, strShowText));
								stringbuffer.append("<a> </a>");
							}
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			// Only the branch without the meaning sets strVoteWord, which turns on guess checking
			// in initWebInThread's link handler.
			if(bAddMeancn){
				stringbuffer.append(String.format("<p style=\"color:#693C3A; \" class=\"abc\" >%s</p>",cardRecord.getInterpretCn()));
			}
			else{
				strVoteWord = wordpre;
			}
			
			stringbuffer.append("</body>\n");
			stringbuffer.append("</html>\n");
			
			double dwNowTime2 = System.currentTimeMillis();
			double dwTime1 = dwNowTime2 - dwNowTime1;
			Log.v("DBDemo_DBHelper","MyCardViewNewLayout getWebStr():"+dwTime1);
			
			return  stringbuffer.toString();
		}
		
		return  null;
	}
	
	/**
	 * Decides whether a tapped token counts as the target word, using its base form from the
	 * dictionary database when one exists.
	 */
	private boolean judgeSimilar(String strWord,String strSentence){
		String strPro = strSentence;
		boolean bHavePro = false;
		try{
			// Only the first row is read, because the loop breaks after one pass; a database
			// failure leaves bHavePro false.
			Cursor cur = dictionaryDBManager.getWordPrototype(strSentence);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String strPro1 = cur.getString(0);
				if(strPro1 != null && strPro1.length()>0){
					strPro = strPro1;
					bHavePro = true;
				}
				cur.moveToNext();
				break;
			}
			cur.close();
		}catch(Exception e){
			e.printStackTrace();
			}
		
		// With a base form the match must be exact, ignoring case: tapped "running" with base
		// "run" matches target "run". Without a row it falls back to a prefix test, so "running"
		// still matches "run", and so would "runner".
		if(bHavePro){
			if (strPro.toLowerCase().equals(strWord.toLowerCase()) == true || strSentence.toLowerCase().equals(strWord.toLowerCase()) == true)
				return true;
		}
		else{
			if (strPro.toLowerCase().startsWith(strWord.toLowerCase()) == true
					|| strSentence.toLowerCase().startsWith(strWord.toLowerCase()) == true) 
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * Frees the card's bitmap, players and zone data, clears the one-shot flags and removes the
	 * overlay views so the layout can be bound again. When bRemove is true it also detaches
	 * cardView.
	 */
	public synchronized void release(boolean bRemove){	
		try {
			lockRelease.lock();
			if( resizeBmp != null){
				//释放图片资源
				if(resizeBmp.isRecycled() == false)
					resizeBmp.recycle();
				resizeBmp = null;
			}
			
			if(cardRecord != null){
				cardRecord = null;
			}
			
			if(mMediaPlayer01 != null){
				mMediaPlayer01.release();
				mMediaPlayer01 = null;
			}

			if(mMediaPlayer02 != null){
				mMediaPlayer02.release();
				mMediaPlayer02 = null;
			}
			
			if(mMediaPlayer03 != null){
				mMediaPlayer03.release();
				mMediaPlayer03 = null;
			}
			
			if(mSoundPool3 != null){
				mSoundPool3.stop(iSoundId);
				mSoundPool3.release();
				mSoundPool3 = null;
			}
			
			if(quandata != null){
				quandata.getQuanList().clear();
				quandata = null;
			}
			
			// With these cleared, initWebInThread and loadFinish may run again, and addQuanQuan
			// waits until bPreCreateBitmapSuccess is set true once more.
			bVoteWordFinish = false;
			bPreCreateBitmapSuccess = false;
			bPreDisplaySentenceSuccess = false;
			bPreDisplayBitmapSuccess = false;
			
			if(cardView != null){
				try{
					ImageAdapter.MyCardViewHolder holder1 = (ImageAdapter.MyCardViewHolder) cardView.getTag();
	
					// Overlays are removed through the holder currently tagged on cardView, and
					// the maps are cleared so addQuanQuan's guard passes next time.
					if(quanquanTextViewMap.size()>0){
						for(String strWord : quanquanWordList){
							holder1.relativeLayout1.removeView(quanquanTextViewMap.get(strWord));
							holder1.relativeLayout1.removeView(quanquanTipsMap.get(strWord));
						}
						
						quanquanWordList.clear();
						quanquanTextViewMap.clear();
						quanquanTipsMap.clear();
					}
					
					if(bRemove)
						removeView(cardView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e){
			e.printStackTrace();
		}finally {
			// The unlock runs even after a swallowed failure, and a collection is then requested
			// for the freed bitmap.
			lockRelease.unlock();
			System.gc();
		}
	}
}
