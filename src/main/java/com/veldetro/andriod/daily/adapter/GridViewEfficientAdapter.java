/*
 * Feeds a grid with card cells drawn from two lists: first a block from the alipay list, padded up
 * to a multiple of three, then the main card list shown last element first. getCount recomputes
 * the counters that getView and loadImageToPage read, so position mapping depends on the grid
 * having asked for the count first. getView inflates or reuses a cell, and loadImageToPage fills
 * its icon, caption, delete and favorite markers and click listeners. Clicks are reported to the
 * caller's Handler as messages carrying the card's tag, and flags set from outside switch the
 * search, download, delete and favorite modes.
 */
package com.veldetro.andriod.daily.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.data.CardRecord;
import com.veldetro.andriod.daily.data.WordDataDatabase;
import com.veldetro.andriod.daily.util.image.ThumbImageLoader;

import java.util.ArrayList;

public class GridViewEfficientAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	
	/**
	 * Main cards, rendered after the alipay block in reverse order, so the last element appears in
	 * the first cell below that block.
	 */
	private ArrayList<CardRecord> cardList = new ArrayList<CardRecord>();
	/**
	 * Cards rendered at the top of the grid unless search mode is on; its size sets
	 * iAlipayCardCount in getCount.
	 */
	private ArrayList<CardRecord> cardAlipayList = new ArrayList<CardRecord>();
	
	/**
	 * Cards per grid cell: getCount divides by it and loadImageToPage loops that many times per
	 * cell. With the default 1, each position maps to one card.
	 */
	private int iEveryPageCardCount = 1;
	/**
	 * getCount writes this twice, first the main list size and then the total cell count including
	 * the padded alipay block; loadImageToPage reads the total.
	 */
	private int iAllCardCount = 0;
	/**
	 * Real alipay cards, while iAllAlipayCardCount is that number rounded up to a multiple of
	 * three; slots between the two render as empty cells.
	 */
	private int iAlipayCardCount = 0;
	private int iAllAlipayCardCount = 0;
	/**
	 * Size of cardList at the previous getCount, compared against the current size to detect
	 * growth while downloading.
	 */
	private int iPreAllCardCount = 0;
	private boolean bSearch = false;
	private boolean bDownload = false;
	/**
	 * Raised by getCount when the list grew during a download; cleared by getView once the
	 * animated cells are drawn, or by getCount in search mode.
	 */
	private boolean bDownloadAdd = false;
	private boolean bDelete = false;
	private boolean bFavorite = false;
	private Handler mHandler;
	private Typeface tf;
	
	private Animation anmiLeftIn;
	private int iScreenWidth;
	
	public ThumbImageLoader imageLoader;
	public WordDataDatabase wordCardDatabase;
    
    /**
     * bUseSd, strFilePath and the screen width are passed straight to the thumbnail loader created
     * here and kept for the adapter's lifetime.
     */
    public GridViewEfficientAdapter(Context context , int iScreenWidth , Typeface tf , Handler handler,
    		Animation anmiLeftIn, boolean bUseSd, String strFilePath, WordDataDatabase wordCardDatabase) {
    	this.context = context;
        this.tf = tf;
        this.mHandler = handler;
        this.iScreenWidth = iScreenWidth;
        this.mInflater = LayoutInflater.from(context);
        this.anmiLeftIn = anmiLeftIn;
        this.wordCardDatabase = wordCardDatabase;
        this.imageLoader=new ThumbImageLoader(context, bUseSd ,strFilePath, iScreenWidth);
    }
    
    
	public boolean isbDelete() {
		return bDelete;
	}


	public void setbDelete(boolean bDelete) {
		this.bDelete = bDelete;
	}
	
	
	public boolean isbFavorite() {
		return bFavorite;
	}


	public void setbFavorite(boolean bFavorite) {
		this.bFavorite = bFavorite;
	}
    
    
    public boolean isbDownloadAdd() {
		return bDownloadAdd;
	}


	public void setbDownloadAdd(boolean bDownloadAdd) {
		this.bDownloadAdd = bDownloadAdd;
	}


	public boolean isbDownload() {
		return bDownload;
	}


	public void setbDownload(boolean bDownload) {
		this.bDownload = bDownload;
	}


	public boolean isbSearch() {
		return bSearch;
	}


	public void setbSearch(boolean bSearch) {
		this.bSearch = bSearch;
	}
	
	
	public ArrayList<CardRecord> getCardList() {
		return cardList;
	}


	public void setCardList(ArrayList<CardRecord> cardList) {
		this.cardList = cardList;
	}
	
	
	public ArrayList<CardRecord> getCardAlipayList() {
		return cardAlipayList;
	}


	public void setCardAlipayList(ArrayList<CardRecord> cardAlipayList) {
		this.cardAlipayList = cardAlipayList;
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
	
	
	public void clearMemory()
	{
		// Does nothing when no loader exists.
		if(imageLoader != null)
			imageLoader.clearCache();
	}
    
    
    /**
     * Returns ceil(main cards / cards per cell) plus the padded alipay slot count, and as a side
     * effect refreshes iAllCardCount, iPreAllCardCount, the alipay counters and bDownloadAdd. A
     * null cardList yields 0 and leaves all counters untouched.
     */
    public int getCount() {
		
    	int iPage = 0;
    	
    	if (cardList != null) {

    		int iCurrentCardCount = cardList.size();
			// Growth is only counted against a nonzero previous count, so the first fill of the
			// list does not trigger the entry animation.
			if (bDownload == true && iCurrentCardCount > iPreAllCardCount 
					&& iPreAllCardCount != 0) {
				bDownloadAdd = true;
			}

			iAllCardCount = cardList.size();
			iPreAllCardCount = iAllCardCount;

			// Ceiling division, e.g. 10 cards at 3 per cell gives 3 remainder 1, so 4 cells.
			iPage = iAllCardCount / iEveryPageCardCount;
			int iRemainder = iAllCardCount % iEveryPageCardCount;
			if (iRemainder != 0) {
				iPage = iPage + 1;
			}

			// Because the grid mode has three columns, so the quantity in the 
			// card group must be mod three.
			if (bSearch == true) {
				iAlipayCardCount = 0;
				iAllAlipayCardCount = 0;
				bDownloadAdd = false;
			} else {
				if (cardAlipayList != null) {
					iAlipayCardCount = cardAlipayList.size();
					// Rounds up to a multiple of three so the main cards start on a fresh grid
					// row, e.g. 7 alipay cards give 9 slots, 0 gives 0.
					iAllAlipayCardCount = (( iAlipayCardCount + 2 ) / 3 ) * 3;
				} else {
					iAlipayCardCount = 0;
					iAllAlipayCardCount = 0;
				}
			}
			
			// E.g. 10 main cards, 1 per cell, 7 alipay cards: 10 + 9 = 19 cells.
			iPage = iPage + iAllAlipayCardCount;
			iAllCardCount = iPage;
		} 
    	else {
			iPage = 0;
		}
		
		return iPage;
	}
    

	public int getiPreAllCardCount() {
		return iPreAllCardCount;
	}


	public void setiPreAllCardCount(int iPreAllCardCount) {
		this.iPreAllCardCount = iPreAllCardCount;
	}


	/**
	 * Returns the position itself, not a card; callers must map it to a record through the lists.
	 */
	public Object getItem(int position) {
		
        return position;
        
    }
    
	
    public long getItemId(int position) {
    	
        return position;
        
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {

    	try {
    		ViewHolder holder;

    		if (convertView == null) {

    			convertView = mInflater.inflate(R.layout.grid_item_icon_text, null);
    			holder = new ViewHolder();
    			holder.linearLayoutBackgound = (RelativeLayout) convertView
    					.findViewById(R.id.linearlayoutbackgound);
    			holder.linearLayoutDelete = (RelativeLayout) convertView
    					.findViewById(R.id.relativelayoutdelete);
    			holder.linearLayoutFavorite = (RelativeLayout) convertView
    					.findViewById(R.id.relativelayoutfavorite);
    			holder.text = (TextView) convertView.findViewById(R.id.text);
    			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}

    		// Runs for new and recycled cells alike, so marker visibility and tags from a previous
    		// card are overwritten.
    		loadImageToPage(position, holder);

    		if (bDelete == false && bFavorite == false) {
    			if (bSearch == false) {
    				// Only positions one and two past the alipay block animate, and only outside
    				// delete, favorite and search modes.
    				if (position < (iAllAlipayCardCount + 3) 
    						&& position > iAllAlipayCardCount) {

    					if (bDownloadAdd == true) {
    						convertView.startAnimation(anmiLeftIn);
    					}

    					// Clearing at the second animated cell makes the entry animation play once
    					// per detected growth.
    					if (position == iAllAlipayCardCount + 2) {
    						bDownloadAdd = false;
    					}
    				}
    			}
    		}

    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    	}

    	return convertView;
    }

    
    /**
     * Maps grid position iPage to a card, alipay slots first and main cards after, and binds it to
     * the holder's views. Exceptions are caught and printed, so a bad position leaves the cell
     * partly filled.
     */
    private void loadImageToPage(int iPage, ViewHolder holder) {
    	
    	double dwNowTime1 = System.currentTimeMillis();
    	
    	try {
			
    		CardRecord cardRecord;
			int iLayoutTag;
			
			// Total cell count as computed by the last getCount.
			int iAllCard = iAllCardCount;
			
			for (int i = 0; i < iEveryPageCardCount; i++) {
				TextView cardtext = holder.text;
				ImageView cardicon = holder.icon;
				RelativeLayout linearLayoutDelete = holder.linearLayoutDelete;
				RelativeLayout linearLayoutBackgound = holder.linearLayoutBackgound;
				
				boolean bAlipay = false;
				
				if (iPage < iAllAlipayCardCount) {
					bAlipay = true;
					if (iPage < iAlipayCardCount) {
						cardRecord = cardAlipayList.get(iPage);
					} else {
						// Padding slot in the alipay block; its background is hidden below.
						cardRecord = null;
					}

					// Negative marker for alipay slots, not read again in this method.
					iLayoutTag = iPage * -1;
					
					holder.linearLayoutDelete.setVisibility(View.GONE);
					holder.linearLayoutFavorite.setVisibility(View.GONE);
					
				} else {
					// Counts from the end of cardList: with 19 cells, 9 alipay slots and 1 per
					// cell, position 9 maps to index 9 and position 18 to index 0.
					iLayoutTag = (iAllCard - 1 - iEveryPageCardCount * iPage) - i;
					// Clamps into the main list's valid range, 0 to 19 - 9 - 1 = 9 in the same
					// example.
					if (iLayoutTag < 0 || iLayoutTag > (iAllCard - iAllAlipayCardCount - 1)) {
						if (iLayoutTag < 0) {
							iLayoutTag = 0;
						}

						if (iLayoutTag > iAllCard - iAllAlipayCardCount - 1) {
							iLayoutTag = iAllCard - iAllAlipayCardCount - 1;
						}
					}


					cardRecord = cardList.get(iLayoutTag);
					
					// The delete control appears only for cards with an id above 20 and only in
					// delete mode.
					if (cardRecord.getiZpk() <= 20) {
						holder.linearLayoutDelete.setVisibility(View.GONE);
					} else {
						if (bDelete == true) {
							holder.linearLayoutDelete.setVisibility(View.VISIBLE);
						} else {
							holder.linearLayoutDelete.setVisibility(View.GONE);
						}
					}
					
					if (cardRecord.isbIsFavorite() && bFavorite) {
						holder.linearLayoutFavorite.setVisibility(View.VISIBLE);
					} else {
						holder.linearLayoutFavorite.setVisibility(View.GONE);
					}
				}


				if (cardRecord != null) {
					// Left padding grows with width, e.g. 720 gives 720*15/480 + 240/30 = 22 + 8 =
					// 30.
					if (iScreenWidth >= 480) {
						cardicon.setPadding(((iScreenWidth * 15) / 480) + ((iScreenWidth - 480) / 30), 5, 0, 0);
					} else {
						cardicon.setPadding(13, 5, 0, 0);
					}
					
					if (iScreenWidth >= 320 && iScreenWidth < 480) {
						cardtext.setTextSize(12);
						cardtext.setPadding(14, 0, 0, 0);
					} else if(iScreenWidth >= 480){
						cardtext.setTextSize(14);
						cardtext.setPadding(iScreenWidth * 18 / 480, 0, 0, 0);
					}
					else
					{
						cardtext.setTextSize(11);
						cardtext.setPadding(14, 0, 0, 0);
					}
					
					// Records lacking a word are reloaded by card id; if that lookup returns null
					// the cell keeps whatever it showed before.
					if (cardRecord.getWord() == null) {
						cardRecord = wordCardDatabase.getCardByCardId(cardRecord.getCardId());
					}

					if (cardRecord != null) {
						linearLayoutBackgound.setVisibility(View.VISIBLE);
						int iFialureDisplayBitmap = 0;
						
						// Selects which fallback image the loader and the branch below use: 1 for
						// deleted cards, 0 otherwise.
						if(cardRecord.isbIsDelete())
							iFialureDisplayBitmap = 1;
						
						String strUrl = cardRecord.getThumbnailImagePath();

						boolean bSuccess = imageLoader.DisplayImage(strUrl, cardicon, iFialureDisplayBitmap);
						
						// When the loader cannot show the image now, the cell gets the progress
						// image, or the recycle image for deleted cards.
						if(bSuccess == false)
						{
							cardicon.setImageBitmap(null);
							if(iFialureDisplayBitmap == 0)
								cardicon.setImageDrawable(context.getResources().getDrawable(R.drawable.progress));	
							else if(iFialureDisplayBitmap == 1)
								cardicon.setImageDrawable(context.getResources().getDrawable(R.drawable.recycle));
								
						}

						String strWord = cardRecord.getWord();
						// Words over 10 characters keep the first 9 plus "...", e.g. a
						// 12-character word shows as 12 characters.
						if (strWord.length() > 10) {
							strWord = strWord.substring(0, 9) + "...";
						}


						// Alipay cards are tagged with their negated id, so Handler messages can
						// tell them from main card ids.
						if (bAlipay == true) {
							cardicon.setTag(cardRecord.getiZpk() * -1);
							linearLayoutDelete.setTag(cardRecord.getiZpk() * -1);
						} else {
							cardicon.setTag(cardRecord.getCardId());
							linearLayoutDelete.setTag(cardRecord.getCardId());
						}

						cardicon.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// The Handler receives the view's tag as an Integer: what 112 from
								// the icon or caption, 135 from the delete control.
								Integer inteCardPage = (Integer) v.getTag();

								Message message = new Message();
								message.what = 112;
								message.obj = inteCardPage;
								mHandler.sendMessage(message);
							}
						});
						
						linearLayoutDelete.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Integer inteCardPage = (Integer) v.getTag();

								Message message = new Message();
								message.what = 135;
								message.obj = inteCardPage;
								mHandler.sendMessage(message);
							}
						});

						if (strWord != null && strWord.length() > 0) {
							
							cardtext.setText(strWord);
							
			              // Read cards are captioned in black, unread ones in red.
			              if (cardRecord.getIs_read()==true)
			              {
			            	  cardtext.setTextColor(Color.BLACK);
			              }
			              else
			              {
			            	  cardtext.setTextColor(Color.RED);
			              }
			              
			              
							cardtext.setTypeface(tf);

							if (bAlipay == true) {
								cardtext.setTag(cardRecord.getiZpk() * -1);
							} else {
								cardtext.setTag(cardRecord.getCardId());
							}

							cardtext.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									Integer inteCardPage = (Integer) v.getTag();

									Message message = new Message();
									message.what = 112;
									message.obj = inteCardPage;
									mHandler.sendMessage(message);
								}
							});
						}
					}
				}
				else
				{
					// Hides the whole cell for alipay padding slots.
					linearLayoutBackgound.setVisibility(View.GONE);
				}	
			}
		} 
    	catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Logs elapsed milliseconds for binding this cell, including failed attempts.
    	double dwNowTime2 = System.currentTimeMillis();
		double dwTime = dwNowTime2 - dwNowTime1;
		
		Log.v("DBDemo_DBHelper", "加载导航图片花費時間：" + dwTime);
		
	}
    
    /**
     * Caches the cell's child views in the view tag so recycled cells skip the findViewById calls.
     */
    static class ViewHolder {
    	RelativeLayout linearLayoutBackgound;
    	RelativeLayout linearLayoutDelete;
    	RelativeLayout linearLayoutFavorite;
    	ImageView icon;
    	TextView text;
    }
}
