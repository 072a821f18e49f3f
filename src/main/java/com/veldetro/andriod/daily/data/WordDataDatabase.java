/*
 * Reads and writes word cards through a DBHelper opened in the constructor. Each query method gets
 * a Cursor from DBHelper, walks it from the first row, maps the rows to CardRecord objects or a
 * single int, and closes it. The single-card and text-search lookups then call
 * getCardFavoriteState once per card. createCardRecord is the shared row mapper and relies on a
 * fixed column order from its queries. The constructor or setDbManager must supply the helper
 * before any query runs.
 */
package com.veldetro.andriod.daily.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordDataDatabase 
{
	private Context		context;
	private DBHelper 	dbManager;
	
	public DBHelper getDbManager() 
	{
		return dbManager;
	}

	public void setDbManager(DBHelper dbManager) 
	{
		this.dbManager = dbManager;
	}

	public WordDataDatabase(Context _context, String strPath, boolean bCreateDatabase, boolean bUseSD)
	{
    	context 	= _context;
    	FileUtils 	fileUtils = new FileUtils(_context, bUseSD);
 		
 		// With bUseSD, the SD root from FileUtils is prefixed by plain concatenation, so strPath
 		// must be relative to that root. Otherwise strPath is passed on unchanged.
 		if(bUseSD == true)
 		{
 			dbManager 	= new DBHelper(context, fileUtils.getSDPATH() + strPath);
 		}
 		else
 		{
 			dbManager 	= new DBHelper(context, strPath);
 		}
    	
    	// Tables are created only when bCreateDatabase is true; otherwise the file is used as it
    	// is.
    	if(bCreateDatabase)
    	{
    	    dbManager.CreateTable();
    	}
	}
	
	public int getCurCardCount()
	{
		Cursor cur = null;
		int iCardCount = 0;
		
		try
		{
			cur = dbManager.getAllCardWordCount();
			// An empty result leaves the count at 0, and a failure is printed and also returns 0.
			cur.moveToFirst();
			if(!cur.isAfterLast()) 
			{
				iCardCount = cur.getInt(0);
				cur.moveToNext();
			}
			
			cur.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return iCardCount;
	}

	public int getNeedModifyCardCount()
	{
		// Unlike getCurCardCount this has no try, so a query failure reaches the caller.
		Cursor cur = dbManager.getNeedModifyCardCount();
		cur.moveToFirst();
		int iCardCount = 0;
		if (!cur.isAfterLast()) 
		{		
			iCardCount =  cur.getInt(0);
			cur.moveToNext();
			
		}
		cur.close();	
		return iCardCount;
	}
	
	public Map<String, Integer> getUncommonWordCardIdFromCardRecord(List<String> uncommonWordArrayList)
	{
		return dbManager.getUncommonWordCardIdFromCardRecord(uncommonWordArrayList);
	}

	public Map<String, Integer> getUncommonWordCardIdFromQuanQaun(List<String> uncommonWordArrayList)
	{
		return dbManager.getUncommonWordCardIdFromQuanQaun(uncommonWordArrayList);
	}
		
	public CardRecord getCard(int page)
	{
		CardRecord cardRecord = null;
		// The row at position page must exist. With no row, cardRecord stays null and the favorite
		// lookup below throws NullPointerException.
		Cursor cur = dbManager.loadOneCardWordByPos(page);
		cur.moveToFirst();
		if (!cur.isAfterLast()) 
		{		
			cardRecord = createCardRecord(cur, true);
			cur.moveToNext();
			
		}

		cur.close();
		
		boolean bFavorite = dbManager.getCardFavoriteState(cardRecord.getCardId());
		cardRecord.setbIsFavorite(bFavorite);
		return cardRecord;
	}
	
	public CardRecord getModifyCard(int page)
	{
		CardRecord 	cardRecord = null;
		Cursor 		cur = dbManager.loadAllModifyCardWord();
		cur.moveToFirst();
		int counter = 0;
		// Linear scan with a zero-based counter: for page 2, the first two rows are passed over
		// and the third is mapped. A page past the end leaves cardRecord null, and the favorite
		// lookup then throws.
		while (!cur.isAfterLast()) 
		{
			if(counter == page)
			{
				cardRecord = createCardRecord(cur, true);
				cur.moveToNext();	
				break;
			}

			else
			{
				counter++;
			}
			
			cur.moveToNext();		
		}
		cur.close();	
		
		boolean bFavorite = dbManager.getCardFavoriteState(cardRecord.getCardId());
		cardRecord.setbIsFavorite(bFavorite);
		
		return cardRecord;
	}

	public CardRecord getCardByCardId(int cardId)
	{
		CardRecord 		cardRecord = null;
		// The cursor is closed on every path, a failed record included.
		try (Cursor cur = dbManager.loadOneCardWordByCardID(cardId))
		{
			cur.moveToFirst();
			if (!cur.isAfterLast()) 
			{		
				cardRecord = createCardRecord(cur, true);
				cur.moveToNext();		
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	
		// The favorite lookup runs only for a found card, so a missing id returns null instead of
		// throwing.
		if(cardRecord != null)
		{
			boolean bFavorite = dbManager.getCardFavoriteState(cardRecord.getCardId());
			cardRecord.setbIsFavorite(bFavorite);
		}
		
		return cardRecord;
	}

	public ArrayList<CardRecord> getAllCardWordByText(String strText)
	{
		Cursor 					cur = null;
		ArrayList<CardRecord> 	cardRecordList = new ArrayList<CardRecord>(); 
		
		try
		{
			cur = dbManager.getAllCardWordByText(strText);
			
			cur.moveToFirst();
			while (!cur.isAfterLast()) 
			{
				CardRecord cardRecord = new CardRecord();
				// This query has its own column order (word, thumbnail, zpk, read text, card id,
				// delete text), which is why createCardRecord is not used here.
				cardRecord.setWord(cur.getString(0));
				cardRecord.setThumbnailImagePath(cur.getString(1));
				cardRecord.setiZpk(cur.getInt(2));
				cardRecord.setCardId(cur.getInt(4));
		
				// Only the exact text "true" sets the flag and any other text clears it. A null
				// column throws, which ends the loop with the cards read so far.
				if(cur.getString(3).equals("true"))
				{
					cardRecord.setIs_read(true);
				}
				else
				{
					cardRecord.setIs_read(false);
				}
				
				if(cur.getString(5).equals("true"))
				{
					cardRecord.setbIsDelete(true);
				}
				else
				{
					cardRecord.setbIsDelete(false);
				}
				
				cardRecordList.add(cardRecord);
				cur.moveToNext();
			}

			cur.close();
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			if (cur != null)
				cur.close();
		}
		
		// Favorites are filled after the cursor closes, with one query per card, even when the
		// loop stopped early.
		for(CardRecord cardrecord:cardRecordList)
		{
			boolean bFavorite = dbManager.getCardFavoriteState(cardrecord.getCardId());
			cardrecord.setbIsFavorite(bFavorite);
		}
		
		return cardRecordList;
	}

	public int querMaxCardIdIndex()
	{
		int iMax = 0;
		Cursor mCursor = dbManager.querMaxCardIdIndex();
		mCursor.moveToFirst();
		if(!mCursor.isAfterLast())
		{
			iMax = mCursor.getInt(0);
			mCursor.moveToNext();
		}
		mCursor.close();
		
		return iMax;
	}

	
	public ArrayList<CardRecord> getAliPayCardRecordDataList()
	{
		Cursor 					cur = null;
		ArrayList<CardRecord> 	cardRecordList = new ArrayList<CardRecord>(); 
		cur = dbManager.loadAllAliPayCardWord();
		cur.moveToFirst();
		
		while (!cur.isAfterLast()) 
		{		
			// Without the delete label, column 17 is not read, so these rows need only columns 0
			// to 16 and bIsDelete keeps its default.
			CardRecord cardRecord = createCardRecord(cur, false);
			cardRecordList.add(cardRecord);
			cur.moveToNext();
		}
		
		cur.close();
		return cardRecordList;
	}
	
	/**
	 * Fills the caller's cardidMap with each kept card id mapped to its index in the returned
	 * list, overwriting any existing entry for the same id.
	 */
	public ArrayList<CardRecord> getCardIDDataList(HashMap<Integer, Integer> cardidMap, int iNavType)
	{
		double dwNowTime1 = System.currentTimeMillis();
		
		Cursor 					cur = null;
		ArrayList<CardRecord> 	cardRecordList = new ArrayList<CardRecord>(); 
		cur = dbManager.loadAllCardID(iNavType);
		cur.moveToFirst();
		
		int i=0;
		while (!cur.isAfterLast()) 
		{		
			CardRecord cardRecord = new CardRecord();
			cardRecord.setCardId(cur.getInt(0));
			cardRecord.setExampleAudioPath(cur.getString(1));

			// A null in column 2 means not favorite; any value, even empty text, means favorite.
			if(cur.getString(2)==null)
			{
				cardRecord.setbIsFavorite(false);
			}
			else
			{
				cardRecord.setbIsFavorite(true);
			}
			cardRecord.setiZpk(cur.getInt(3));
			
			// Types 0 and 1 keep rows whose column 4 is "false", type 2 keeps "true", and any
			// other type keeps none. With rows A "false", B "true", C "false" and type 0, the list
			// is [A, C] and the map holds A to 0 and C to 1.
			if(iNavType == 0 || iNavType == 1)
			{
				if(cur.getString(4).equals("false"))
				{
					cardRecordList.add(cardRecord);
					cardidMap.put(cardRecord.getCardId(), i++);
				}
			}
			else if(iNavType == 2)
			{
				if(cur.getString(4).equals("true"))
				{
					cardRecordList.add(cardRecord);
					cardidMap.put(cardRecord.getCardId(), i++);
				}
			}
			
			cur.moveToNext();
		}
		cur.close();
		
		double dwTime1 = 0;
		double dwNowTime2 = System.currentTimeMillis();
	 	// Elapsed wall time in milliseconds, used only for the log line.
	 	dwTime1 = (double)(dwNowTime2 - dwNowTime1);
	 	
	 	Log.v("DBDemo_DBHelper", "getCardIDDataList()花費時間:" + dwTime1);
		
		return cardRecordList;
	}

	/**
	 * The cursor must already sit on a row and is not moved. Columns 0 to 16 are read in a fixed
	 * order, and column 17 only when bHaveDeleteLabel is true, so each query feeding this method
	 * must return that layout.
	 */
	public CardRecord createCardRecord(Cursor cur, boolean bHaveDeleteLabel) 
	{
		CardRecord cardRecord = new CardRecord();

		cardRecord.setCardId(cur.getInt(0));
		
		cardRecord.setWord(cur.getString(1));
	
		// Only "true" marks the card read; a null column throws to the caller.
		if(cur.getString(2).equals("true"))
		{
			cardRecord.setIs_read(true);
		}
		else
		{
			cardRecord.setIs_read(false);
		}
		
		cardRecord.setSinaWeiboRepostID(cur.getString(3));
		cardRecord.setUpdated_at(cur.getString(4));
		cardRecord.setPublicTime(cur.getString(5));
		cardRecord.setExample(cur.getString(6));
		cardRecord.setMeanCn(cur.getString(7));
		cardRecord.setThumbnailImagePath(cur.getString(8));
		cardRecord.setInterpretCn(cur.getString(9));
		cardRecord.setCard_description(cur.getString(10));
		cardRecord.setImagePath(cur.getString(11));
		cardRecord.setWordAudioPath(cur.getString(12));
		cardRecord.setAccent(cur.getString(13));
		cardRecord.setExampleAudioPath(cur.getString(14));
		cardRecord.setiZpk(cur.getInt(15));
		
		//例句 id 為 0 時視為沒有例句
		Integer sentence_id = cur.getInt(16);
		if(sentence_id.intValue()==0) {
			cardRecord.setSentence_id(null);
		}
		else {
			cardRecord.setSentence_id(sentence_id);
		}
		
		if(bHaveDeleteLabel)
		{
			if(cur.getString(17).equals("true"))
			{
				cardRecord.setbIsDelete(true);
			}
			else
			{
				cardRecord.setbIsDelete(false);
			} 
		}
		
		
		return cardRecord;
	}
	
	public void insertCardWordData(List<CardRecord> cardRecordList)
	{
		dbManager.insertCardWordData(cardRecordList);
	}
	
	public void insertCardIdData(List<CardID> cardIdList)
	{
		dbManager.insertAllIDData(cardIdList);
	}
	

	public int queryAllIDGetMaxPublicTime()
	{
		int iPublictTime = 0;
		Cursor mCursor = dbManager.queryAllIDGetMaxPublicTime();
		mCursor.moveToFirst();
		// Every row is visited and the last one wins, so the result is the final row's first
		// column, or 0 when there are no rows.
		while(!mCursor.isAfterLast())
		{
			iPublictTime = mCursor.getInt(0);
			mCursor.moveToNext();
		}
		mCursor.close();
		
		return iPublictTime;
	}

	public int querCardRecordGetMaxPublicTime()
	{
		Cursor mCursor = null;
		int iPublictTime = 0;
		
		try
		{
			// A failure is printed, and the method returns whatever was read so far, or 0.
			mCursor = dbManager.queryCardRecordGetMaxPublicTime();
			mCursor.moveToFirst();
			
			while(!mCursor.isAfterLast())
			{
				iPublictTime = mCursor.getInt(0);
				mCursor.moveToNext();
			}
			
			mCursor.close();	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		return iPublictTime;
	}
	
	public int querNeedDownloadCardCountByGetTime(int iDateTime)
	{
		Cursor mCursor = dbManager.querNeedDownloadCardCountByGetTime(iDateTime);
		mCursor.moveToFirst();
		int iCount = 0;
		while(!mCursor.isAfterLast())
		{
			iCount = mCursor.getInt(0);
			mCursor.moveToNext();
		}
		mCursor.close();
		
		return iCount;
	}
	
	/**
	 * Runs the same query and loop as queryAllIDGetMaxPublicTime, so it returns the same value.
	 */
	public int getTimePublicTime()
	{
		int iPublictTime = 0;
		Cursor mCursor = dbManager.queryAllIDGetMaxPublicTime();
		mCursor.moveToFirst();
		while(!mCursor.isAfterLast())
		{
			iPublictTime = mCursor.getInt(0);
			mCursor.moveToNext();
		}
		mCursor.close();
		
		return iPublictTime;
	}
	
}
