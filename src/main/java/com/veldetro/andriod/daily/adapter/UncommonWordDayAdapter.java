/*
 * Backs a list whose rows are each filled from one position's uncommon words, grouped by card.
 * getCount asks the database how many rows there are. getView inflates a row or reuses one, then
 * loadImageToPage queries that position's words, groups them by card id in query order, sets the
 * day label and rebuilds the scroll view's content through addUncommonWordToScrollview. That
 * method builds, for each card that has a record, a thumbnail and a column of word labels. Tapping
 * either plays the shared highlight animation and posts a message to the supplied Handler: what
 * 125 carries the card id, and what 124 carries the word.
 */
package com.veldetro.andriod.daily.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.WordDataDatabase;
import com.veldetro.andriod.daily.util.image.UncommonCardImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UncommonWordDayAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private WordDataDatabase wordCardDatabase;
	/**
	 * Created in the constructor with the screen width; clearMemory empties its cache.
	 */
	public UncommonCardImageLoader imageLoader;
	private int iScreenWidth;

	// add for animation
	private Animation anmiHightLight;
	private Typeface tf;
	private Handler mHandler;
	// for download change count view
	private boolean bDownloadChangeCount = false;
	private int iAllCardCount;
	/**
	 * Defaults to 3 and is only read or written through the accessors below.
	 */
	private int iEveryPageCardCount = 3;

	public boolean isbDownloadChangeCount() {
		return bDownloadChangeCount;
	}

	public void setbDownloadChangeCount(boolean bDownloadChangeCount) {
		this.bDownloadChangeCount = bDownloadChangeCount;
	}

	public int getiAllCardCount() {
		return iAllCardCount;
	}

	public void setiAllCardCount(int iAllCardCount) {
		this.iAllCardCount = iAllCardCount;
	}

	public int getiEveryPageCardCount() {
		return iEveryPageCardCount;
	}

	public void setiEveryPageCardCount(int iEveryPageCardCount) {
		this.iEveryPageCardCount = iEveryPageCardCount;
	}

	public void clearMemory() {
		if(imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	/**
	 * The handler receives every click message the rows send, and the one Animation instance is
	 * started on whichever view is tapped; bUseSD, strFilePath and screenWidth go straight to the
	 * image loader.
	 */
	public UncommonWordDayAdapter(Context ctx, WordDataDatabase database,
			int screenWidth, Typeface typeface, Handler handler,
			Animation anmiHightLight, boolean bUseSD, String strFilePath) {
		super();
		this.context = ctx;
		tf = typeface;
		this.mHandler = handler;
		this.wordCardDatabase = database;
		this.iScreenWidth = screenWidth;
		this.mInflater = LayoutInflater.from(this.context);
		this.anmiHightLight = anmiHightLight;
		this.imageLoader = new UncommonCardImageLoader(ctx, bUseSD,strFilePath,screenWidth);
	}

	@Override
	public int getCount() {
		int iCardCount = 0;

		// Runs a query on every call, and the list calls this whenever it lays out; the result is
		// also cached in iAllCardCount.
		try {
			Cursor cur = wordCardDatabase.getDbManager()
					.getUncommonWordDayCount();

			// On an empty cursor moveToFirst leaves isAfterLast true, so the count stays 0.
			cur.moveToFirst();
			// 若有资料，则读取第一条
			if (!cur.isAfterLast()) {
				iCardCount = cur.getInt(0);
				cur.moveToNext();
			}
			// 关闭
			cur.close();
		} catch (Exception e) {
			// Any query failure is printed and the count falls back to 0, which makes the list
			// show nothing.
			e.printStackTrace();
		}
		iAllCardCount = iCardCount;

		return iAllCardCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, because a row's data is loaded by position inside
		// getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			// Child views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored as the view's tag.
			if (convertView == null) {
				// 产生myView
				convertView = mInflater.inflate(
						R.layout.uncommonword_day_list_item, null);
				// 初始化holder物件
				holder = new ViewHolder();
				// 将convertView的显示组件放入到holder相对应的组件中
				holder.linearLayoutBackgound = (LinearLayout) convertView
						.findViewById(R.id.uncommonwordbackgound);
				holder.wordScrollView = (ScrollView) convertView
						.findViewById(R.id.uncommonwordscrollview);
				holder.dayTextView = (TextView) convertView
						.findViewById(R.id.uncomondaytextview);

				// 将holder和convertView绑定在一起,这为了提高ListView的效能
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Runs for new and recycled rows alike, so a recycled row always gets this position's
			// content.
			loadImageToPage(position, holder);
		} catch (Exception e2) {
			e2.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// 将image和uncommon word 存到holder
	private void loadImageToPage(int iPage, ViewHolder holder) {
		try {
			HashMap<Integer, List<String>> unCardIDMapCommonWord = new HashMap<Integer, List<String>>();
			// Holds card ids in first-seen order, since HashMap iteration order is unspecified.
			ArrayList<Integer> unCommonWordCardId = new ArrayList<Integer>();

			String strAddDay = "";
			Cursor cur = wordCardDatabase.getDbManager()
					.getAllUncommonWordsByAddDayPos(iPage);
			cur.moveToFirst();

			// Column 0 is the word, 2 the card id and 3 the day string. Rows (a,5),(b,7),(c,5)
			// give ids [5,7] and map 5→[a,c], 7→[b]; strAddDay keeps the last row's value, or ""
			// when the query is empty.
			while (!cur.isAfterLast()) {
				int iCardID = cur.getInt(2);
				strAddDay = cur.getString(3);
				List<String> uncommonwordlist = unCardIDMapCommonWord
						.get(iCardID);
				if (uncommonwordlist == null) {
					uncommonwordlist = new ArrayList<String>();
					unCommonWordCardId.add(iCardID);
				}
				uncommonwordlist.add(cur.getString(0));
				unCardIDMapCommonWord.put(iCardID,
						uncommonwordlist);

				cur.moveToNext();
			}
			// 关闭
			cur.close();

			// day
			TextView dayTextView = holder.dayTextView;
			dayTextView.setPadding(40, 10, 0, 0);
			dayTextView.setTextSize(16);
			dayTextView.setTextColor(Color.GRAY);
			dayTextView.setText(strAddDay);
			// add uncommon word

			ScrollView wordScrollView = holder.wordScrollView;
			// A ScrollView accepts only one direct child, so a recycled row's old content must be
			// removed before addView, or addView throws.
			wordScrollView.removeAllViews();
			RelativeLayout parentView = addUncommonWordToScrollview(
					unCardIDMapCommonWord, unCommonWordCardId);
			wordScrollView.addView(parentView, new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			wordScrollView.setFillViewport(true);

			unCardIDMapCommonWord.clear();
			unCommonWordCardId.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private RelativeLayout addUncommonWordToScrollview(
			HashMap<Integer, List<String>> unCardIDMapCommonWord,
			ArrayList<Integer> unCommonWordCardId) {

		// The tree is RelativeLayout → vertical LinearLayout → one horizontal LinearLayout per
		// card, holding a framed image and a vertical word column.
		RelativeLayout parentView = new RelativeLayout(context);
		LinearLayout centerLLTop = new LinearLayout(context);
		centerLLTop.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams centerLLLP = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		parentView.addView(centerLLTop, centerLLLP);

		LinearLayout.LayoutParams centerRLLP = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// This one weighted LayoutParams object is shared by every child added below.
		centerRLLP.weight = 1.0f;

		for (Integer cardid : unCommonWordCardId) {
			List<String> strWordList = unCardIDMapCommonWord.get(cardid);

			LinearLayout centerLL = new LinearLayout(context);
			centerLL.setOrientation(LinearLayout.HORIZONTAL);
			centerLLTop.addView(centerLL, centerRLLP);

			// image
			LinearLayout imageButton = new LinearLayout(context);
			imageButton.setBackgroundResource(R.drawable.lomo1);

			CardRecord cardRecord = wordCardDatabase
					.getCardByCardId(cardid.intValue());

			// A card with no record still adds its empty horizontal row, and its words are not
			// shown.
			if (cardRecord != null) {
				ImageView cardimage = new ImageView(context);
				// load image
				if (!imageLoader.DisplayImage(
						cardRecord.getThumbnailImagePath(), cardimage)) {
					cardimage.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.progress));
				}

				if (iScreenWidth >= 480) {
					cardimage.setPadding(0, 10, 0, 0);
				} else {
					cardimage.setPadding(0, 5, 0, 0);
				}

				// The card id rides on the view tag so the shared listener knows which card was
				// tapped.
				cardimage.setTag(cardid);

				cardimage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// add animation
						v.startAnimation(anmiHightLight);
						Message message = new Message();
						// 125 tells the handler that a card image was tapped; obj is the Integer
						// card id.
						message.what = 125;
						message.obj = v.getTag();
						mHandler.sendMessage(message);
					}
				});
				imageButton.addView(cardimage, centerRLLP);
				centerLL.addView(imageButton, centerRLLP);

				// word
				LinearLayout centerLL2 = new LinearLayout(context);
				centerLL2.setOrientation(LinearLayout.VERTICAL);
				centerLL.addView(centerLL2, centerRLLP);

				int iUncommonWordCount = strWordList.size();
				// Each word gets 15 px below it and the last gets 30, separating card groups;
				// three words give 15, 15, 30.
				int iWordHeightSpace = 15;

				for (int i = 0; i < iUncommonWordCount; i++) {
					if (i == iUncommonWordCount - 1) {
						iWordHeightSpace = 30;
					}

					String strWord = strWordList.get(i);
					TextView buttonView = new TextView(context);
					buttonView.setText(strWord);

					// Left padding scales with width at 480 and above, using integer math: 720
					// gives 20*720/480 = 30, and 800 gives 33. Below 480 it is a fixed 15.
					if (iScreenWidth == 480) {
						buttonView.setPadding(20, 0, 0, iWordHeightSpace);
					} else if (iScreenWidth > 480) {
						buttonView.setPadding(20 * iScreenWidth / 480, 0, 0,
								iWordHeightSpace);
					} else {
						buttonView.setPadding(15, 0, 0, iWordHeightSpace);
					}
					buttonView.setGravity(Gravity.LEFT);
					// Text size bands: below 320 is 12, 320–479 is 14, and 480 and up is 16.
					if (iScreenWidth >= 320 && iScreenWidth < 480) {
						buttonView.setTextSize(14);
					} else if (iScreenWidth >= 480) {
						buttonView.setTextSize(16);
					} else {
						buttonView.setTextSize(12);
					}

					// The word is kept on the tag so the listener reads it from the tapped view
					// instead of capturing the loop variable.
					buttonView.setTag(strWord);
					buttonView.setTextColor(Color.BLACK);
					buttonView.setTypeface(tf);
					buttonView.setSingleLine(true);
					buttonView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							v.startAnimation(anmiHightLight);

							// click word
							String strText = (String) v.getTag();
							Message msg_listData = new Message();
							// 124 tells the handler that a word was tapped; obj is the word
							// string.
							msg_listData.what = 124;
							msg_listData.obj = strText;
							mHandler.sendMessage(msg_listData);
						}
					});

					centerLL2.addView(buttonView, centerRLLP);
				}
			}
		}
		return parentView;

	}

	/* class for store needed objects */
	class ViewHolder {
		/**
		 * Looked up once per inflated row together with the other two views; only the day label
		 * and scroll view are filled in this class.
		 */
		LinearLayout linearLayoutBackgound;
		TextView dayTextView;
		ScrollView wordScrollView;
	}

}
