/*
 * Sets up storage and the databases, builds the card pager, the navigator grid and the
 * uncommon-word list, and then answers what these views and the dialogs send. The child views and
 * dialogs report to one main-thread Handler, which chooses the action by msg.what. onCreate must
 * run first. It picks the storage folder, copies the bundled databases when they are missing,
 * opens them and hands them to the application object, all before any adapter is built. Worker
 * threads fetch the catalogue and upload the records, then return to the main thread through
 * mHandler.post. Download results come back through the download manager's observer, and gesture
 * commands call in through the DisplayEngine methods at the end.
 */
package com.veldetro.andriod.daily.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.VeldetroApplication;
import com.veldetro.andriod.daily.adapter.AlipayPickerAdapter;
import com.veldetro.andriod.daily.adapter.GridViewEfficientAdapter;
import com.veldetro.andriod.daily.adapter.ImageAdapter;
import com.veldetro.andriod.daily.adapter.UncommonWordDayAdapter;
import com.veldetro.andriod.daily.adapter.ViewFlow;
import com.veldetro.andriod.daily.api.CardTrack;
import com.veldetro.andriod.daily.api.Playlist;
import com.veldetro.andriod.daily.api.PlaylistEntry;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.data.FileUtils;
import com.veldetro.andriod.daily.data.HttpUploader;
import com.veldetro.andriod.daily.data.JsonFileControl;
import com.veldetro.andriod.daily.data.VoteWordRecord;
import com.veldetro.andriod.daily.data.WordDataDatabase;
import com.veldetro.andriod.daily.dialog.ExitProgressDialog;
import com.veldetro.andriod.daily.dialog.NotInternetDialog;
import com.veldetro.andriod.daily.dialog.NotWifiDialog;
import com.veldetro.andriod.daily.media.DisplayEngine;
import com.veldetro.andriod.daily.service.DownloadService;
import com.veldetro.andriod.daily.service.MessageService;
import com.veldetro.andriod.daily.service.UpgradeService;
import com.veldetro.andriod.daily.util.download.DownloadJob;
import com.veldetro.andriod.daily.util.download.DownloadJobListener;
import com.veldetro.andriod.daily.util.download.DownloadTask;
import com.veldetro.andriod.daily.util.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import payment.PaymentService;

/**
 * The launcher: copies the bundled databases on first start, shows the cards in the pager and
 * answers what the pages, the navigator grid, the uncommon-word list and the dialogs post.
 */
public class VeldetroDailyActivity extends Activity implements DisplayEngine {

	private static final String TAG = "VeldetroDailyActivity";
	/**
	 * Name of the shared preferences file that getStoragePath reads the "path" key from; it is
	 * public, so the same file can be opened elsewhere.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Intent action checked by openWidgetCard from both onCreate and onNewIntent; the card to open
	 * comes in the "card_id" extra.
	 */
	public static final String APP_WIDGET_CLICK = "com.veldetro.andriod.daily.appwidget.APP_WIDGET_CLICK";
	/**
	 * Default storage folder, relative to FileUtils' base; isUseSD treats a path equal to this as
	 * meaning external storage.
	 */
	private static final String SD_FOLDER = "android/veldetro/";
	/**
	 * Prefix of a link posted with code 101; the rest of the link is URL-encoded and is decoded
	 * before the dictionary lookup.
	 */
	private static final String SENTENCE_LINK = "myapp://app_action?";
	/**
	 * Limit passed to addUncommonWord when a word is added from the meaning dialog.
	 */
	private static final int MAX_UNCOMMON_WORD_COUNT = 1000;

	private VeldetroApplication application;
	/**
	 * strFilePath is relative and goes to WordDataDatabase and copyDatabase; strDirPath puts
	 * getSDPATH in front of it and is what DBHelper, the adapters and the card tracks receive.
	 */
	private String strFilePath;
	private String strDirPath;
	private boolean bUseSD;
	private WordDataDatabase wordCardDatabase;
	private WordDataDatabase payDatabase;
	private DBHelper dictionaryDBManager;
	private DBHelper userRecordDBManager;

	private ViewFlow viewFlow;
	private ImageAdapter imageAdapter;
	private GridViewEfficientAdapter gridAdapter;
	private View navigatorLayout;
	private ListView uncommonListView;
	private Button playButton;
	private TextView newCardCountView;
	private Typeface typeface;
	private int iScreenWidth;
	/**
	 * Milliseconds at which the current page was switched in; voteSuccess subtracts it to get the
	 * time spent on the guess.
	 */
	private double dwPageShownTime;
	/**
	 * Only togglePlayer flips this, so the button label and exit() rely on it matching the
	 * player's state.
	 */
	private boolean bPlaying = false;
	// The card whose sentence audio a page asked for (132): it plays once downloaded
	private Integer iSentenceCardToPlay;

	/**
	 * The storage folder: the path kept in the prefs, or the app's files folder when there is no
	 * external storage (the same rule as UpdateService and UpgradeService).
	 */
	public static String getStoragePath(Context context) {
		// With no stored path this is SD_FOLDER, which isUseSD then reads as external storage.
		String path = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("path", SD_FOLDER);
		String state = Environment.getExternalStorageState();
		// Shared storage also counts as present; only other states fall back to the internal files
		// folder, which isUseSD then reads as not using the SD card.
		if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_SHARED))
			path = context.getFilesDir().getPath() + "/";
		return path;
	}

	public static boolean isUseSD(String strFilePath) {
		// An exact match, not a prefix: any other stored path, including the internal fallback,
		// gives false.
		return strFilePath.equals(SD_FOLDER);
	}

	/**
	 * Page, grid, list and dialog callbacks all reach the activity through this handler, so their
	 * work runs on the main thread; codes not listed are ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				String strWord = (String) msg.obj;
				if (strWord.startsWith(SENTENCE_LINK))
					strWord = URLDecoder.decode(strWord.substring(SENTENCE_LINK.length()));
				// Passing the current page lets the dialog offer "Add to uncommon words" for that
				// card; case 124 passes null and gets no such button.
				showWordMean(strWord, getCurrentPage());
				break;
			case 108:
				voteSuccess((CardRecord) msg.obj);
				break;
			case 112:
			case 125:
				// 112 and 125 both carry a showCard tag: a card id, or a negative Z_PK for a
				// sentence card.
				showCard((Integer) msg.obj);
				break;
			case 117:
				exit();
				break;
			case 122:
				// 122 resumes a download that the mobile-network dialog held back.
				startDownload(neededCardIds(), 0);
				break;
			case 124:
				showWordMean((String) msg.obj, null);
				break;
			case 130:
				showPurchasePicker();
				break;
			case 132:
				MyCardViewNewLayout page = getCurrentPage();
				if (page != null && page.getCardRecord() != null) {
					// Remembered so that downloadSuccess plays the audio only if this same card is
					// still shown when its download ends.
					iSentenceCardToPlay = page.getCardRecord().getCardId();
					ArrayList<Integer> cardIds = new ArrayList<Integer>();
					cardIds.add(iSentenceCardToPlay);
					startDownload(cardIds, 1);
				}
				break;
			case 133:
				// The page already holds the new favourite state; storeFavorite copies it into the
				// record and the database.
				storeFavorite(getCurrentPage());
				break;
			case 135:
				deleteCard((Integer) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlinearcontrol);
		application = (VeldetroApplication) getApplication();

		strFilePath = getStoragePath(this);
		bUseSD = isUseSD(strFilePath);
		// The DBHelper managers need this absolute path, while WordDataDatabase takes the relative
		// one together with bUseSD.
		strDirPath = new FileUtils(this, bUseSD).getSDPATH() + strFilePath;
		// The copies must come before the databases are opened below, so that a first start finds
		// the files in place.
		copyDatabase(R.raw.jiongcarddaily, "jiongcarddaily.db");
		copyDatabase(R.raw.jiongdailydictionary, "jiongdailydictionary.db");
		copyDatabase(R.raw.jiongdailyuserrecord, "jiongdailyuserrecord.db");
		copyDatabase(R.raw.jiongpayrecord, "jiongpayrecord.db");

		wordCardDatabase = new WordDataDatabase(this, strFilePath + "jiongcarddaily.db", false, bUseSD);
		payDatabase = new WordDataDatabase(this, strFilePath + "jiongpayrecord.db", false, bUseSD);
		dictionaryDBManager = new DBHelper(this, strDirPath + "jiongdailydictionary.db");
		userRecordDBManager = new DBHelper(this, strDirPath + "jiongdailyuserrecord.db");
		application.setWordCardDatabase(wordCardDatabase);
		application.setDictionaryDBManager(dictionaryDBManager);
		application.setUserRecordDBManager(userRecordDBManager);
		// The full card list (type 0, with an empty filter map) is kept on the application, where
		// the pager, the navigator and deleteCard all reach it.
		application.setCardRecordList(wordCardDatabase.getCardIDDataList(new HashMap<Integer, Integer>(), 0));
		// Registers this activity as the DisplayEngine, so gesture commands can turn pages and
		// open the lists.
		application.setmIntentDisplayEngine(this);

		Display display = getWindowManager().getDefaultDisplay();
		iScreenWidth = display.getWidth();
		typeface = Typeface.createFromAsset(getAssets(), "fonts/markerfeltthin.ttf");
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		Animation fadeAnimation = new AlphaAnimation(0.2f, 1.0f);
		fadeAnimation.setDuration(500);

		imageAdapter = new ImageAdapter(this, bUseSD, strDirPath, display, mHandler, wordCardDatabase,
				rotateAnimation, dictionaryDBManager, fadeAnimation);
		imageAdapter.setCardList(application.getCardRecordList());
		// Sentence cards come from the pay database and stand before the word cards in the pager
		// (see showCard and togglePlayer).
		imageAdapter.setCardAlipayList(payDatabase.getAliPayCardRecordDataList());
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				// This also runs when ViewFlow reselects a page after a data change, so a refresh
				// restarts the guess timer.
				dwPageShownTime = System.currentTimeMillis();
				((MyCardViewNewLayout) view).quanquanAnmiBegin();
			}
		});
		viewFlow.setAdapter(imageAdapter);

		gridAdapter = new GridViewEfficientAdapter(this, iScreenWidth, typeface, mHandler, fadeAnimation, bUseSD,
				strDirPath, wordCardDatabase);
		((GridView) findViewById(R.id.navigatorgridlview)).setAdapter(gridAdapter);
		navigatorLayout = findViewById(R.id.navigatorlayout);
		uncommonListView = (ListView) findViewById(R.id.uncommonworddaygridlview);
		uncommonListView.setAdapter(new UncommonWordDayAdapter(this, wordCardDatabase, iScreenWidth, typeface,
				mHandler, fadeAnimation, bUseSD, strDirPath));
		((GestureOverlayView) findViewById(R.id.HomeLinearLayout))
				.addOnGesturePerformedListener(application.getPlayerGestureHandler());
		newCardCountView = (TextView) findViewById(R.id.textnumbermain);
		playButton = (Button) findViewById(R.id.mainmenu);
		// playButton must be assigned before this, because linkButtons sets its click listener.
		linkButtons();
		((EditText) findViewById(R.id.actvWord)).addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				searchCards(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		application.getDownloadManager().registerDownloadObserver(new DownloadJobListener() {
			public void downloadStarted() {
			}

			public void downloadSuccess(DownloadJob job) {
				// Type 1 marks a sentence-audio download, as queued by case 132 or the sentence
				// button.
				if (job.iDonwloadType == 1) {
					MyCardViewNewLayout page = getCurrentPage();
					// Both checks are needed: the finished job must be the remembered card, and
					// the page must still show it; after a swipe away nothing plays.
					if (job.getCardID().equals(iSentenceCardToPlay) && page != null && page.getCardRecord() != null
							&& page.getCardRecord().getCardId().equals(iSentenceCardToPlay))
						page.playsentence();
				} else {
					// Any other finished download updates the pages, the visible grid and the
					// new-card count.
					refreshCards();
				}
			}

			public void downloadFailure(DownloadJob job) {
			}
		});

		startService(new Intent(this, MessageService.class));
		startService(new Intent(this, UpgradeService.class));
		// Started after newCardCountView is found, because its result is written into that view.
		loadCatalogue();
		// Handles the case where a widget tap launched the activity; later taps on the running
		// instance come through onNewIntent.
		openWidgetCard(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openWidgetCard(intent);
	}

	/**
	 * A tap on the home-screen widget opens the app on the card of its word.
	 */
	private void openWidgetCard(Intent intent) {
		if (intent != null && APP_WIDGET_CLICK.equals(intent.getAction()))
			showCard(intent.getIntExtra("card_id", 0));
	}

	private void copyDatabase(int iRawId, String strName) {
		FileUtils fileUtils = new FileUtils(this, bUseSD);
		// Copies only when the file is missing, so a database already on storage keeps its user
		// data across starts.
		if (!fileUtils.isExist(strFilePath + strName))
			fileUtils.writeToSDPATHFromInput(strFilePath, strName, getResources().openRawResource(iRawId));
	}

	private void linkButtons() {
		findViewById(R.id.popupwindow_btnAllCard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNavigator(0, false);
			}
		});
		findViewById(R.id.popupwindow_btnFavoriteCard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNavigator(1, false);
			}
		});
		findViewById(R.id.popupwindow_btnDeleteCard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete mode shows all cards, with the delete marks turned on.
				showNavigator(0, true);
			}
		});
		findViewById(R.id.uncommonworddaybottom).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				uncomonword();
			}
		});
		findViewById(R.id.popupwindow_btnDownloadAllCard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadCards();
			}
		});
		findViewById(R.id.popupwindow_btnDownloadSentence).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Asks for as many example-audio ids as getNeedUpgradeExampleAudioCount reports
				// and queues them as type 1; an empty result starts nothing.
				startDownload(wordCardDatabase.getDbManager().getNeedUpgradeExampleAudio(
						wordCardDatabase.getDbManager().getNeedUpgradeExampleAudioCount()), 1);
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlayer();
			}
		});
	}

	/**
	 * Fetches the card catalogue into ZWORDID and shows how many cards are not downloaded yet.
	 */
	private void loadCatalogue() {
		final String strUrl = application.getStrJsonIPServer() + "service/cards/ids.json";
		new Thread() {
			public void run() {
				try {
					// Runs on this worker thread because it is a network call.
					String strJson = DownloadTask.download(strUrl);
					wordCardDatabase.insertCardIdData(new JsonFileControl(VeldetroDailyActivity.this, bUseSD)
							.getCardIDListFromString(strJson));
				} catch (Exception e) {
					Log.e(TAG, "catalogue: " + e);
				}
				// Posted after the try block, so the count refreshes from whatever is stored even
				// when the fetch or the insert fails.
				mHandler.post(new Runnable() {
					public void run() {
						newCardCountView.setText(String.valueOf(getNewCardCount()));
					}
				});
			}
		}.start();
	}

	private int getNewCardCount() {
		return wordCardDatabase.querNeedDownloadCardCountByGetTime(wordCardDatabase.querCardRecordGetMaxPublicTime());
	}

	private ArrayList<Integer> neededCardIds() {
		// getNewCardCount supplies the limit argument, so the download covers the cards counted as
		// new.
		return wordCardDatabase.getDbManager().getNeedDownloadCardPublicTimeList(
				wordCardDatabase.queryAllIDGetMaxPublicTime(), getNewCardCount());
	}

	/**
	 * The download command: no network shows NotInternetDialog, a mobile network asks first
	 * (NotWifiDialog posts 122 to go on), Wi-Fi goes on at once.
	 */
	private void downloadCards() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active.
		if (info == null || !info.isConnected())
			new NotInternetDialog(this, iScreenWidth).show();
		else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			new NotWifiDialog(this, mHandler, iScreenWidth).show();
		else if (getNewCardCount() > 0)
			startDownload(neededCardIds(), 0);
	}

	private void startDownload(ArrayList<Integer> cardIds, int iType) {
		// An empty list starts no service.
		if (cardIds.isEmpty())
			return;
		Intent intent = new Intent(this, DownloadService.class);
		intent.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
		intent.putExtra(DownloadService.EXTRA_DOWNLOAD_CARDLIST_ENTRY, cardIds);
		intent.putExtra(DownloadService.EXTRA_DOWNLOAD_TYPE, iType);
		startService(intent);
	}

	private void refreshCards() {
		imageAdapter.notifyDataSetChanged();
		// The grid is only notified while visible; showNavigator notifies it again whenever it is
		// shown.
		if (navigatorLayout.getVisibility() == View.VISIBLE)
			gridAdapter.notifyDataSetChanged();
		newCardCountView.setText(String.valueOf(getNewCardCount()));
	}

	public MyCardViewNewLayout getCurrentPage() {
		// Null when ViewFlow has no child, for example when the adapter is empty; every caller
		// checks for it.
		return (MyCardViewNewLayout) viewFlow.getSelectedView();
	}

	/**
	 * Shows the word with its accent and meaning from the dictionary and records the search. From
	 * a card page the word can be added to the uncommon words.
	 */
	private void showWordMean(final String strWord, final MyCardViewNewLayout page) {
		String strMessage = "No entry in the dictionary";
		Cursor cur = dictionaryDBManager.getWordMean(strWord);
		// Column 0 and column 1 of the first row make up the message; with no row the default text
		// stays.
		if (cur.moveToFirst())
			strMessage = cur.getString(0) + "\n" + cur.getString(1);
		cur.close();
		// The search is recorded whether or not the dictionary had an entry.
		userRecordDBManager.addSearchRecord(strWord);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(strWord).setMessage(strMessage)
				.setNegativeButton(R.string.cancel, null);
		if (page != null && page.getCardRecord() != null) {
			final CardRecord card = page.getCardRecord();
			builder.setPositiveButton("Add to uncommon words", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					wordCardDatabase.getDbManager().addUncommonWord(strWord, card.getCardId(), null,
							card.getSentence_id(), MAX_UNCOMMON_WORD_COUNT);
				}
			});
		}
		builder.show();
	}

	/**
	 * The guess matched the card word: the vote is recorded, the card marked read and the page
	 * revealed.
	 */
	private void voteSuccess(CardRecord card) {
		VoteWordRecord vote = new VoteWordRecord();
		vote.setCardRecord(card);
		vote.setCardRecordId(card.getCardId());
		vote.setStrWrod(card.getWord());
		vote.setStrGuess1("");
		vote.setStrGuess2("");
		vote.setStrGuess3("");
		// For example, a page switched in at 10000 ms and a match at 14500 ms record 4500 ms.
		vote.setDwVoteUseTime(System.currentTimeMillis() - dwPageShownTime);
		userRecordDBManager.addVoteRecord(vote);
		wordCardDatabase.getDbManager().setWordHasRead(card.getCardId());
		card.setIs_read(true);
		MyCardViewNewLayout page = getCurrentPage();
		// An identity comparison: the page is refreshed only if it shows this very record object.
		if (page != null && page.getCardRecord() == card)
			page.refreshWebView();
	}

	private void storeFavorite(MyCardViewNewLayout page) {
		if (page == null || page.getCardRecord() == null)
			return;
		CardRecord card = page.getCardRecord();
		card.setbIsFavorite(page.isbFavorite());
		wordCardDatabase.getDbManager().changeCardRecordFavoriteState(card.getCardId(), page.isbFavorite(), true,
				null);
	}

	private void deleteCard(Integer cardId) {
		wordCardDatabase.getDbManager().setWordDeleteStatus(cardId, true);
		ArrayList<CardRecord> cards = application.getCardRecordList();
		// The loop stops at the first match, so shifting the indices by the removal does no harm.
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).getCardId().equals(cardId)) {
				cards.remove(i);
				break;
			}
		}
		// The pager reselects its current position, clamped to the new count, so the page that
		// follows moves into view.
		imageAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows a card in the pager: a sentence card by its negative Z_PK, any other by its card id.
	 * Word cards stand in the pager after the sentence cards, newest first.
	 */
	public void showCard(int iTag) {
		hideLists();
		ArrayList<CardRecord> sentenceCards = imageAdapter.getCardAlipayList();
		ArrayList<CardRecord> cards = imageAdapter.getCardList();
		for (int i = 0; i < sentenceCards.size(); i++) {
			// A negative tag is matched against the Z_PK with its sign flipped: -7 selects the
			// sentence card whose iZpk is 7.
			if (iTag < 0 && sentenceCards.get(i).getiZpk() == -iTag) {
				viewFlow.setSelection(i);
				return;
			}
		}
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).getCardId() == iTag) {
				// Word cards are laid out in reverse after the sentence cards: with 3 sentence
				// cards and 10 cards, i = 2 goes to position 3 + 10 - 1 - 2 = 10.
				viewFlow.setSelection(sentenceCards.size() + cards.size() - 1 - i);
				return;
			}
		}
	}

	private void hideLists() {
		navigatorLayout.setVisibility(View.GONE);
		uncommonListView.setVisibility(View.GONE);
	}

	/**
	 * The navigator grid: nav type 0 all cards, 1 the favourites; bDelete shows the delete marks.
	 */
	private void showNavigator(int iNavType, boolean bDelete) {
		hideLists();
		((EditText) findViewById(R.id.actvWord)).setText("");
		gridAdapter.setbSearch(false);
		gridAdapter.setbFavorite(iNavType == 1);
		gridAdapter.setbDelete(bDelete);
		// Nav type 0 reuses the shared full list, while type 1 runs a new query each time.
		gridAdapter.setCardList(iNavType == 0 ? application.getCardRecordList()
				: wordCardDatabase.getCardIDDataList(new HashMap<Integer, Integer>(), iNavType));
		gridAdapter.setCardAlipayList(imageAdapter.getCardAlipayList());
		gridAdapter.notifyDataSetChanged();
		navigatorLayout.setVisibility(View.VISIBLE);
	}

	private void searchCards(String strText) {
		if (strText.length() == 0) {
			gridAdapter.setbSearch(false);
			gridAdapter.setCardList(application.getCardRecordList());
		} else {
			gridAdapter.setbSearch(true);
			// The text is wrapped for a contains-match: "ab" becomes "%ab%".
			gridAdapter.setCardList(wordCardDatabase.getAllCardWordByText("%" + strText + "%"));
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * The purchase picker of the sentence audio: confirming asks the payment service, and only a
	 * paid answer unlocks that amount's sentence cards.
	 */
	private void showPurchasePicker() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.alipaybackground1);
		final WheelView wheel = (WheelView) dialog.findViewById(R.id.country);
		wheel.setViewAdapter(new AlipayPickerAdapter(this));
		dialog.findViewById(R.id.alipayselectok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The wheel index is zero-based.
				int iAmount = wheel.getCurrentItem();
				if (!PaymentService.pay(iAmount)) {
					Toast.makeText(VeldetroDailyActivity.this, "Not paid", Toast.LENGTH_SHORT).show();
					return;
				}
				// The stored amount is the wheel index plus one, so the first item (index 0)
				// records 1.
				payDatabase.getDbManager().modifyAliPayRecord(iAmount + 1);
				// The pay records are reread, so newly unlocked sentence cards appear in the
				// pager.
				imageAdapter.setCardAlipayList(payDatabase.getAliPayCardRecordDataList());
				imageAdapter.notifyDataSetChanged();
			}
		});
		dialog.findViewById(R.id.alipayselectcancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Reads the shown cards aloud, word then sentence of each, or stops the reading.
	 */
	private void togglePlayer() {
		if (bPlaying) {
			application.getPlayerEngineInterface().stop();
		} else {
			Playlist playlist = new Playlist();
			// The playlist follows the pager order: sentence cards first, then the card list from
			// its end.
			for (CardRecord card : imageAdapter.getCardAlipayList())
				playlist.addPlaylistEntry(new PlaylistEntry(new CardTrack(card, bUseSD, strDirPath)));
			ArrayList<CardRecord> cards = imageAdapter.getCardList();
			for (int i = cards.size() - 1; i >= 0; i--)
				playlist.addPlaylistEntry(new PlaylistEntry(new CardTrack(cards.get(i), bUseSD, strDirPath)));
			// With nothing to play it returns before bPlaying flips, so the button keeps its
			// label.
			if (playlist.isEmpty())
				return;
			application.getPlayerEngineInterface().openPlaylist(playlist);
			application.getPlayerEngineInterface().play();
		}
		// Reached after both stop and start, so the flag and the label always change together.
		bPlaying = !bPlaying;
		playButton.setText(bPlaying ? R.string.menu_stop : R.string.menu_start);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back first closes an open list; only with both lists hidden does it ask to exit.
		if (navigatorLayout.getVisibility() == View.VISIBLE || uncommonListView.getVisibility() == View.VISIBLE)
			hideLists();
		else
			new ExitProgressDialog(this, mHandler, iScreenWidth).show();
		// Back is always consumed here, so the activity never closes without going through exit().
		return true;
	}

	/**
	 * Leaving: the search and guess records go to the server (cleared once it answers success),
	 * the player stops and the activity finishes.
	 */
	private void exit() {
		final String strUrl = application.getStrJsonIPServer() + "service/records";
		new Thread() {
			public void run() {
				try {
					JSONObject jsonSearch = new JSONObject().put("wordsearch",
							toJson(userRecordDBManager.getAllUncommonRecord()));
					JSONObject jsonGuess = new JSONObject().put("guess", toJson(userRecordDBManager.getAllVoteRecord()));
					// The records are cleared only when uploadJson reports success; on failure or
					// an exception they stay for the next exit.
					if (new HttpUploader(VeldetroDailyActivity.this, bUseSD, strFilePath).uploadJson(jsonSearch,
							jsonGuess, strUrl))
						userRecordDBManager.clearAllUserRecord();
				} catch (Exception e) {
					Log.e(TAG, "upload: " + e);
				}
				// Posted whether or not the upload worked, so leaving never depends on the server.
				mHandler.post(new Runnable() {
					public void run() {
						// Stopping goes through togglePlayer, so the player, bPlaying and the
						// button stay consistent.
						if (bPlaying)
							togglePlayer();
						finish();
					}
				});
			}
		}.start();
	}

	private static JSONArray toJson(Cursor cur) throws Exception {
		JSONArray rows = new JSONArray();
		// A fresh cursor sits before its first row, so moveToNext visits every row.
		while (cur.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < cur.getColumnCount(); i++)
				row.put(cur.getColumnName(i), cur.getString(i));
			rows.put(row);
		}
		// The cursor is closed here, so callers hand over their cursor and must not use it
		// afterwards.
		cur.close();
		return rows;
	}

	@Override
	public void next() {
		// Called through DisplayEngine by the gesture commands; at the last page ViewFlow does
		// nothing.
		viewFlow.showNext();
	}

	@Override
	public void prev() {
		viewFlow.showPrevious();
	}

	@Override
	public void uncomonword() {
		hideLists();
		((UncommonWordDayAdapter) uncommonListView.getAdapter()).notifyDataSetChanged();
		uncommonListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void navigator() {
		showNavigator(0, false);
	}
}
