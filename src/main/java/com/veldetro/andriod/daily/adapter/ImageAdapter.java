/*
 * Backs a card list that shows the entries of cardAlipayList first, in order, and then the entries
 * of cardList in reverse order. getCount recomputes both counts from the list sizes. getView
 * either builds a new MyCardViewNewLayout around an inflated list_card_view or refills a recycled
 * one, using the matching loadImageToPage overload. Both overloads turn the position into a
 * CardRecord, reload the record from wordCardDatabase when its image path is missing, pass it to
 * the shared CardImageLoader, read its marked word zones from dictionaryDBManager unless the
 * record already has them, and finish with loadFinish. getCardBitmap and MyCardViewHolder.init are
 * image-decoding and view-styling helpers that getView does not call.
 */
package com.veldetro.andriod.daily.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.activity.MyCardViewNewLayout;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.CardWordQuanData;
import com.veldetro.andriod.daily.data.DBHelper;
import com.veldetro.andriod.daily.data.QuanData;
import com.veldetro.andriod.daily.data.WordDataDatabase;
import com.veldetro.andriod.daily.util.CustomScrollView;
import com.veldetro.andriod.daily.util.image.CardImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	// 当前是否使用SD卡
	private boolean bUseSD = true;
	/**
	 * Total of both lists. It is refreshed by getCount and by the recycled-view overload of
	 * loadImageToPage, while the fresh-view overload reads whatever the last getCount stored.
	 */
	private int iAllCardCount = 0;
	/**
	 * Number of cards taken from cardAlipayList; any position below this value maps into that
	 * list.
	 */
	public int iAllAlipayCardCount = 0;
	// 要显示的句子的时候，是否可以使用画词功能
	public boolean bCanPlaySentence=false;
	// 当前的CardList
	private ArrayList<CardRecord> cardList = new ArrayList<CardRecord>();
	/**
	 * Cards shown ahead of cardList. A record with card id 0, wherever it sits, is treated as a
	 * non-word card when guess mode is chosen.
	 */
	private ArrayList<CardRecord> cardAlipayList = new ArrayList<CardRecord>();
	private Context context;
	private String strFilePath;
	private Display display;
	private Handler mHandler;
	private LayoutInflater mInflater;
	public WordDataDatabase wordCardDatabase;
	public DBHelper dictionaryDBManager;
	private Animation uncommonAnmi;
	public CardImageLoader imageLoader;

	/**
	 * Stores the collaborators and creates the CardImageLoader with the display width.
	 * noCommonAnim goes only to the loader, while aniset is kept and passed to each new
	 * MyCardViewNewLayout.
	 */
	public ImageAdapter(Context context, Boolean bUseSD, String strFilePath,
			Display display, Handler aHandler, WordDataDatabase aWordCardDatabase,final RotateAnimation noCommonAnim, DBHelper adictionaryDBManager, Animation aniset) {
		this.context = context;
		this.bUseSD = bUseSD;
		this.strFilePath = strFilePath;
		this.display = display;
		this.mHandler = aHandler;
		mInflater = LayoutInflater.from(context);
		this.wordCardDatabase = aWordCardDatabase;
		this.dictionaryDBManager = adictionaryDBManager;
		this.uncommonAnmi = aniset;
		 imageLoader = new CardImageLoader(context, bUseSD, strFilePath,
				 display.getWidth(),noCommonAnim);
	}

	public boolean isbCanPlaySentence() {
		return bCanPlaySentence;
	}

	public void setbCanPlaySentence(boolean bCanPlaySentence) {
		this.bCanPlaySentence = bCanPlaySentence;
	}

	public ArrayList<CardRecord> getCardAlipayList() {
		return cardAlipayList;
	}

	public void setCardAlipayList(ArrayList<CardRecord> cardAlipayList) {
		this.cardAlipayList = cardAlipayList;
	}

	public ArrayList<CardRecord> getCardList() {
		return cardList;
	}

	/**
	 * Replaces the list reference only; the new size takes effect on the next getCount or
	 * recycled-view load.
	 */
	public void setCardList(ArrayList<CardRecord> cardList) {
		this.cardList = cardList;
	}

	public int getiAllCardCount() {
		return iAllCardCount;
	}

	public void setiAllCardCount(int iAllCardCount) {
		this.iAllCardCount = iAllCardCount;
	}

	/**
	 * Recomputes the total as the cardList size plus the cardAlipayList size, with a null alipay
	 * list counting as 0. A null cardList gives 0 even when the alipay list has items. It also
	 * turns bCanPlaySentence on when any alipay card exists and never turns it off. Example: 2
	 * alipay cards and 3 word cards give 5.
	 */
	@Override
	public int getCount() {
		iAllAlipayCardCount = 0;
		if (cardAlipayList != null) {
			iAllAlipayCardCount = cardAlipayList.size();
		} else {
			iAllAlipayCardCount = 0;
		}

		if (iAllAlipayCardCount > 0) {
			bCanPlaySentence = true;
		}

		int iCardCount = 0;
		if (cardList != null) {
			iCardCount = cardList.size() + iAllAlipayCardCount;
		} else {
			iCardCount = 0;
		}

		this.iAllCardCount = iCardCount;
		return iAllCardCount;
	}

	/**
	 * Returns the position itself rather than a CardRecord, so callers must map positions the same
	 * way loadImageToPage does.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A non-null convertView must be a MyCardViewNewLayout from an earlier call, because it is
	 * cast directly and refilled in place. Otherwise list_card_view is inflated, its child views
	 * are gathered into a MyCardViewHolder stored as the tag, and a new MyCardViewNewLayout is
	 * built around it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MyCardViewNewLayout MyCardViewNewLayoutNew = null;
		if (view != null) {
			MyCardViewNewLayoutNew = (MyCardViewNewLayout) view;
			loadImageToPage(position, MyCardViewNewLayoutNew);
		} else {
			// 添加缓存
			MyCardViewHolder holder = new MyCardViewHolder();
			view = mInflater.inflate(R.layout.list_card_view, null);

			holder.cardimage = (ImageView) view
					.findViewById(R.id.cardimage);
			holder.cardimage2 = (ImageView) view
					.findViewById(R.id.cardimage2);
			holder.cardimage3 = (ImageView) view
					.findViewById(R.id.cardimage3);
			holder.cardimage4 = (ImageView) view
					.findViewById(R.id.cardimage4);
			holder.cardimage5 = (ImageView) view
					.findViewById(R.id.cardimage5);
			holder.cardimage6 = (ImageView) view
					.findViewById(R.id.cardimage6);
			holder.cardimage7 = (ImageView) view
					.findViewById(R.id.cardimage7);
			holder.cardimage8 = (ImageView) view
					.findViewById(R.id.cardimage8);

			holder.cardword = (TextView) view.findViewById(R.id.cardword);
			holder.cardweb = (WebView) view.findViewById(R.id.cardweb);

			holder.cardfavorite = (TextView) view
					.findViewById(R.id.cardfavorite);
			holder.cardsentencesound = (TextView) view
					.findViewById(R.id.cardsentencesound);

			holder.cardimageLinearLayout = (LinearLayout) view
					.findViewById(R.id.cardimagelinearlayout);

			holder.scrollView = (CustomScrollView) view
					.findViewById(R.id.elasticscrollView);
			holder.relativeLayout1 = (RelativeLayout) view
					.findViewById(R.id.relativeLayout1);

			// 支付宝使用的layout
			holder.commentLinearLayout = (RelativeLayout) view
					.findViewById(R.id.commentLink);
			holder.alipayLinearLayout = (LinearLayout) view
					.findViewById(R.id.alipayLink);

			// 设置一个tag
			view.setTag(holder);
			// This path relies on iAllAlipayCardCount and iAllCardCount as set by the latest
			// getCount, whereas the recycled path recomputes them itself.
			MyCardViewNewLayoutNew = loadImageToPage(position, view);
		}
		Log.e("ImageAdapter", "getView:position:" + position);
		// In the fresh-view path this is null when the resolved CardRecord is null.
		return MyCardViewNewLayoutNew;
	}

	/**
	 * Builds a new MyCardViewNewLayout for the position around the freshly inflated view and
	 * returns it, or returns null if the resolved record is null.
	 */
	private MyCardViewNewLayout loadImageToPage(int position, View convertView) {
		CardRecord cardRecord = null;
		int iPage = 0;

		// 先处理句子
		if (position < iAllAlipayCardCount) {
			// Alipay cards leave iPage at 0, and that is the page value the layout receives for
			// them.
			cardRecord = cardAlipayList.get(position);
		}
		// 再处理word
		else {
			// Word cards are read from the end of cardList. With 2 alipay and 3 word cards (total
			// 5), position 2 gives iPage 2 and position 4 gives iPage 0. The result is then
			// clamped to the range 0 through total minus 1.
			iPage = (iAllCardCount - 1 - position);
			if (iPage < 0 || iPage > iAllCardCount - 1) {
				if (iPage < 0) {
					iPage = 0;
				}
				if(iPage > iAllCardCount - 1){
					iPage = iAllCardCount - 1;
				}
			}
			cardRecord = cardList.get(iPage);
		}

		 MyCardViewNewLayout mainMyCardViewLayout = null; 
		if (cardRecord != null) {
			// A record without an image path is reloaded from wordCardDatabase by card id and
			// updated in place through copy, so the list entry keeps the loaded fields for later
			// calls. If the lookup returns null, the record is used as it is.
			if (cardRecord.getImagePath() == null) {
				// 重新设置新的
				CardRecord cardRecordNew = wordCardDatabase
						.getCardByCardId(cardRecord.getCardId());
				if (cardRecordNew != null) {
					cardRecord.copy(cardRecordNew);
				}
			}

			boolean bAlipayCard = false;
			// Card id 0 marks a non-word card. The layout receives !bAlipayCard, so word cards are
			// built with the flag on and id-0 cards with it off.
			if (cardRecord.getCardId() == 0) {
				bAlipayCard = true;

			}
			if (this.iAllAlipayCardCount > 0) {
				bCanPlaySentence = true;
			}
			
			// The image is requested and the listeners attached before quandata is assigned, and
			// loadFinish runs only after that assignment.
			mainMyCardViewLayout = new MyCardViewNewLayout(convertView, context,
					iPage, cardRecord, display, strFilePath, bUseSD,!bAlipayCard,
					mHandler,uncommonAnmi,bCanPlaySentence);
			imageLoader.DisplayImage(cardRecord, mainMyCardViewLayout);
			mainMyCardViewLayout.initButtonOnListener();
			// 同步获取查词的数据
			boolean bHaveQuan = false;
			// Marked zones are queried only when the record has not fetched them yet; the rows
			// read here are attached to the layout.
			if(!cardRecord.bHaveGetQuanData){
				try{
				    double dwNowTime3 = System.currentTimeMillis();
				  //获取该卡片的圈点数据
				    
					CardWordQuanData quandata = new CardWordQuanData();
					quandata.setCardid(cardRecord.getCardId());
					List<QuanData> quandataList = new ArrayList<QuanData>();
					// Each cursor row becomes one QuanData, with columns read by index: 0 id, 1
					// card id, 2 zone y1, 3 zone x1, 4 audio, 5 word, 6 height, 7 width. A query
					// with no rows leaves the layout's quandata untouched. Any exception during
					// the read is printed, and the layout keeps whatever quandata it had.
					Cursor cur = dictionaryDBManager.getCardQuanData(cardRecord.getCardId());
					cur.moveToFirst();
					// 开始读取，
					while (!cur.isAfterLast()) {
						QuanData quan = new QuanData();
						quan.setQ_id(cur.getInt(0));
						quan.setCardid(cur.getInt(1));
						quan.setZone_y1(cur.getInt(2));
						quan.setZone_x1(cur.getInt(3));
						quan.setWord_audio(cur.getString(4));
						quan.setWord(cur.getString(5));
						quan.setZone_height(cur.getInt(6));
						quan.setZone_width(cur.getInt(7));

						quandataList.add(quan);
						bHaveQuan = true;
						cur.moveToNext();
					}
					cur.close();
					if (bHaveQuan) {
						quandata.setQuanList(quandataList);
						mainMyCardViewLayout.quandata = quandata;
					}
					double dwNowTime2 = System.currentTimeMillis();
					double dwTime1 = dwNowTime2 - dwNowTime3;
					Log.v("DBDemo_DBHelper",
							"loadImageToPage:getCardQuanData()花费时间:" + dwTime1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				// Records that already hold their marks hand them over directly and skip the
				// query.
				mainMyCardViewLayout.quandata = cardRecord.quandata;
			}

		    mainMyCardViewLayout.loadFinish();
		}
		return mainMyCardViewLayout;

	}
	
	/**
	 * Refills a recycled MyCardViewNewLayout for the position instead of creating a new one. It
	 * first recomputes both counts from the list sizes, so it does not depend on getCount. It then
	 * uses the same position mapping, database reload and quan query as the other overload. If
	 * cardList.get throws, the exception is printed and nothing is loaded, so the view keeps its
	 * previous content.
	 */
	private void loadImageToPage(int position, MyCardViewNewLayout  convertView) {
		CardRecord cardRecord = null;
		iAllAlipayCardCount = cardAlipayList.size();
		iAllCardCount = cardList.size() + iAllAlipayCardCount;
		// 先处理句子
		if (position < iAllAlipayCardCount) {
			cardRecord = cardAlipayList.get(position);
		}
		// 再处理word
		else {
			int iPage = (iAllCardCount - 1 - position);
			if (iPage < 0 || iPage > iAllCardCount - 1) {
				if (iPage < 0) {
					iPage = 0;
				}
				if(iPage > iAllCardCount - 1){
					iPage = iAllCardCount - 1;
				}
			}
			try{
				cardRecord = cardList.get(iPage);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(iAllAlipayCardCount > 0){
			bCanPlaySentence = true;
		}
		
		if (cardRecord != null) {
			if (cardRecord.getImagePath() == null) {
				// 重新设置新的
				CardRecord cardRecordNew = wordCardDatabase
						.getCardByCardId(cardRecord.getCardId());
				if (cardRecordNew != null) {
					cardRecord.copy(cardRecordNew);
				}
			}
			
			// The view receives the flag and the new record and is re-initialised before the image
			// and listeners are set, matching what the constructor receives in the fresh-view
			// path.
			convertView.setbCanPlaySentence(bCanPlaySentence);
			convertView.setCardRecord(cardRecord);
			convertView.initlize();
			
			boolean bGuessWord = false;
			// Guess mode is on for word cards (non-zero ids), which matches the !bAlipayCard
			// argument in the other overload.
			if (cardRecord.getCardId() == 0) {
				bGuessWord = false;
			}else{
				bGuessWord = true;
			}
			convertView.setbGuessWord(bGuessWord);
			imageLoader.DisplayImage(cardRecord, convertView);
			convertView.initButtonOnListener();
			boolean bHaveQuan = false;
			if(!cardRecord.bHaveGetQuanData){
				try{
				    double dwNowTime3 = System.currentTimeMillis();
					CardWordQuanData quandata = new CardWordQuanData();
					quandata.setCardid(cardRecord.getCardId());
					List<QuanData> quandataList = new ArrayList<QuanData>();
					Cursor cur = dictionaryDBManager.getCardQuanData(cardRecord.getCardId());
					cur.moveToFirst();
					// 开始读取，
					while (!cur.isAfterLast()) {
						QuanData quan = new QuanData();
						quan.setQ_id(cur.getInt(0));
						quan.setCardid(cur.getInt(1));
						quan.setZone_y1(cur.getInt(2));
						quan.setZone_x1(cur.getInt(3));
						quan.setWord_audio(cur.getString(4));
						quan.setWord(cur.getString(5));
						quan.setZone_height(cur.getInt(6));
						quan.setZone_width(cur.getInt(7));

						quandataList.add(quan);
						bHaveQuan = true;
						cur.moveToNext();
					}
					cur.close();
					if (bHaveQuan) {
						quandata.setQuanList(quandataList);
						convertView.quandata = quandata;
					}
					double dwNowTime2 = System.currentTimeMillis();
					double dwTime1 = dwNowTime2 - dwNowTime3;
					Log.v("DBDemo_DBHelper",
							"loadImageToPage:getCardQuanData()花费时间:" + dwTime1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				convertView.quandata = cardRecord.quandata;
			}
		    convertView.loadFinish();
		}
	}


	/**
	 * Decodes the card image by trying strFilePath plus the image path first, then falling back to
	 * the assets entry named by the unmodified image path. Returns null for a null or empty path
	 * or when both attempts fail. An OutOfMemoryError in either attempt is caught and followed by
	 * a System.gc request.
	 */
	public Bitmap getCardBitmap(CardRecord cardRecord) {
		// 先判断是否已经下载好了
		String strIamgePath = cardRecord.getImagePath();
		Bitmap mBackgroundImage = null;

		if (strIamgePath != null && strIamgePath.length() > 0) {
			String strFileName = strIamgePath;
			String strAbsoultePath = strFilePath;
			// 判断是否更新及，决定是用SD卡还是用ASSETS
			if (bUseSD == false) {
				// Without SD use, slashes become dots before the name is appended: an image path
				// "img/a.png" is looked up as strFilePath + "img.a.png", while the assets fallback
				// still opens "img/a.png".
				strIamgePath = strIamgePath.replaceAll("/", ".");
			} else {
				strAbsoultePath = strFilePath;
			}
			try {
				// 先到SD卡里面找，有则显示，无则加载assets目录
				mBackgroundImage = BitmapFactory.decodeFile(strAbsoultePath
						+ strIamgePath);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// decodeFile returns null for a missing or undecodable file, and that null is what
			// triggers the assets attempt.
			if (mBackgroundImage == null) {
				try (InputStream in = context.getAssets().open(strFileName)) {
					mBackgroundImage = BitmapFactory.decodeStream(in);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mBackgroundImage;
	}


	/**
	 * Holds the child views of one inflated list_card_view; getView fills it and attaches it as
	 * the view's tag.
	 */
	public static class MyCardViewHolder {
		public ImageView cardimage;
		public ImageView cardimage2;
		public ImageView cardimage3;
		public ImageView cardimage4;
		public ImageView cardimage5;
		public ImageView cardimage6;
		public ImageView cardimage7;
		public ImageView cardimage8;
		public WebView cardweb;
		public TextView cardword;

		public TextView cardfavorite;
		public TextView cardsentencesound;

		public LinearLayout cardimageLinearLayout;

		public CustomScrollView scrollView;
		public RelativeLayout relativeLayout1;
		public LinearLayout alipayLinearLayout;
		public RelativeLayout commentLinearLayout;

		public MyCardViewHolder() {
		}

		/**
		 * Resets and styles the held views for a given screen width, scaling paddings from a
		 * 480-pixel reference with integer division.
		 */
		@SuppressWarnings("deprecation")
		public void init(int iScreenWidth, Typeface typeface) {

			cardweb.setBackgroundColor(0);
			cardweb.setWillNotCacheDrawing(true);
			cardweb.setFocusable(false);
			cardweb.loadUrl("");
			cardweb.setPadding(20, 0, 40, 0);
			// Text sizes fall into three bands: below 320 gives word size 20 and web font 14, 320
			// to 479 gives 25 and 16, and 480 or more gives 30 and 18.
			if (iScreenWidth >= 320 && iScreenWidth < 480) {
				cardword.setTextSize(25);
				cardweb.getSettings().setDefaultFontSize(16);

			} else if (iScreenWidth >= 480) {
				cardword.setTextSize(30);
				cardweb.getSettings().setDefaultFontSize(18);
			} else {
				cardword.setTextSize(20);
				cardweb.getSettings().setDefaultFontSize(14);
			}
			try {
				cardweb.setHorizontalScrollBarEnabled(false);
				cardweb.setVerticalScrollBarEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For a width of 720 this sets left 60, top 48 and right 30; for a width of 480 it
			// gives 40, 32 and 20.
			cardword.setPadding(iScreenWidth * 40 / 480, iScreenWidth * 32
					/ 480, iScreenWidth * 20 / 480, 0);
			cardword.setSingleLine(true);

			cardword.setTypeface(typeface);

			cardword.setTextColor(Color.rgb(0x69, 0x3C, 0x3A));

			cardsentencesound.setVisibility(View.VISIBLE);
			cardword.setVisibility(View.VISIBLE);

			scrollView.scrollTo(0, 0);
			scrollView.setClipToPadding(false);
			scrollView.setFadingEdgeLength(0);
			scrollView.setVerticalFadingEdgeEnabled(false);
			scrollView.setScrollContainer(false);
			scrollView.setHapticFeedbackEnabled(false);
			scrollView.setDrawingCacheEnabled(true);
			// The top padding scales the same way, giving 105 at width 720.
			scrollView.setPadding(0, (iScreenWidth * 70 / 480), 0, 0);

			relativeLayout1.setBackgroundColor(0x00000000);

			// Wider screens get side padding of width*30/480 (45 at width 720); narrower screens
			// get a fixed 20.
			if (iScreenWidth >= 480) {
				cardimage
						.setPadding(iScreenWidth * 30 / 480, 0, iScreenWidth
								* 30 / 480, 0);
				cardimage2.setPadding(iScreenWidth * 30 / 480, 0,
						iScreenWidth * 30 / 480, 0);
				cardimage3.setPadding(iScreenWidth * 30 / 480, 0,
						iScreenWidth * 30 / 480, 0);
				cardimage4.setPadding(iScreenWidth * 30 / 480, 0,
						iScreenWidth * 30 / 480, 0);
				cardimage5.setPadding(iScreenWidth * 30 / 480, 0,
						iScreenWidth * 30 / 480, 0);
				cardimage6.setPadding(iScreenWidth * 30 / 480, 0,
						iScreenWidth * 30 / 480, 0);
				cardimage7.setPadding(iScreenWidth * 30 / 480, 0,
						iScreenWidth * 30 / 480, 0);
				cardimage8.setPadding(iScreenWidth * 30 / 480, 0,
						iScreenWidth * 30 / 480, 0);

			} else {
				cardimage.setPadding(20, 0, 20, 0);
				cardimage2.setPadding(20, 0, 20, 0);
				cardimage3.setPadding(20, 0, 20, 0);
				cardimage4.setPadding(20, 0, 20, 0);
				cardimage5.setPadding(20, 0, 20, 0);
				cardimage6.setPadding(20, 0, 20, 0);
				cardimage7.setPadding(20, 0, 20, 0);
				cardimage8.setPadding(20, 0, 20, 0);

			}

			// Bitmaps are cleared and the comment link tag is reset to an empty string, so a
			// reused holder shows no image from its previous card.
			cardimage.setImageBitmap(null);
			cardimage2.setImageBitmap(null);
			cardimage3.setImageBitmap(null);
			cardimage4.setImageBitmap(null);
			cardimage5.setImageBitmap(null);
			cardimage6.setImageBitmap(null);
			cardimage7.setImageBitmap(null);
			cardimage8.setImageBitmap(null);

			commentLinearLayout.setTag("");
			
		}

	}
}
