/*
 * Wraps one SQLiteDatabase opened from a file path and holds the statements for card data, card
 * ids, circled zones, the word dictionary, unknown words, search and guess history, login, payment
 * binding and favourites. Schema methods create, alter or drop tables and print any SQL error
 * instead of throwing, so they can be run again on a database that already has the change. Batch
 * methods open one transaction and call a per-row helper for each element; those helpers mostly
 * catch their own errors, so one bad row is skipped rather than rolling back the batch. Query
 * methods return open Cursors that the caller must move and close. Unknown-word rows carry a
 * ZOPERATOR state (0 added, 3 re-added, 4 marked deleted, 1 synced) that the add, delete, commit
 * and sync methods move between.
 */
package com.veldetro.andriod.daily.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state besides the one connection, and every method runs its SQL synchronously on the
 * calling thread.
 */
public class DBHelper
{
	/**
	 * Set by the constructor or setDb; close checks it for null, but the other methods use it
	 * directly.
	 */
	private SQLiteDatabase db;//数据库的连接对象
	/**
	 * Tag for the Log.v lines that report elapsed milliseconds and insert or update outcomes.
	 */
	private static final String TAG = "DBDemo_DBHelper";
	

	
	/**
	 * Returns the same connection object, so closing it through this reference makes later calls
	 * on this helper fail.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Replaces the connection without closing the one held before.
	 */
	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public DBHelper(Context _context,String strPath)
	{
		try
		{
			// Opens with flags 2 first and retries read-write only if that throws. If both fail, db
			// stays null, and later calls on it throw NullPointerException.
			db=SQLiteDatabase.openDatabase(strPath,null,2);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try {
				// Second attempt, reached only after the first open threw; its failure is printed
				// and db is left as it was.
				db=SQLiteDatabase.openDatabase(strPath,null,SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
		}

	}
	
	//关闭数据库
	public void close()
	{
		// Does nothing when no connection was ever opened; an error from close itself is printed
		// rather than thrown.
		try
		{
			if (db!=null)
			{  
				db.close();  
			}  
		}
		catch(Exception e)
		{
			e.printStackTrace();  			
		}	  
	}
	

	
	//创建Table
	public void CreateTable()
	{
		// If ZWORDDATA already exists, execSQL throws, the error is printed and the existing table
		// and rows are untouched.
		try
		{
			db.execSQL(createCardWordSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	//判断表的是否已经创建好
	public boolean judgeTableIsExist(String name)
	{
		// Looks the name up in sqlite_master, which also lists indexes, views and triggers, so any
		// schema object with this name makes the result true.
		String strSql = String.format("select * from sqlite_master where name = '%s'", name);
		boolean bHaveTable = false;
		Cursor cur = db.rawQuery(strSql, null);	
		cur.moveToFirst();
		// Any returned row sets the flag; an empty result leaves it false.
		while (cur.isAfterLast() == false)
		{
			bHaveTable = true;
			cur.moveToNext();
		}
		cur.close();	
		return bHaveTable;
	}
	
	//在数据库中修改生词表加入ZCARD_ID
	public void sqlUpdateAddUncommonWordCardId()
	{
		// Adding a column that already exists raises an SQL error that is printed here, so this
		// upgrade step can be repeated without effect.
		String strSql="ALTER TABLE ZUNCOMMONWORDS  ADD ZCARD_ID INTEGER;";
		
		try
		{
			db.execSQL(strSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//在数据库中修改生词表加入用户ZUSER和是否在网络上标记位
	public void sqlUpdateAddUncommonWordUser()
	{
		String strSql="ALTER TABLE ZUNCOMMONWORDS  ADD ZUSER VARCHAR, ZISONSERVER INTEGER, ZSENTENCE_ID INTEGER ;";
		
		try
		{
			db.execSQL(strSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//修改Table以添加ZSENTENCE_ID
	public void  sqlUpdateAddSentenceIDOnCardDb()
	{
		// Same pattern as the other column additions: a repeated run fails on the existing column
		// and only prints the error.
		String strSql="ALTER TABLE ZWORDDATA  ADD ZSENTENCE_ID INTEGER;";
		
		try
		{
			db.execSQL(strSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//加入标签删除标记
	public void sqlUpdateAddLabelOnCardDb()
	{
		// The default fills ZIS_DELETE with 'false' for rows that do not supply it, and the
		// position and example-audio queries below select only rows equal to 'false'.
		String strSql="ALTER TABLE ZWORDDATA  ADD ZIS_DELETE VARCHAR default 'false';";
		
		try
		{
			db.execSQL(strSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//添加基于日期的生词表
	public void uncommonWordSqlUpdate()
	{
		// Each of the three steps has its own try, so a column that already exists does not stop
		// the later steps from running.
		String strSql="ALTER TABLE ZUNCOMMONWORDS  ADD ZADDDAY VARCHAR";
		
		try
		{
			db.execSQL(strSql);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		strSql="ALTER TABLE ZUNCOMMONWORDS  ADD ZOPERATOR INTEGER;";
		
		try
		{
			db.execSQL(strSql);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Rows with a NULL ZOPERATOR fail every "ZOPERATOR < 4" filter used by the listing
		// queries, since comparisons with NULL are never true; setting them to 0 makes them
		// listable and marks them as pending adds.
		strSql = "UPDATE ZUNCOMMONWORDS  SET ZOPERATOR=0 where ZOPERATOR  is null";
		
		try
		{
			db.execSQL(strSql);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	//将生词表中的ZADDTIME转换成为ZADDDAY
	public void translateLongToDateInUncommonWordTable()
	{
		 // Reads every ZADDTIME into a list and closes the cursor before any row is changed, so
		 // the updates and deletes do not run while the query is still open.
		 String strSql = String.format("select ZADDTIME from ZUNCOMMONWORDS" );
		 ArrayList<String> addTimeList = new ArrayList<String>();
		 Cursor cur = db.rawQuery(strSql, null);
		 cur.moveToFirst();
		 while (cur.isAfterLast() == false)	
		 {
			 
			 addTimeList.add(cur.getString(0));
			 cur.moveToNext();
		 }
		 cur.close();
		 // Formats a day as zero-padded year, month and day with CJK unit characters; the same
		 // pattern is used wherever ZADDDAY is written, so day strings compare consistently.
		 SimpleDateFormat bartDateFormat =new SimpleDateFormat("yyyy年MM月dd日");
		 for (String strWrod : addTimeList)
		 {
			 long startTime;
			 try
			 {
				 // ZADDTIME holds whole seconds as text; a value that does not parse as a long
				 // causes every row with that ZADDTIME to be deleted instead of converted.
				 startTime = Long.parseLong(strWrod);
			 }
			 catch (Exception ex)
			 {
				 ex.printStackTrace();
				 try
				 {
					 String where = "ZADDTIME= ?";
					 String[] wherevalues = new String[] {strWrod };
					 db.delete("ZUNCOMMONWORDS", where, wherevalues);
				 }
				 catch (Exception ex2)
				 {
					 ex2.printStackTrace();
				 }
				 continue;
			 }
			 // Seconds to milliseconds for java.util.Date, e.g. a stored "100" becomes 100000 ms.
			 startTime = startTime * 1000;
			 Date dateToday = new Date(startTime);
			 String strDay = bartDateFormat.format(dateToday);
			 try
			 {
				 // Rows are matched by ZADDTIME, so all rows sharing one timestamp receive the
				 // same day string.
				 String where = "ZADDTIME= ?";
				 String[] wherevalues = new String[] {strWrod };
				 ContentValues cv = new ContentValues();
				 cv.put("ZADDDAY", strDay);
				 db.update("ZUNCOMMONWORDS", cv, where, wherevalues);
			 }
			 catch (Exception ex)
			 {
				 ex.printStackTrace();
			 }
		 }
		 addTimeList.clear();
		 
     }
	
	//创建账户登陆Table及索引
	
	public void AddUserTable()
	{
		// Table and unique index are attempted separately, so an existing table does not prevent
		// the index from being created.
		try
		{
			db.execSQL(createUserSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// The unique index on ZUSER is what makes a second insert for the same user fail in
			// setUserLoginParam, sending it to its update branch.
			db.execSQL(createUserIndexSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    //创建卡片临时表
    
    public void AddCardRecordTempTable()
    {
        try
        {
            // Same columns as ZWORDDATA except ZIS_DELETE; rows are written by addCardWordTemp.
            db.execSQL(createCardWordTempSql);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	
	//创建全屏Table
	public void AddCardQuanQuanTable()
	{
		try
		{
			db.execSQL(createQuanQuanSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//创建全屏Card Table 索引
	public void AddCardQuanQuanTableIndex()
	{
		try
		{
			// The unique index on ZQ_ID makes addquanquan reject a zone whose ZQ_ID is already
			// stored, so re-inserting the same zones adds nothing.
			db.execSQL(createQuanQuanSqlIndex);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//添加卡片的词汇表
	public void insertCardWordDataTemp(List<CardRecord> cardRecordList)
	{
		// Taken before the empty-list check, but the timing is logged only when the method runs to
		// the end.
		double dwNowTime2 = System.currentTimeMillis();
		if (cardRecordList == null || cardRecordList.size() == 0)
		{
			return;	
		}
		try
		{
			db.beginTransaction();
        	int iCardCount = cardRecordList.size();
        	for (int i = 0; i < iCardCount; i++)
        	{
        		CardRecord cardRecord = cardRecordList.get(i);
    			String strAudioPath = cardRecord.getWordAudioPath();
    			// Replaces the last five characters of the audio path with "mp3", e.g.
    			// "dir/cat.speex" (13 chars) becomes "dir/cat.mp3"; a path of five characters or
    			// fewer becomes an empty string.
    			int iStrLength = strAudioPath.length();
    			String strNewPath = "";
    			if (iStrLength > 5)
    			{
    				strNewPath = strAudioPath.substring(0, iStrLength - 5) + "mp3";
    			}
    			// Writes the rewritten path back into the caller's CardRecord, so the caller sees
    			// the changed path after this returns.
    			cardRecord.setWordAudioPath(strNewPath);
        		// addCardWordTemp catches its own errors and returns false, which is ignored here,
        		// so a failing record is skipped and the loop continues.
        		addCardWordTemp(cardRecord);
        	}
        	
	        // Marking success before endTransaction commits every row; the catch below calls only
	        // endTransaction, which rolls back all rows inserted so far in this batch.
	        db.setTransactionSuccessful();
	        db.endTransaction();
		}	
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				db.endTransaction();	
			}
			catch(Exception err)
			{
				err.printStackTrace();
			}
		}
		double dwNowTime3 = System.currentTimeMillis();

    	double dwTime2 = dwNowTime3 - dwNowTime2;
    	Log.v(TAG, "insertCardWordDataTemp()话费时间:" + dwTime2);	
	}
	
	//将卡片数据添加到临时数据库
    public boolean addCardWordTemp(CardRecord card)
    {
    	// Unlike addCardWord there is no lookup of ZCARD_ID first, so each call adds a new temp
    	// row even for a card already stored.
    	double dwNowTime1 = System.currentTimeMillis();
    	try
    	{
	        ContentValues cv = new ContentValues();
	        cv.put("ZSINAWEIBOREPOSTID", card.getSinaWeiboRepostID());
	        
	        cv.put("ZUPDATED_AT", card.getUpdated_at());
	
	        cv.put("ZPUBLIC_TIME", card.getPublicTime());
	        // ZPUBLIC_TIME must be a numeric string; a value such as "1234" is stored as text and
	        // as 1234, while a non-numeric one throws, nothing is inserted and false is returned.
	        cv.put("ZPUBLIC_TIME_NUM", Long.parseLong(card.getPublicTime()));
	        
	        cv.put("ZCARD_ID", card.getCardId());
	        cv.put("ZWORD", card.getWord());
	        cv.put("ZEXAMPLE", card.getExample());
	
	        cv.put("ZMEAN_CN", card.getMeanCn());
	
	        cv.put("ZTHUMBNAIL_IMAGE_PATH", card.getThumbnailImagePath());
	
	        cv.put("ZINTERPRET_CN", card.getInterpretCn());
	
	        cv.put("ZCARD_DESCRIPTION", card.getCard_description());
	
	        cv.put("ZIMAGE_PATH", card.getImagePath());
	
	        cv.put("ZWORD_AUDIO", card.getWordAudioPath());
	
	        cv.put("ZACCENT", card.getAccent());
	        cv.put("ZEXAMPLE_AUDIO", card.getExampleAudioPath());
	        // Read state is stored as the text 'true' or 'false', and queries elsewhere compare
	        // against those strings.
	        if (card.getIs_read())
	        {
	        	cv.put("ZIS_READ", "true");
	        }
	        else
	        {
	        	cv.put("ZIS_READ", "false");	
	        }
	
	        // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so
	        // true here means only that no exception occurred.
	        db.insert("ZWORDDATATEMP", null, cv);
	        double dwNowTime3 = System.currentTimeMillis();

	        double dwTime2 = dwNowTime3 - dwNowTime1;
	        Log.v(TAG, "addCardWordTemp()花费时间"+dwTime2);
	        return true;
    	}
    	catch(Exception err)
    	{
    		err.printStackTrace();
    		return false;
    	}
	}
	

	
	//创建生词表
	public void AddUncommonWordTable()
	{
		try
		{
			// Table of unknown words, one row per word and card, carrying the user, server flag,
			// add time, add day and ZOPERATOR sync state.
			db.execSQL(createUncommonWordSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//创建生词表索引
	public void AddUncommonWordTableIndex()
	{
		try
		{
			// The unique index on (ZWORD, ZCARD_ID) is what makes addUncommonWord's insert fail
			// for an existing pair and fall back to updating its add time.
			db.execSQL(createUncommonWordSqlIndex);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the favourites table and a unique index on ZCARD_ID, each in its own try; the index
	 * makes a second favourite insert for one card fail, which changeCardRecordFavoriteState
	 * reports as 0.
	 */
	public void AddFavoriteWordTableAndIndex()
	{
		try
		{
			db.execSQL(createFavoriteWordSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			db.execSQL(createFavoriteWordSqlIndex);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//消除旧版本生词表
	public void DropOldUncommonWordTable()
	{
		try
		{
			// Removes ZUNCOMMONWORDS with all its rows and its index; if the table is absent the
			// error is printed.
			db.execSQL(dropOldUncommonWordSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//删除旧quanquan表
	public void DropOldWordQuanQuanTable()
	{
		try
		{
			// Removes the per-card ZWORDQUANQUAN table; its rows are no longer available to
			// getWordQuanData or loadCardQuanQuan.
			db.execSQL(dropOldWordQuanQuanSql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//将生词设置到UncommonWord中
		public void addUncommonWordCardIdToUncommonword(Map<String, Integer> uncommonWordMapCardID)
		{
			
			// Takes a word-to-card-id map of the shape returned by the two
			// getUncommonWordCardIdFrom methods and sets ZCARD_ID on every row with that word;
			// there is no transaction, so each update stands alone.
			Iterator<Map.Entry<String, Integer>>  iter = uncommonWordMapCardID.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry<String, Integer> entry = iter.next();
				String key = entry.getKey();
				Integer val = entry.getValue();
				
				String where = "ZWORD= ?";
				String[] wherevalues = new String[] {key};
				ContentValues cv = new ContentValues();
				cv.put("ZCARD_ID", val.intValue());
				try
				{
					// An update that would give two rows the same (ZWORD, ZCARD_ID) pair violates
					// the unique index; the error is printed and the remaining entries are still
					// processed.
					db.update("ZUNCOMMONWORDS", cv, where, wherevalues);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	

	/**
	 * Inserts a card or, when a row with the same ZCARD_ID exists, hands it to updateCardWord,
	 * which leaves ZIS_READ and ZIS_DELETE as they were so read and delete state survive a
	 * re-download.
	 */
	public boolean addCardWord(CardRecord card)
	{

    	double dwNowTime1 = System.currentTimeMillis();
    	//判断ZCARD_ID是否已经存在
    	String strSql = String.format("SELECT COUNT(ZCARD_ID) FROM ZWORDDATA where ZCARD_ID = %d", card.getCardId());
    	// COUNT always yields exactly one row, so the loop reads that single value; the lookup
    	// sits outside the try, so an exception from it reaches the caller.
    	Cursor cur = db.rawQuery(strSql, null);	
    	cur.moveToFirst();
    	int iCount = 0;
    	while (cur.isAfterLast() == false)
    	{	
    		iCount = cur.getInt(0);
    		cur.moveToNext();
    	}
    	cur.close();	
    	if (iCount >= 1)
    	{
    		return updateCardWord(card);
    	}
    	
    	try
    	{
	        ContentValues cv = new ContentValues();
	        cv.put("ZSINAWEIBOREPOSTID", card.getSinaWeiboRepostID());
	        
	        cv.put("ZUPDATED_AT", card.getUpdated_at());
	
	        cv.put("ZPUBLIC_TIME", card.getPublicTime());
	        
	        // A non-numeric public time throws here, nothing is inserted and false is returned.
	        cv.put("ZPUBLIC_TIME_NUM", Long.parseLong(card.getPublicTime()));
	        
	        cv.put("ZCARD_ID", card.getCardId());
	        cv.put("ZWORD", card.getWord());
	        cv.put("ZEXAMPLE", card.getExample());
	
	        cv.put("ZMEAN_CN", card.getMeanCn());
	
	        cv.put("ZTHUMBNAIL_IMAGE_PATH", card.getThumbnailImagePath());
	
	        cv.put("ZINTERPRET_CN", card.getInterpretCn());
	
	        cv.put("ZCARD_DESCRIPTION", card.getCard_description());
	
	        cv.put("ZIMAGE_PATH", card.getImagePath());
	
	        cv.put("ZWORD_AUDIO", card.getWordAudioPath());
	
	        cv.put("ZACCENT", card.getAccent());
	        cv.put("ZEXAMPLE_AUDIO", card.getExampleAudioPath());
	        if (card.getIs_read())
	        {
	        	cv.put("ZIS_READ", "true");
	        }
	        else
	        {
	        	cv.put("ZIS_READ", "false");	
	        }
	
	        // New rows get no ZIS_DELETE value, so the column's default (if the table has one)
	        // applies.
	        db.insert("ZWORDDATA", null, cv);
	        double dwNowTime3 = System.currentTimeMillis();

        	double dwTime2 = dwNowTime3 - dwNowTime1;
        	Log.v(TAG, "addCardWord()花费时间:" + dwTime2);	
	        return true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
	}
	//更新卡片数据
    public boolean updateCardWord(CardRecord card)
    {
    	// Updates every row with this ZCARD_ID; matching no rows is not an error and still returns
    	// true.
    	boolean bRet = false;
    	try
    	{
	        //修改数据库
	        String where = "ZCARD_ID= ?";
	        String[] wherevalues = new String[] {Integer.toString(card.getCardId()) };
	        ContentValues cv = new ContentValues();
	        cv.put("ZSINAWEIBOREPOSTID", card.getSinaWeiboRepostID());
	        
	        cv.put("ZUPDATED_AT", card.getUpdated_at());
	
	        cv.put("ZPUBLIC_TIME", card.getPublicTime());
	        
	        // The numeric copy of the public time is refreshed together with the text; a
	        // non-numeric value throws before the update and returns false.
	        cv.put("ZPUBLIC_TIME_NUM", Long.parseLong(card.getPublicTime()));
	
	        cv.put("ZWORD", card.getWord());
	        cv.put("ZEXAMPLE", card.getExample());
	
	        cv.put("ZMEAN_CN", card.getMeanCn());
	
	        cv.put("ZTHUMBNAIL_IMAGE_PATH", card.getThumbnailImagePath());
	
	        cv.put("ZINTERPRET_CN", card.getInterpretCn());
	
	        cv.put("ZCARD_DESCRIPTION", card.getCard_description());
	
	        cv.put("ZIMAGE_PATH", card.getImagePath());
	
	        cv.put("ZWORD_AUDIO", card.getWordAudioPath());
	
	        cv.put("ZACCENT", card.getAccent());
	        cv.put("ZEXAMPLE_AUDIO", card.getExampleAudioPath());
	        db.update("ZWORDDATA", cv, where, wherevalues);   
	        bRet = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		bRet = false;
    	}
    		
        return bRet;
    }
    //更新卡片例句音频
    public boolean updateCardWordExample(CardRecord card)
    {
    	// Changes only ZEXAMPLE_AUDIO for the card's rows and returns true unless an exception
    	// occurs, whether or not any row matched.
    	boolean bRet = false;
    	try
    	{
	        //修改数据库
	        String where = "ZCARD_ID= ?";
	        String[] wherevalues = new String[] {Integer.toString(card.getCardId()) };
	        ContentValues cv = new ContentValues();
	        
	        cv.put("ZEXAMPLE_AUDIO", card.getExampleAudioPath());
	        db.update("ZWORDDATA", cv, where, wherevalues);   
	        bRet = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		bRet = false;
    	}
    		
        return bRet;
    }
	
    //添加所有的ID
    public boolean addAllIds(CardID cardid)
    {
    	boolean bRet = false;
    	SQLiteStatement stmt;
    	try
    	{
	        // Compiles insertAllIdsSql on each call; Z_ENT and Z_OPT are fixed to 2 and 1 inside
	        // the statement text.
	        stmt = db.compileStatement(insertAllIdsSql);
	        if (cardid.getIs_read())
	        {
	        	// Read state is stored in ZWORDID as the integer 1 or 0, unlike the 'true'/'false'
	        	// text used in ZWORDDATA.
	        	stmt.bindLong(1, 1);
	        }
	        else
	        {
	        	stmt.bindLong(1, 0);	
	        }
	        // The public time is parsed as an int and the repost id as a long; a non-numeric
	        // string throws and the method returns false.
	        stmt.bindLong(2, Integer.parseInt(cardid.getPublicTimeNum()));
	        stmt.bindLong(3, cardid.getCardid());
	        stmt.bindLong(4, Long.parseLong(cardid.getSinaWeiboRepostID()));
	        stmt.bindString(5, cardid.getThumbnail());
	        stmt.bindString(6, cardid.getWord());
	
	        //执行    
	        stmt.executeInsert();    
	        //关闭    
	        stmt.close(); 
	        bRet = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		bRet = false;
    	}
    	
    	return bRet;
    }
    
    /**
     * Flattens every card's zone list into ZCARDQUANQUAN inside one transaction; cards whose list
     * is null are skipped.
     */
    public void addCardQuanQuanList(List<CardRecord> cardRecordList)
    {
    	if (cardRecordList == null || cardRecordList.size() == 0)
    	{
    		return;	
    	}
    	try
		{
	    	db.beginTransaction();
	    	int iCardCount = cardRecordList.size();
	    	for (int i = 0; i < iCardCount; i++)
	    	{
	    		CardRecord cardRecord = cardRecordList.get(i);
	
	    		List<QuanData> quandatalist = cardRecord.getQuanList();
	    		if (quandatalist != null)
	    		{
	    			int jQuanCount = quandatalist.size();
	    			for (int j = 0; j < jQuanCount; j++)
	    			{
	    				QuanData quanquan = quandatalist.get(j);
	    				// addquanquan catches its own exceptions, so a rejected zone does not
	    				// abort the transaction or the remaining zones.
	    				addquanquan(quanquan);
	    			}
	    		}
	    	}
	    	
	        db.setTransactionSuccessful();  
	        db.endTransaction();
		}	
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				db.endTransaction();	
			}
			catch(Exception err)
			{
				err.printStackTrace();
			}
		}
    	
    }
    
    //添加全屏的数据
    public void addquanquan(QuanData quanquan)
    {
    	String sql="insert into ZCARDQUANQUAN ( ZQ_ID, ZCARD_ID,  ZZONE_Y1 , ZZONE_X1 , ZWORD_AUDIO , ZWORD , ZZONE_HEIGHT , ZZONE_WIDTH ) values(?,?,?,?,?,?,?,?)";
    	// The statement is closed on every path, a rejected duplicate included.
    	try (SQLiteStatement stmt = db.compileStatement(sql))
    	{
    		double dwNowTime1 = System.currentTimeMillis();
	        // Binds the zone id, card id, top-left corner, audio path, word and the zone's height
	        // and width in the column order of the statement.
	        stmt.bindLong(1, quanquan.getQ_id());    
	        stmt.bindLong(2, quanquan.getCardid());  
	        
	        stmt.bindLong(3, quanquan.getZone_y1());        
	        stmt.bindLong(4, quanquan.getZone_x1());    
	        stmt.bindString(5, quanquan.getWord_audio());    
	        stmt.bindString(6, quanquan.getWord()); 
	        stmt.bindLong(7, quanquan.getZone_height());    
	        stmt.bindLong(8, quanquan.getZone_width()); 
	        //执行    
	        stmt.executeInsert();    
	        double dwNowTime3 = System.currentTimeMillis();

        	double dwTime2 = dwNowTime3 - dwNowTime1;
        	Log.v(TAG, "addquanquan()花费时间:" + dwTime2);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
    
    //获取所有的卡片记录
	public Cursor getAllCardWordCount()
	{
		// Returns a one-row cursor holding the count; COUNT(ZWORD) leaves out rows whose ZWORD is
		// NULL.
		String strSql = "SELECT COUNT(ZWORD) from ZWORDDATA";    
		Cursor cur = db.rawQuery(strSql, null);	  
		return cur;
	}	
	
	public Cursor getNeedModifyCardCount()
	{
		// Counts rows with Z_PK above 20 whose audio path ends in .wav or .mp3;
		// loadAllModifyCardWord returns the same rows, so the two agree.
		String strSql = "SELECT COUNT(ZWORD) from ZWORDDATA where Z_PK > 20 and (ZWORD_AUDIO like '%.wav' or ZWORD_AUDIO like '%.mp3')";    
		Cursor cur = db.rawQuery(strSql, null);	  
		return cur;
	}			

	
	//获取所有的卡片记录
	public Cursor loadOneCardWordByPos(int Pos)
	{
		// LIMIT 1 OFFSET Pos returns at most one row, e.g. Pos 3 gives the fourth row; with no
		// ORDER BY the position follows the order in which SQLite scans ZWORDDATA.
		String strSql = "SELECT ZCARD_ID, ZWORD, ZIS_READ, ZSINAWEIBOREPOSTID , ZUPDATED_AT, ZPUBLIC_TIME , ZEXAMPLE, ZMEAN_CN , ZTHUMBNAIL_IMAGE_PATH ,  ZINTERPRET_CN , ZCARD_DESCRIPTION ,ZIMAGE_PATH ,ZWORD_AUDIO , ZACCENT, ZEXAMPLE_AUDIO,Z_PK, ZSENTENCE_ID,ZIS_DELETE  FROM ZWORDDATA LIMIT 1 OFFSET ";
		// Pos is appended as an int, so a negative value becomes a negative OFFSET in the SQL
		// text.
		strSql += Pos;
		Cursor cur = db.rawQuery(strSql, null);	  
		return cur;
	}	
	
	//获取所有的卡片记录
	public Cursor loadAllModifyCardWord()
	{
		// Same column order as loadOneCardWordByPos but without ZIS_DELETE, so readers using
		// column indexes see 17 columns here and 18 there.
		String strSql = "SELECT ZCARD_ID, ZWORD, ZIS_READ, ZSINAWEIBOREPOSTID , ZUPDATED_AT, ZPUBLIC_TIME , ZEXAMPLE, ZMEAN_CN , ZTHUMBNAIL_IMAGE_PATH ,  ZINTERPRET_CN , ZCARD_DESCRIPTION ,ZIMAGE_PATH ,ZWORD_AUDIO , ZACCENT, ZEXAMPLE_AUDIO,Z_PK, ZSENTENCE_ID  FROM ZWORDDATA where Z_PK > 20 and (ZWORD_AUDIO like '%.wav' or ZWORD_AUDIO like '%.mp3')";    
		Cursor cur = db.rawQuery(strSql, null);	  
		return cur;
	}	
	
	//获取所有的卡片记录
	public Cursor loadOneCardWordByCardID(int cardID)
	{
		// Returns every row for the card id in the 18-column layout of loadOneCardWordByPos.
		String strSql = "SELECT ZCARD_ID, ZWORD, ZIS_READ, ZSINAWEIBOREPOSTID , ZUPDATED_AT, ZPUBLIC_TIME , ZEXAMPLE, ZMEAN_CN , ZTHUMBNAIL_IMAGE_PATH ,  ZINTERPRET_CN , ZCARD_DESCRIPTION ,ZIMAGE_PATH ,ZWORD_AUDIO , ZACCENT, ZEXAMPLE_AUDIO, Z_PK, ZSENTENCE_ID, ZIS_DELETE  FROM ZWORDDATA WHERE ZCARD_ID = " + cardID;    
		Cursor cur = db.rawQuery(strSql, null);	  
		return cur;
	}	
	//根据关键字获取所有的卡片记录
	public Cursor getAllCardWordByText(String strText)
	{
		// The aliases give the columns the names a CursorAdapter needs, including the required
		// _id; strText is used as the LIKE pattern as given, so e.g. "ab%" matches words starting
		// with "ab".
		String strSql ="SELECT  ZWORD as _word, ZTHUMBNAIL_IMAGE_PATH as _image, Z_PK as _id, ZIS_READ, ZCARD_ID, ZIS_DELETE  FROM ZWORDDATA WHERE ZWORD like ? order by ZWORD";
		Cursor cur = db.rawQuery(strSql, new String[] {strText});	   
		return cur;
	}			

	//获取所有的支付宝卡片
	public Cursor loadAllAliPayCardWord()
	{
				// Returns only records whose ZIS_READ is 'true', which modifyAliPayRecord sets and
				// resoteAllAliPayRecord resets to 'false'.
				String strSql = "SELECT a.ZCARD_ID, a.ZWORD, a.ZIS_READ, a.ZSINAWEIBOREPOSTID , a.ZUPDATED_AT, a.ZPUBLIC_TIME , a.ZEXAMPLE, a.ZMEAN_CN , a.ZTHUMBNAIL_IMAGE_PATH ,  a.ZINTERPRET_CN , a.ZCARD_DESCRIPTION ,a.ZIMAGE_PATH ,a.ZWORD_AUDIO , a.ZACCENT, a.ZEXAMPLE_AUDIO,a.Z_PK, a.ZSENTENCE_ID FROM ZALIPAYCARDRECORDDATA a WHERE a.ZIS_READ = 'true'";    
                Cursor cur = db.rawQuery(strSql, null);	  
                return cur;
	}	
	
	//修改支付宝记录
	public void modifyAliPayRecord(int iSelectMoney)
	{
		 // iSelectMoney is matched against the Z_PK primary key of ZALIPAYCARDRECORDDATA.
		 String where = "Z_PK= ?";
         String[] wherevalues = new String[] {"" + iSelectMoney };
         ContentValues cv = new ContentValues();
         cv.put("ZIS_READ", "true");
		 try
         {
             db.update("ZALIPAYCARDRECORDDATA", cv, where, wherevalues);
         }
         catch(Exception e)
         {
         	e.printStackTrace();
         }
	}		
	//获取所有的卡片id
	public Cursor loadAllCardID(int iNavType)
	{
		 String strSql = "";
		 // Types 0 and 2 use a left join, returning every card with ZISONSERVER NULL when it is
		 // not a favourite; type 1 uses an inner join and returns only favourited cards.
		 if (iNavType == 0)
		 {
				 strSql = "SELECT a.ZCARD_ID,a.ZEXAMPLE_AUDIO, b.ZISONSERVER,a.Z_PK,a.ZIS_DELETE FROM ZWORDDATA a left join ZFAVORITEWORDS b on a.ZCARD_ID = b.ZCARD_ID";    
		 }
		 else if (iNavType == 1)
		 {
			 strSql = "SELECT a.ZCARD_ID,a.ZEXAMPLE_AUDIO, b.ZISONSERVER,a.Z_PK,a.ZIS_DELETE FROM ZWORDDATA a join ZFAVORITEWORDS b on a.ZCARD_ID = b.ZCARD_ID";  
		 }
		 else if (iNavType == 2)
		 {
			 strSql = "SELECT a.ZCARD_ID,a.ZEXAMPLE_AUDIO, b.ZISONSERVER,a.Z_PK,a.ZIS_DELETE FROM ZWORDDATA a left join ZFAVORITEWORDS b on a.ZCARD_ID = b.ZCARD_ID";  
		 }
		 Cursor cur = db.rawQuery(strSql, null);	  
		 return cur;
	}	
	
	//获取所有的卡片记录
	public Cursor loadNewCardWord(int iMaxCardIdIndex)
	{
		// Returns cards whose Z_PK is greater than a remembered maximum, i.e. rows added since
		// querMaxCardIdIndex was last read.
		String strSql = "SELECT ZCARD_ID, ZWORD, ZIS_READ, ZSINAWEIBOREPOSTID , ZUPDATED_AT, ZPUBLIC_TIME , ZEXAMPLE, ZMEAN_CN , ZTHUMBNAIL_IMAGE_PATH ,  ZINTERPRET_CN , ZCARD_DESCRIPTION ,ZIMAGE_PATH ,ZWORD_AUDIO , ZACCENT, ZEXAMPLE_AUDIO,Z_PK, ZSENTENCE_ID  FROM ZWORDDATA where Z_PK > " + iMaxCardIdIndex;    
		Cursor cur = db.rawQuery(strSql, null);	  
		return cur;
	}		
	//查询最大的CardId的Index
	public Cursor querMaxCardIdIndex()
	{
		// MAX over the table yields a single row; its value is NULL when ZWORDDATA is empty.
		String strSql = "SELECT MAX(Z_PK) FROM ZWORDDATA;";    
		Cursor cur = db.rawQuery(strSql, null);	  
		return cur;
	}	

    //根据ZPK获取当前的Position
    public int getCardPosByZPK(int iPos)
    {
        // Counts non-deleted rows with a smaller Z_PK, giving a zero-based position in Z_PK order:
        // with Z_PK 1, 2, 5 and row 2 deleted, iPos 5 gives 1.
        String strSql = String.format("SELECT  count(Z_PK) FROM ZWORDDATA where Z_PK < %d and ZIS_DELETE = 'false'", iPos); 
        int iSelectPos = -1;
        Cursor cur = db.rawQuery(strSql, null);	    
        
    	cur.moveToFirst();
    	// The count query always returns one row, so -1 remains only if no row comes back.
    	while (cur.isAfterLast() == false)
    	{	
    		iSelectPos = cur.getInt(0);
    		cur.moveToNext();
    	}
    	cur.close();	
    	
    	return iSelectPos; 
    }
    
    public int getCardPosByCardId(int iPos)
    {
        // Looks up the card's Z_PK in a subquery; when no row has that ZCARD_ID the subquery is
        // NULL, no row satisfies the comparison and the result is 0.
        String strSql = String.format("SELECT  count(Z_PK) FROM ZWORDDATA where Z_PK < (select Z_PK FROM ZWORDDATA where ZCARD_ID = %d) and ZIS_DELETE = 'false'" , iPos); 
        int iSelectPos = -1;
        Cursor cur = db.rawQuery(strSql, null);	    
        
    	cur.moveToFirst();
    	while (cur.isAfterLast() == false)
    	{	
    		iSelectPos = cur.getInt(0);
    		cur.moveToNext();
    	}
    	cur.close();	
    	
    	return iSelectPos; 
    }
    
	//获取所有的IDS记录
	public Cursor loadAllIDs()
	{
		// Six columns, in the order listed, from the downloaded list of card ids.
		Cursor cur = db.query("ZWORDID", new String[] { "ZCARD_ID", "ZWORD", "ZIS_READ","ZSINAWEIBOREPOSTID","ZPUBLIC_TIME_NUM", "ZTHUMBNAIL"}, null, null, null, null, null);
		return cur;
	}
	
	//获取所有的全屏清单
	public Cursor loadCardQuanQuan()
	{
		// Each ZWORDQUANQUAN row holds a card's zones as one text value in ZWORD_QUANQUAN, which
		// getUncommonWordCardIdFromQuanQaun searches with LIKE.
		Cursor cur = db.query("ZWORDQUANQUAN", new String[] { "ZMAX_QID", "ZCARD_ID", "ZWORD_QUANQUAN"}, null, null, null, null, null);
		return cur;
	}
	
	//获取所有Card总的WORD的最大的PublicTime
	public Cursor queryAllIDGetMaxPublicTime()
	{
		// Largest publish time among known card ids; compared with queryCardRecordGetMaxPublicTime
		// it tells whether cards newer than the downloaded ones exist.
		Cursor cur = db.rawQuery("SELECT MAX(ZPUBLIC_TIME_NUM) FROM ZWORDID", null);
		return cur;
	}	
	
	//获取所有的CardWord的Word最大的PublicTime
	public Cursor queryCardRecordGetMaxPublicTime()
	{
		Cursor cur = db.rawQuery("SELECT MAX(ZPUBLIC_TIME_NUM) FROM ZWORDDATA", null);
		return cur;
	}		
	
	//获取
	public Cursor querNeedDownloadCardCountByGetTime(int iDateTime)
	{	
		 // Counts listed ids strictly newer than iDateTime, e.g. times 100, 90, 80 with iDateTime
		 // 85 give 2.
		 String strSql = String.format("SELECT COUNT(ZPUBLIC_TIME_NUM) FROM ZWORDID where ZPUBLIC_TIME_NUM > %d", iDateTime);
	     Cursor cur = db.rawQuery(strSql,  null);
	     return cur; 
	}	
	
	//获取到最后的全屏ID
	public int queryQuanGetLastId()
	{
		// Returns the largest stored ZQ_ID, or 0 when the cursor yields no row.
		int iMaxId = 0;
		Cursor mCursor = db.rawQuery("SELECT MAX(ZQ_ID) FROM ZCARDQUANQUAN", null);
		
		mCursor.moveToFirst();
		 while (mCursor.isAfterLast() == false)
		 {	
			 iMaxId = mCursor.getInt(0);
	         mCursor.moveToNext();
		 }
		 
		 mCursor.close();
		 return iMaxId;
	}
	
	//根据关键字获取所有的卡片记录
	public Cursor getWordMean(String strWord)
	{
		// Doubling single quotes keeps the word inside the SQL literal, e.g. "Don't" becomes
		// 'don''t' for the lower-cased match and 'Don''t' for the exact one.
		String strReplace = strWord.toLowerCase().replace("'", "''");
		String strReplace1 = strWord.replace("'", "''");
		String strSql = String.format("SELECT a.ZACCENT,a.ZMEAN_CN,a.ZWORD,a.ZID  FROM ZWORDDICTIONARY a where LOWER(a.ZWORD) = '%s' or a.ZWORD = '%s'" , strReplace, strReplace1);
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	public Cursor getWordMeanLevel(Integer wordid)
	{
		// Returns the level ids mapped to one dictionary word id, as written by
		// addWordMeanLevelMap.
		String strSql = String.format("SELECT  b.ZWORDLEVEL_ID  FROM  words_level_maps b where  b.ZWORD_ID  = %d" , wordid);
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	//获取原型词
	public Cursor getWordPrototype(String strWord)
	{
		String strReplace = strWord.toLowerCase().replace("'", "''");
		String strReplace1 = strWord.replace("'", "''");
		// Unlike getWordMean, both forms are compared against ZWORD itself without LOWER, so a
		// mixed-case stored word matches only its exact form.
		String strSql = String.format("SELECT ZPROTOTYPE,ZACCENT,ZMEAN_CN,ZWORD,ZID  FROM ZWORDDICTIONARY where ZWORD = '%s' or ZWORD = '%s'" , strReplace, strReplace1);
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	//获取混淆项
	public Cursor getConfuseWordMean(int wordid)
	{
		// Returns at most three random dictionary rows other than wordid, skipping meanings made
		// only of dots and accents that are empty, a dash or only dots; a NULL accent also fails
		// the comparisons and is skipped.
		String strSql = String.format("SELECT ZMEAN_CN, ZWORD  FROM ZWORDDICTIONARY where ZID != %d and ZMEAN_CN != '...' and ZMEAN_CN != '.' and ZMEAN_CN != '..'  and ZACCENT != '' and ZACCENT != '.' and ZACCENT != '..' and ZACCENT != '-' and ZACCENT != '...' ORDER BY RANDOM() limit 3" , wordid);
		Cursor cur1 = db.rawQuery(strSql, null);	   
		return cur1;
	}
	
	//获取总共的级别名
	
	public Cursor getAllGrade()
	{
		// All level ids with their names.
		String strSql = "SELECT ZID, ZNAME  FROM ZWORDLEVELS";
		Cursor cur1 = db.rawQuery(strSql, null);	   
		return cur1;
	}
	
	//获取所有的不会单词表
	public Cursor getAllUncommonWordsByDictionaryDb()
	{
		// ZADDTIME is text, so ordering is by string; timestamps with the same number of digits
		// sort as numbers, newest first.
		String strSql = "SELECT ZWORD, ZADDTIME, ZCARD_ID  FROM ZUNCOMMONWORDS order by ZADDTIME desc  ";
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	//获取所有的不会单词表 在更新阶段
	public Cursor getAllNeedUpdateUncommonWords()
	{
		// Rows still lacking a card id, which the card-id lookup and
		// addUncommonWordCardIdToUncommonword fill in.
		String strSql = "SELECT ZWORD, ZADDTIME, ZCARD_ID   FROM ZUNCOMMONWORDS where  ZCARD_ID is null";
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	//遍历所有cardRecord中的所有uncommonwordlist并且和数据库uncommonword匹配获取匹配到的cardid
	public Map<String, Integer> getUncommonWordCardIdFromCardRecord(List<String> uncommonWordList)
	{
		
		// For each word, takes the first ZWORDDATA row whose word equals it or whose example
		// contains it; words with no match are left out of the map.
		int iUncommonWordCount = uncommonWordList.size();
		Map<String, Integer> uncommonWordMapCardID = new HashMap<String, Integer>();
		String strWord;
		
		for (int i = 0; i < iUncommonWordCount; i++)
		{
			strWord = uncommonWordList.get(i);
			// The substring match means "cat" also matches an example containing "concatenate",
			// and % or _ inside the word act as LIKE wildcards.
			String strSql = String.format("SELECT ZWORD,ZCARD_ID  FROM ZWORDDATA where ZWORD = '%s' or ZEXAMPLE like ", strWord.replace("'", "''"));
			strSql += "'%";
			strSql += strWord.replace("'", "''");
			strSql += "%'";
			Cursor cur = db.rawQuery(strSql, null);
			cur.moveToFirst();
			// Only the first matching row is used; any further matches for the same word are
			// ignored.
			if (cur.isAfterLast() == false)
			{	
				uncommonWordMapCardID.put(strWord, cur.getInt(1));	
				cur.moveToNext();
			}
			cur.close();	
		}
		
		return uncommonWordMapCardID;
	}
	
	//遍历所有Word中的所有uncommonwordlist并且和数据库uncommonword匹配获取匹配到的cardid
	public Map<String, Integer> getUncommonWordCardIdFromQuanQaun(List<String> uncommonWordList)
	{
		
		// Finds the first card whose stored zone text contains "word":" followed by the word; the
		// trailing % means "run" also matches "running".
		int iUncommonWordCount = uncommonWordList.size();
		Map<String, Integer> uncommonWordMapCardID = new HashMap<String, Integer>();
		String strWord;
		// The whole loop shares one try, so an exception stops at that word and the map built so
		// far is returned.
		try
		{
			for (int i = 0; i < iUncommonWordCount; i++)
			{
				strWord = uncommonWordList.get(i);
				String strSql = "SELECT ZCARD_ID  FROM ZWORDQUANQUAN where ZWORD_QUANQUAN like '%\"word\":\"" + strWord.replace("'", "''") + "%'";
				Cursor cur = db.rawQuery(strSql, null);
				cur.moveToFirst();
				if (cur.isAfterLast() == false)
				{	
					uncommonWordMapCardID.put(strWord, cur.getInt(0));	
					cur.moveToNext();
				}
				cur.close();	
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		
		return uncommonWordMapCardID;
	}
	
	//根据生词表的卡片id每次获取最后卡片生词表
	public Cursor getAllUncommonWordsByCardId(int Pos)
	{
		// The subquery picks the card at offset Pos among rows with no sentence id, newest
		// ZADDTIME first; the outer query returns that card's distinct words that also have no
		// sentence id.
		String strSql = String.format("SELECT DISTINCT(ZWORD),ZSENTENCE_ID,ZCARD_ID  from ZUNCOMMONWORDS  where ZCARD_ID = (select DISTINCT(ZCARD_ID) as ZCARD_ID FROM ( select * from ZUNCOMMONWORDS where ZSENTENCE_ID is null )  order by ZADDTIME desc LIMIT 1 OFFSET %d  ) and ZSENTENCE_ID is null", Pos);
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	//根据生词表的添加日期每次获取最后的生词表
		public Cursor getAllUncommonWordsByAddDayPos(int Pos)
		{
			// The subquery takes the Pos-th distinct ZADDDAY, newest first; because the day string
			// is zero-padded year, month, day, string order matches date order. The outer query
			// returns that day's words whose ZOPERATOR is below 4, newest first.
			String strSql =String.format("SELECT DISTINCT(ZWORD),ZSENTENCE_ID,ZCARD_ID,ZADDDAY,ZADDTIME  from ZUNCOMMONWORDS  where ZOPERATOR < 4 and ZADDDAY = (select DISTINCT(ZADDDAY) as ZADDDAY FROM ZUNCOMMONWORDS  where ZOPERATOR < 4 order by ZADDDAY desc LIMIT 1 OFFSET %d ) order by ZADDTIME desc", Pos); 
			Cursor cur = db.rawQuery(strSql, null);	   
			return cur;
		}
	//根据生词表的添加日期每次获取最后的生词表
	
		public Cursor getAllUncommonWordsByAddTime(int Pos)
		{
			// One unknown word per call at offset Pos, newest first, excluding rows with ZOPERATOR
			// 4 or NULL; getUncommonWordCount gives the matching total.
			String strSql =String.format("SELECT ZWORD,ZCARD_ID,ZSENTENCE_ID  from ZUNCOMMONWORDS where ZOPERATOR < 4 order by ZADDTIME desc LIMIT 1 OFFSET %d", Pos); 
			Cursor cur = db.rawQuery(strSql, null);	   
			return cur;
		}
		
	//获取生词的天数
		public Cursor getUncommonWordDayCount()
		{
			// Number of distinct days with listable words, i.e. how many Pos values
			// getAllUncommonWordsByAddDayPos can serve.
			String strSql = "SELECT COUNT( DISTINCT(ZADDDAY) ) from ZUNCOMMONWORDS where ZOPERATOR < 4"; 
			Cursor cur = db.rawQuery(strSql, null);	   
			return cur;
		}
	//获取所有的生词数量
		public Cursor getUncommonWordCount()
		{
			// Total of words that are not marked deleted (ZOPERATOR below 4), counted under the
			// alias total.
			String strSql = "SELECT count(*) as total FROM ZUNCOMMONWORDS where ZOPERATOR < 4"; 
			Cursor cur = db.rawQuery(strSql, null);	   
			return cur;
		}
	//获取quanquan
	public Cursor getWordQuanData(int cardid)
	{
		// Zone text for one card from ZWORDQUANQUAN.
		String strSql = String.format("SELECT ZWORD_QUANQUAN  FROM ZWORDQUANQUAN where ZCARD_ID = %d" , cardid);
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	//获取quanquan
	public Cursor getCardQuanData(int cardid)
	{
		// Zones of one card from ZCARDQUANQUAN, in the same column order addquanquan writes them.
		String strSql = String.format("SELECT ZQ_ID, ZCARD_ID,  ZZONE_Y1 , ZZONE_X1 , ZWORD_AUDIO , ZWORD , ZZONE_HEIGHT , ZZONE_WIDTH  FROM ZCARDQUANQUAN where ZCARD_ID = %d" , cardid);
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	//获取字典表中的最大的ID值
	public Cursor getWordDictionaryMaxId()
	{
		String strSql = String.format("SELECT MAX(ZID)  FROM ZWORDDICTIONARY");
		Cursor cur = db.rawQuery(strSql, null);	   
		return cur;
	}
	
	    //添加卡片的词汇表
		public void insertCardWordData(List<CardRecord> cardRecordList)
		{
			// All records go through addCardWord inside one transaction, so each one is inserted
			// or updated by card id.
			if (cardRecordList == null || cardRecordList.size() == 0)
			{
				return;	
			}
			try
			{
				double dwNowTime1 = System.currentTimeMillis();
				db.beginTransaction();
            	int iCardCount = cardRecordList.size();
            	for (int i = 0; i < iCardCount; i++)
            	{
            		CardRecord cardRecord = cardRecordList.get(i);
            		// The duplicate lookup inside addCardWord is not in its try, so an exception
            		// there reaches the catch below and rolls back the whole batch.
            		addCardWord(cardRecord);
            	}
            	
		        db.setTransactionSuccessful();  
		        db.endTransaction();
		        
        		double dwNowTime3 = System.currentTimeMillis();

            	double dwTime2 = dwNowTime3 - dwNowTime1;
            	Log.v(TAG, "insertCardWordData()话费时间:" + dwTime2);	
			}	
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();	
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
			}
	    	
		}
		
	    //更新卡片的例句音频
		public void UpdateCardWordDataExample(List<CardRecord> cardRecordList)
		{
			if (cardRecordList == null || cardRecordList.size() == 0)
			{
				return;	
			}
			try
			{
				double dwNowTime1 = System.currentTimeMillis();
				// Example audio paths are updated in one transaction; updateCardWordExample
				// catches its own errors, so a failing record does not roll back the others.
				db.beginTransaction();
            	int iCardCount = cardRecordList.size();
            	for (int i = 0; i < iCardCount; i++)
            	{
            		CardRecord cardRecord = cardRecordList.get(i);
            		updateCardWordExample(cardRecord);
            	}
            	
		        db.setTransactionSuccessful();  
		        db.endTransaction();
		        
        		double dwNowTime3 = System.currentTimeMillis();

            	double dwTime2 = dwNowTime3 - dwNowTime1;
            	Log.v(TAG, "insertCardWordData()花费时间:" + dwTime2);	
			}	
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();	
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
			}
	    	
		}
		
		//添加卡片的词汇ID
		public void insertAllIDData(List<CardID> cardIDList)
		{
			if (cardIDList == null || cardIDList.size() == 0)
			{
				return;	
			}
			try
			{
				db.beginTransaction();
            	int iCardCount = cardIDList.size();
            	// Iterates from the last element to the first, so for a list [a, b, c] the rows
            	// are inserted in the order c, b, a.
            	for (int i = iCardCount - 1; i >= 0; i--)
            	{
            		CardID cardID = cardIDList.get(i);
            		addAllIds(cardID);
            	}
            	
		        db.setTransactionSuccessful();  
		        db.endTransaction();
			}	
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();	
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
			}
	    	
		}
		
		
		//添加所有的圈圈数据
		public void insertAllQuanQuan(List<QuanData> QuanList)
		{
			if (QuanList == null || QuanList.size() == 0)
			{
				return;	
			}
			try
			{
				db.beginTransaction();
            	int iCardCount = QuanList.size();
            	// Same reversed order as insertAllIDData; a zone whose ZQ_ID already exists is
            	// rejected inside addquanquan and skipped.
            	for (int i = iCardCount - 1; i >= 0; i--)
            	{
            		QuanData quanquan = QuanList.get(i);
            		addquanquan(quanquan);
            	}
            	
		        db.setTransactionSuccessful();  
		        db.endTransaction();
			}	
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();	
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
			}
	    	
		}
		
		//添加卡片的单词释义表
		public void insertOneCardAllWordMean(List<WordMeanDictionary> wordMeanList)
		{
			double dwNowTime1 = System.currentTimeMillis();
			if (wordMeanList == null || wordMeanList.size() == 0)
			{
				return;	
			}
			try
			{
				db.beginTransaction();
            	int iCardCount = wordMeanList.size();
            	for (int i = 0; i < iCardCount; i++)
            	{
            		WordMeanDictionary wordMean = wordMeanList.get(i);
            		// Both helpers return false on failure instead of throwing, so a word already
            		// in the dictionary is skipped and the transaction still commits.
            		addWordMeanDictionary(wordMean);
            		// A level map row is written only when the word carries a level id.
            		if (wordMean.getWord_level_id() != null)
            		{
            			addWordMeanLevelMap(wordMean); 
            		}
            	}
            	
		        db.setTransactionSuccessful();  
		        db.endTransaction();
			}	
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();	
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
			}
        	double dwNowTime2 = System.currentTimeMillis();

        	double dwTime1 = dwNowTime2 - dwNowTime1;
        	Log.v(TAG, "insertOneCardAllWordMean()花费时间:" + dwTime1);		
		}
	
	/**
	 * Returns false without logging when the insert fails, e.g. on a rejected duplicate or an
	 * argument that cannot be bound.
	 */
	public boolean addWordMeanDictionary(WordMeanDictionary wordMean)
	{
		boolean bRet = false;
		String sql="insert into ZWORDDICTIONARY ( ZID, ZWORD_LEVEL_ID, ZACCENT, ZMEAN_CN, ZWORD, ZPROTOTYPE) values(?,?,?,?,?,?)";
		try (SQLiteStatement stmt = db.compileStatement(sql))
		{
	        stmt.bindLong(1, wordMean.getId());    
	        Integer wordlevelid = wordMean.getWord_level_id();
	     
	        // A missing level id is stored as NULL rather than 0.
	        if (wordlevelid != null)
	        {
	        	stmt.bindLong(2, wordlevelid);    
	        }
	        else
	        {
	        	stmt.bindNull(2);
	        }

	        // Android's bindString rejects null, so a null accent, meaning, word or prototype
	        // makes the insert fail and the method return false.
	        stmt.bindString(3, wordMean.getAccent());      
	        stmt.bindString(4, wordMean.getMean_cn());  
	        stmt.bindString(5, wordMean.getWord()); 
	        String strPro = wordMean.getPrototype();
	        stmt.bindString(6, strPro);  
	        
	        //执行    
	        stmt.executeInsert();    
	        bRet = true;
		}
		catch(Exception e)
		{
			bRet = false;
		}
		
		return bRet;
		
	}
	
	
	public boolean addWordMeanLevelMap(WordMeanDictionary wordMean)
	{
		boolean bRet = false;
		// The statement fixes ZID to 1; argument 1 goes to ZWORD_ID and argument 2 to
		// ZWORDLEVEL_ID, whatever order the bind calls below appear in.
		String sql="insert into  words_level_maps (ZID,  ZWORD_ID, ZWORDLEVEL_ID) values(1,?,?)";
		try
		{
			SQLiteStatement stmt = db.compileStatement(sql);   
		        
	        stmt.bindLong(2, wordMean.getWord_level_id());     
	        stmt.bindLong(1, wordMean.getId());      
	        
	        //执行    
	        stmt.executeInsert();    
	       
	        //关闭    
	        stmt.close(); 
	        bRet = true;
		}
		catch(Exception e)
		{
			bRet = false;
		}
        return bRet;
	}
	

	//获取从当前记录下一个不存在的Card的日期
	public int getNotExistInWordIDPublicTimeNum(int publicTime)
	{
		// Finds the newest listed publish time below publicTime that has no downloaded card and
		// returns it plus one; -1 when every one is present.
		int publicTimeNum2 = -1;
		  String query = "select ZPUBLIC_TIME_NUM from ZWORDID  A where A.ZPUBLIC_TIME_NUM < " + publicTime + " order by ZPUBLIC_TIME_NUM desc;"; 
		  Cursor mCursor = db.rawQuery(query, null);
          mCursor.moveToFirst();
          ArrayList<Integer> wordIdList = new ArrayList<Integer>(mCursor.getCount());
          while (mCursor.isAfterLast() == false)	
          {
              wordIdList.add(mCursor.getInt(0));
              mCursor.moveToNext();
          }
          mCursor.close();
          
          query = "select ZPUBLIC_TIME_NUM from ZWORDDATA  A where ZPUBLIC_TIME_NUM < " + publicTime + " order by ZPUBLIC_TIME_NUM desc;";
          mCursor = db.rawQuery(query, null);
          mCursor.moveToFirst();
          // Used as a set: each key maps to itself and only its presence is checked.
          Map<Integer, Integer> wordDataIdList = new HashMap<Integer, Integer>(mCursor.getCount());
	        while (mCursor.isAfterLast() == false)	
	        {
	            int publicTimeNum = mCursor.getInt(0);
	            wordDataIdList.put(publicTimeNum, publicTimeNum);
	            mCursor.moveToNext();
	        }
	        mCursor.close();
	    int iWordIdCount = wordIdList.size();
	    Integer wordid = null;
	    Integer wordCardId = null;
     	// With publicTime 100, listed times 90, 80, 70 and downloaded times 90, 70, the first
     	// missing time is 80 and the result is 81.
     	for (int i = 0; i < iWordIdCount; i++)
        {
	         wordid = wordIdList.get(i);
	         wordCardId = wordDataIdList.get(wordid);
	         if (wordCardId == null)
	         {
	        	 publicTimeNum2 = wordid + 1;
	        	 break;
	         }
        }
	    wordIdList.clear();
	    wordDataIdList.clear();
        return publicTimeNum2;
	}
	
	//获取从当前位置开始的要下载的卡片
	public ArrayList<Integer> getNeedDownloadCardPublicTimeList(int publicTime, int iNeedCount)
	{
		  // Returns card ids, not times, for listed entries at or below publicTime with no
		  // downloaded card of the same publish time, newest first, up to iNeedCount.
		  String query = "select ZPUBLIC_TIME_NUM,ZCARD_ID from ZWORDID  A where A.ZPUBLIC_TIME_NUM <= " + publicTime +  " order by ZPUBLIC_TIME_NUM desc;"; 
		  Cursor mCursor = db.rawQuery(query, null);
          mCursor.moveToFirst();
          
          Map<Integer, Integer> wordIdMap = new HashMap<Integer, Integer>(mCursor.getCount());
          ArrayList<Integer> wordIdList = new ArrayList<Integer>(mCursor.getCount());
          int publicTimeNum;
          int iCardId;
          Integer interPublicTime = null;
          Integer interCardId = null;
          while (mCursor.isAfterLast() == false)	
          {
        	  publicTimeNum = mCursor.getInt(0);
        	  iCardId = mCursor.getInt(1);
        	  interPublicTime = new Integer(publicTimeNum);
        	  // Cards are keyed by publish time, so two listed cards with the same time collapse
        	  // into one entry holding the card id read last.
        	  wordIdMap.put(interPublicTime, new Integer(iCardId));
              wordIdList.add(interPublicTime);
              mCursor.moveToNext();
          }
          mCursor.close();
          
          query = "select ZPUBLIC_TIME_NUM,ZCARD_ID from ZWORDDATA  A where A.ZPUBLIC_TIME_NUM <= " + publicTime + " order by ZPUBLIC_TIME_NUM desc;";
          mCursor = db.rawQuery(query, null);
          mCursor.moveToFirst();
          Map<Integer, Integer> wordDataIdList = new HashMap<Integer, Integer>(mCursor.getCount());
	        while (mCursor.isAfterLast() == false)	
	        {
	            publicTimeNum = mCursor.getInt(0);
	            iCardId = mCursor.getInt(1);
	            wordDataIdList.put(new Integer(publicTimeNum), new Integer(iCardId));
	            mCursor.moveToNext();
	        }
	        mCursor.close();
	    int iWordIdCount = wordIdList.size();
	    ArrayList<Integer> cardidList = new ArrayList<Integer>(iNeedCount);
     	int j = 0;
     	Integer publictimenum;
     	Integer cardZID;
     	for (int i = 0; i < iWordIdCount; i++)
        {
     		publictimenum = wordIdList.get(i);
     		// Matching is by publish time, e.g. listed (100, id 7), (95, id 6), (90, id 5) with 95
     		// downloaded and iNeedCount 2 gives [7, 5].
     		cardZID = wordDataIdList.get(publictimenum);
	         if (cardZID == null)
	         {
	        	 interCardId = wordIdMap.get(publictimenum);
	        	 if (interCardId != null)
	        	 {
	        		 cardidList.add(interCardId);
	        		 j++;
	        		 // The limit is checked after adding, so an iNeedCount of 0 or less still
	        		 // returns one id when any is missing.
	        		 if (j >= iNeedCount)
	        		 {
	        			 break; 
	        		 }
	        	 }
	         }
        }
        wordIdMap.clear();
	    wordIdList.clear();
	    wordDataIdList.clear();
        return cardidList;
	}
	
	//根据当前publictimenum获取
	public int getNextCardPublicTimeFromCurTime(int publicTime)
	{
		int publicTimeNum2 = -1;
		// Newest downloaded publish time strictly below publicTime; the loop stops after the first
		// row, and -1 means none exists.
		String query2 = "select A.ZPUBLIC_TIME_NUM from ZWORDDATA A where A.ZPUBLIC_TIME_NUM < " + publicTime +  " order by ZPUBLIC_TIME_NUM desc;"; 
		Cursor mCursor2 = db.rawQuery(query2, null);
        mCursor2.moveToFirst();
        while (mCursor2.isAfterLast() == false)	
        {
        	 publicTimeNum2 = mCursor2.getInt(0);
        	 break;
        }
        mCursor2.close();
        return publicTimeNum2;
	}
	
	//计算从当前的卡片到下一张卡片中间丢失了几张
	public int getDistanceOfCard(int publicTime, int publicNextTime)
	{
		int iDistance = -1;
        // Counts listed cards strictly between the two times, e.g. publicTime 100, publicNextTime
        // 80 and listed times 100, 95, 90, 80 give 2.
        String query3 = "select count(*) from ZWORDID A where A.ZPUBLIC_TIME_NUM < " + publicTime + " and A.ZPUBLIC_TIME_NUM > " + publicNextTime; 
        Cursor mCursor3 = db.rawQuery(query3, null);
        mCursor3.moveToFirst();
        while (mCursor3.isAfterLast() == false)	
        {
       	 iDistance = mCursor3.getInt(0);
       	 break;
        }
        mCursor3.close();
        return iDistance;
	}
	
	//添加单个生词
		public int addUncommonWord(String strWord, int iCardId, String strLoginUser, Integer sentence_id, Integer iMaxUncommonWordCount)
		{		
			// Inserts the word with ZISONSERVER 0 and ZOPERATOR 0, a pending add; returns 1 when
			// inserted, 2 when an existing row was updated instead, and 0 when both fail.
			String sql="insert into ZUNCOMMONWORDS (Z_ENT, Z_OPT, ZWORD, ZADDTIME, ZCARD_ID, ZUSER, ZISONSERVER, ZSENTENCE_ID, ZADDDAY, ZOPERATOR) values(6,1,?,?,?,?,?,?,?,?)";
			try (SQLiteStatement stmt = db.compileStatement(sql))
			{
		        stmt.bindString(1, strWord);    
		        Date dateToday = new Date();

		        // Milliseconds to whole seconds by integer division, e.g. 5999 ms becomes 5,
		        // stored as text.
		        long longdate = (dateToday.getTime() / 1000);
		        String strAddTime = "" + (int)Math.floor(longdate);
		               
	            stmt.bindString(2, strAddTime);
	            stmt.bindLong(3, iCardId);
	            
	            if (strLoginUser != null)
	            {
	            	 stmt.bindString(4, strLoginUser);               
	            }
	            else
	            {
	            	stmt.bindNull(4);
	            }
	            stmt.bindLong(5, 0);       
	            
	            if (sentence_id != null)
	            {
		            stmt.bindLong(6, sentence_id);      
	            }
	            else
	            {
	            	stmt.bindNull(6);
	            }
	            // ZADDDAY is formatted from the same Date as ZADDTIME, so the two columns always
	            // describe the same moment.
	            SimpleDateFormat bartDateFormat =new SimpleDateFormat("yyyy年MM月dd日");
	            String strDay = bartDateFormat.format(dateToday);
	            stmt.bindString(7, strDay);       
	            stmt.bindLong(8, 0);       
			     //执行    
			        stmt.executeInsert();    
			        Log.v(TAG, "insert Table ZUNCOMMONWORDS ok");
			        return 1;
			}
			catch(Exception e)
		    {
				 Log.v(TAG, "insert Table ZUNCOMMONWORDS err ,sql exception is: " + e.getMessage());
				 // Any insert failure, typically the unique (ZWORD, ZCARD_ID) index, is turned
				 // into a refresh of the existing rows' add time.
				 int iRet = updateUncommonWordAddTime(strWord, strLoginUser);
				 return iRet;
		    }
		}
	//添加多个生词
		public void addUncommonWordList(List<UncommonWordRecord> listUncommonWord)
		{
			
			// Inserts records one by one with no transaction; unlike addUncommonWord, a failing
			// row is only logged and not converted into an update.
			String sql="insert into ZUNCOMMONWORDS (Z_ENT, Z_OPT, ZWORD, ZADDTIME, ZCARD_ID, ZUSER, ZISONSERVER, ZSENTENCE_ID, ZADDDAY, ZOPERATOR) values(6,1,?,?,?,?,?,?,?,?)";
	     
			int iCount = listUncommonWord.size();
			for (int i = 0; i < iCount; i++)
			{
				UncommonWordRecord uncommonword = listUncommonWord.get(i);
				String strWord = uncommonword.getStrWrod();
				String strAddTime = uncommonword.getStrAddTime();
				int iCardId = uncommonword.getCard_id();
				try
				{
					SQLiteStatement stmt = db.compileStatement(sql);   
					stmt.bindString(1, strWord);
					stmt.bindString(2, strAddTime);
					stmt.bindLong(3, iCardId);
					
					String strLoginUser = uncommonword.getStrUser();
		            if (strLoginUser != null)
		            {
		            	 stmt.bindString(4, strLoginUser);               
		            }
		            else
		            {
		            	stmt.bindNull(4);
		            }
		            stmt.bindLong(5, 0);       
		            
		            Integer sentence_id = uncommonword.getSentence_id();
		            if (sentence_id != null)
		            {
			            stmt.bindLong(6, sentence_id);      
		            }
		            else
		            {
		            	stmt.bindNull(6);
		            }
		            // The day is derived from the record's own seconds value, so a record added
		            // earlier lands under its original day; a non-numeric time throws and the row
		            // is skipped.
		            Date dateToday = new Date(Long.parseLong(strAddTime) * 1000L);
		            SimpleDateFormat bartDateFormat =new SimpleDateFormat("yyyy年MM月dd日");
		            String strDay = bartDateFormat.format(dateToday);
		            stmt.bindString(7, strDay);     
		            stmt.bindLong(8, 0);  
				     //执行    
				    stmt.executeInsert();    
				        //关闭    
				    stmt.close(); 
				    
				    Log.v(TAG, "insert Table ZUNCOMMONWORDS ok");
				}
				catch(Exception e)
				{
					Log.v(TAG, "insert Table ZUNCOMMONWORDS err ,sql exception is: " + e.getMessage());
				}
			}
		}
		
		/**
		 * Updates every row of the word for that user, whatever its card id, and sets ZOPERATOR 3
		 * so getNeedCommitUpdateWord returns it.
		 */
		private int updateUncommonWordAddTime(String strWord, String strLoginUser)
		{
			int iRet = 0;
			try
			{				 
				 // A word added without a user is stored with a null ZUSER, which only "is null" matches.
				 String where = strLoginUser != null ? "ZWORD = ? and ZUSER = ?" : "ZWORD = ? and ZUSER is null";
			       String[] wherevalues = strLoginUser != null ? new String[] {strWord, strLoginUser} : new String[] {strWord};
			       Date dateToday = new Date();
			       long longdate = (dateToday.getTime() / 1000);
			       String strAddTime = "" + (int)Math.floor(longdate);
			       ContentValues cv = new ContentValues();
			       cv.put("ZADDTIME", strAddTime);
			       cv.put("ZOPERATOR", 3);
	                db.update("ZUNCOMMONWORDS", cv, where, wherevalues);
	             Log.v(TAG, "update Table ZUNCOMMONWORDS ok");
	             // Returns 2 even when no row matched; only an exception leaves 0.
	             iRet = 2;
			}
			catch(Exception e)
		    {
					    Log.v(TAG, "update Table ZUNCOMMONWORDS err ,sql exception is : " + e.getMessage());
			}
			
			return iRet;
		}
		
		//设置某个词已经标记成已读
	    public void setWordHasRead(Integer cardId)
	    {
	    	try
			{
	    		// Marks every row of the card read with the text 'true', which the ZIS_READ
	    		// comparisons elsewhere expect.
	    		String where = "ZCARD_ID = ?";
	            String[] wherevalues = new String[] { Integer.toString(cardId) };
	            ContentValues cv = new ContentValues();
	            cv.put("ZIS_READ", "true");
	            db.update("ZWORDDATA", cv, where, wherevalues);
	            Log.v(TAG, "update Table ZWORDDATA read status ok");
	            
			}
			catch (Exception ex)
			{
				Log.v(TAG, "update Table ZWORDDATA read status err ,sql exception is : " + ex.getMessage());
			}
	    }
	  	//设置某个词是否被删除
	    public boolean setWordDeleteStatus(Integer cardId, boolean bIsDelete)
	    {
	    	// Soft delete through ZIS_DELETE; the position and example-audio queries skip rows set
	    	// to 'true'. Both branches return true, so only an exception yields false.
	    	try
			{
	    		boolean bDelete = false;
	    		String where = "ZCARD_ID = ?";
	            String[] wherevalues = new String[] { Integer.toString(cardId) };
	            ContentValues cv = new ContentValues();
	            if (bIsDelete)
	            {
	            	cv.put("ZIS_DELETE", "true");
	            	bDelete = true;
	            }
	            else
	            {
	            	cv.put("ZIS_DELETE", "false");
	            	bDelete = true;
	            }
	            
	            db.update("ZWORDDATA", cv, where, wherevalues);
	            Log.v(TAG, "update Table ZWORDDATA delete status ok");
	            return bDelete;
			}
			catch (Exception ex)
			{
				Log.v(TAG, "update Table ZWORDDATA delete status err ,sql exception is : " + ex.getMessage());
				return false;
			}
	    }
	    
        //修改音频路径
	    public void modifyWordAudioPath(CardRecord cardrecord)
	    {
	    	try
			{
	    		 // Replaces only the word audio path for every row of this card.
	    		 String where = "ZCARD_ID = ?";
	             String[] wherevalues = new String[] { Integer.toString(cardrecord.getCardId()) };
	             ContentValues cv = new ContentValues();
	             cv.put("ZWORD_AUDIO", cardrecord.getWordAudioPath());
	             db.update("ZWORDDATA", cv, where, wherevalues);
	             Log.v(TAG, "update Table ZWORDDATA word audio path ok");
			}
			catch (Exception ex)
			{
				Log.v(TAG, "update Table ZWORDDATA word audio path err ,sql exception is : " + ex.getMessage());	
			}
	    }
	//从数据库中删除生词
	public boolean deleteUncommonWordFormDatabase(String strText, String strUser)
	{
		// Deletes or marks an unknown word; returns true once the delete or update ran, whether or
		// not any row matched.
		boolean bRet = false;
		try
		{
			UncommonWordRecord uncommonword = new UncommonWordRecord();
			// Without a user, null or empty alike, every row of the word is deleted regardless of
			// which user added it.
			if (strUser == null || strUser.equals(""))
			{
				 String wherecause = "ZWORD = ?"; 
			     String[] wherevalues = new String[] { strText }; 
			     db.delete("ZUNCOMMONWORDS", wherecause, wherevalues); 
			     Log.v(TAG, "delete  Table ZUNCOMMONWORDS ok");
			     bRet = true;
			}
			else
			{
			    boolean bIsOnserver = false;
			    	// Checks whether this user's word already reached the server (ZISONSERVER 1),
			    	// escaping quotes in both values.
			    	String query = String.format("select ZWORD,ZADDTIME, ZCARD_ID,ZSENTENCE_ID   from ZUNCOMMONWORDS  b where b.ZUSER = '%s' and b.ZISONSERVER = 1 and b.ZWORD = '%s'", strUser.replace("'", "''"), strText.replace("'", "''")); 
			    	Cursor mCursor = db.rawQuery(query, null);
			    	mCursor.moveToFirst();
			        while (mCursor.isAfterLast() == false)	
			        {
			        	bIsOnserver = true;
			        	uncommonword.setStrWrod(mCursor.getString(0));
			        	uncommonword.setStrAddTime(mCursor.getString(1));
			        	uncommonword.setCard_id(mCursor.getInt(2));
			        	uncommonword.setSentence_id(mCursor.getInt(3));
						mCursor.moveToNext();
			        }
			        mCursor.close();
			    // A word never sent to the server is deleted at once; one already on the server is
			    // only marked ZOPERATOR 4 so the deletion can be committed, and
			    // ModifyDeleteUncommonWordtype removes it later.
			    if (bIsOnserver == false)
			    {
			    	 String wherecause = "ZWORD = ? and ZUSER = ? and ZISONSERVER = 0"; 
				     String[] wherevalues = new String[] { strText, strUser }; 
				     db.delete("ZUNCOMMONWORDS", wherecause, wherevalues); 
				     Log.v(TAG, "delete  Table ZUNCOMMONWORDS ok");
			    }
			    else
			    {
			    	 String wherecause = "ZWORD = ? and ZUSER = ? and ZISONSERVER = 1"; 
				     String[] wherevalues = new String[] { strText, strUser }; 
				     ContentValues cv = new ContentValues();
				     cv.put("ZOPERATOR", 4);
		             db.update("ZUNCOMMONWORDS", cv, wherecause, wherevalues);
			    }

			    bRet = true;
	    		
				
			}
		  
		}
		catch(Exception e)
		{
			e.printStackTrace();  
		}
		return bRet;
		}
		
	//从数据库表中删除所有的圈词以及单词
		public boolean deleteAllIdCurId(String strCardId)
		{
			// Removes the card from ZWORDID and ZWORDDATA in separate tries; the result reflects
			// only the ZWORDDATA step.
			boolean bRet = false;
			
			try
			{
					 String wherecause = "ZCARD_ID= ?"; 
			         String[] wherevalues = new String[] {strCardId}; 
			         db.delete("ZWORDID", wherecause, wherevalues); 
			         Log.v(TAG, "delete  Table ZWORDID ok");
			}
			catch(Exception e)
		    {
					     Log.v(TAG, "update Table ZWORDID err ,sql exception is : " + e.getMessage());
			}
			
			try
			{
				 String wherecause = "ZCARD_ID= ?"; 
			     String[] wherevalues = new String[] {strCardId}; 
			     db.delete("ZWORDDATA", wherecause, wherevalues); 
			     Log.v(TAG, "delete  Table ZWORDDATA ok");
			     bRet = true;
			}
			catch(Exception e)
		    {
				Log.v(TAG, "update Table ZWORDDATA err ,sql exception is : " + e.getMessage());
		    }
			
			return bRet;
		}
		
	//添加搜索记录
		public void addSearchRecord(String strWord)
		{
			// Null or empty words are ignored.
			if (strWord != null && strWord.length() >= 1)
			{
				try
				{
					int iSearchCount = 0;
					String query3 = String.format("select Z_SEARCH_COUNT from ZWORDSEARCH  where ZWORD = '%s'", strWord.replace("'", "''"));
					Cursor mCursor2 = db.rawQuery(query3, null);
					mCursor2.moveToFirst();
					while (mCursor2.isAfterLast() == false)
					{
						iSearchCount = mCursor2.getInt(0);
						mCursor2.moveToNext();
					}
					mCursor2.close();
					// A count of 0 means no row exists, so a new row starts at 1 with ZBCOMMON 0;
					// otherwise the count is raised, e.g. 3 becomes 4.
					if (iSearchCount == 0)
					{
						String sql = "insert into ZWORDSEARCH (Z_SEARCH_COUNT, ZWORD, ZBCOMMON) values(?,?,?)";
						 try
						 {
							SQLiteStatement stmt = db.compileStatement(sql); 
				            stmt.bindString(2, strWord);   
				            
				            stmt.bindLong(3, 0); 
				            stmt.bindLong(1, 1);      
							     //执行    
							        stmt.executeInsert();    
							        //关闭    
							        stmt.close(); 
							        Log.v(TAG, "insert Table ZWORDSEARCH ok"); 
						 }
						 catch(Exception e)
						 {
							 Log.v(TAG, "insert Table ZWORDSEARCH err ,sql exception is: " + e.getMessage());
						 }
					}
					else
					{
						try
						{
							// Only rows with ZBCOMMON 0 are incremented, so a word stored through
							// addUncommonRecord with ZBCOMMON 1 keeps its count.
							String where = "ZBCOMMON = 0 and ZWORD= ?";
		                    String[] wherevalues = new String[] {strWord };
		                    ContentValues cv = new ContentValues();
		                    cv.put("Z_SEARCH_COUNT", iSearchCount + 1);
		                    db.update("ZWORDSEARCH", cv, where, wherevalues);
		                    Log.v(TAG, "update Table ZWORDSEARCH ok");		
						}
						catch (Exception ex)
				        {
							Log.v(TAG, "update Table ZWORDSEARCH err ,sql exception is : " + ex.getMessage());
				        }
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			    
			
			}
		}
		
	//添加一条测试记录
		public void addVoteRecord(VoteWordRecord voteRecord)
		{
			try
			{
				int iGuessCount = 0;
				// The new guess index is one above the highest stored for this card, e.g. 2
				// becomes 3.
				String query3 = String.format("select MAX(Z_GUESS_INDEX) from ZGUESSWORD  where ZCARD_ID = %d", voteRecord.getCardRecordId());
				Cursor mCursor2 = db.rawQuery(query3, null);
				mCursor2.moveToFirst();
				while (mCursor2.isAfterLast() == false)
				{
					iGuessCount = mCursor2.getInt(0);
					mCursor2.moveToNext();
				}
				mCursor2.close();
				iGuessCount = iGuessCount + 1;
				String sql = "insert into ZGUESSWORD (ZCARD_ID,Z_GUESS_TIME,Z_GUESS_INDEX,ZWORD,ZGUESS1,ZGUESS2,ZGUESS3,ZFAILTH_COUNT,ZPUBLIC_TIME) values(?,?,?,?,?,?,?,?,?)";
		        SQLiteStatement stmt = db.compileStatement(sql);   
		        stmt.bindLong(1, voteRecord.getCardRecordId());    
		        stmt.bindDouble(2, voteRecord.getDwVoteUseTime());      
		   	    stmt.bindLong(3, iGuessCount);  
		        stmt.bindString(4, voteRecord.getStrWrod());        
		        stmt.bindString(5, voteRecord.getStrGuess1());  
		        stmt.bindString(6, voteRecord.getStrGuess2()); 
		        stmt.bindString(7, voteRecord.getStrGuess3());  
		        stmt.bindLong(8, voteRecord.getiFailthCount()); 
		        
		        Date dateToday = new Date();
		        long longdate = (dateToday.getTime() / 1000);
		        String strAddTime = "" + (int)Math.floor(longdate);
		        // ZPUBLIC_TIME of a guess is the current time in whole seconds, stored as text.
		        stmt.bindString(9, strAddTime);
		     //执行    
		        stmt.executeInsert();    
		        //关闭    
		        stmt.close(); 
		        Log.v(TAG, "insert Table ZGUESSWORD  ok");
			}
			catch(Exception e)
		    {
				 Log.v(TAG, "insert Table ZGUESSWORD  err ,sql exception is: " + e.getMessage());
		    }
		}
	  //设置某个不会的词
		public void addUncommonRecord(String strWord)
		{
			// Stores the word with count 1 and ZBCOMMON 1, without checking for an existing row.
			String sql = "insert into ZWORDSEARCH (Z_SEARCH_COUNT, ZWORD, ZBCOMMON) values(?,?,?)";
			 try
			 {
				SQLiteStatement stmt = db.compileStatement(sql); 
	            stmt.bindString(2, strWord);   
	            
	            stmt.bindLong(3, 1); 
	            stmt.bindLong(1, 1);      
				     //执行    
				        stmt.executeInsert();    
				        //关闭    
				        stmt.close(); 
				        Log.v(TAG, "insert uncommon word to Table ZWORDSEARCH  ok");
			 }
			 catch(Exception e)
			 {
				 Log.v(TAG, "insert uncommon word to Table ZWORDSEARCH err ,sql exception is: " + e.getMessage());
			 }
		}
		
		//获取生词记录
		public Cursor getAllUncommonRecord()
		{
			String query = "select Z_SEARCH_COUNT, ZWORD, ZBCOMMON from ZWORDSEARCH"; 
		    Cursor mCursor = db.rawQuery(query, null);
		    return mCursor;
		}
		
		//获取所有的VoteRecord
		public Cursor getAllVoteRecord()
		{
			String query = "select ZCARD_ID, Z_GUESS_TIME, Z_GUESS_INDEX, ZWORD, ZGUESS1, ZGUESS2, ZGUESS3, ZFAILTH_COUNT,ZPUBLIC_TIME from ZGUESSWORD"; 
		    Cursor mCursor = db.rawQuery(query, null);
		    return mCursor;
		}
		
	//清理所有的
		public void clearAllUserRecord()
		{
			// Empties the search and guess tables independently, so a failure on the first does
			// not stop the second.
			try
			{
				db.delete("ZWORDSEARCH", null, null);
			    Log.v(TAG, "delete Table ZWORDSEARCH ok"); 
			}
			catch(Exception e)
			{
				Log.v(TAG, "delete  Table ZWORDSEARCH err ,sql exception is: " + e.getMessage());	
			}
			try
			{
				db.delete("ZGUESSWORD", null, null);
			    Log.v(TAG, "delete Table ZGUESSWORD ok");  
			}
			catch(Exception e)
			{
				Log.v(TAG, "delete  Table ZGUESSWORD err ,sql exception is: " + e.getMessage());	
			}
		}
    //添加登陆用户
		public boolean setUserLoginParam(String user , String session, int iMaxUncommonWordCount, int iLoginType, String strPassword)
		{
			// Inserts the user; when the insert throws, most often because the unique index
			// already holds this ZUSER, the existing row's session, password, login type and limit
			// are updated instead.
			String sql="insert into ZNEWLOGINUSER (Z_ENT, Z_OPT, ZUSER, ZSESSION, ZLOGINTYPE, ZMAX_UNCOMMONWORD_COUNT, ZPASSWORD) values(6,1,?,?,?,?,?)";
            try
            { 
            	SQLiteStatement stmt = db.compileStatement(sql);   
                stmt.bindString(1, user); 
                stmt.bindString(2, session);   
                
                stmt.bindLong(3, iLoginType); 
                stmt.bindLong(4, iMaxUncommonWordCount); 
                stmt.bindString(5, strPassword); 
                
                             
                 
                     //执行    
                        stmt.executeInsert();    
                        //关闭    
                        stmt.close(); 
                        Log.v(TAG, "Table ZNEWLOGINUSER add user ok"); 
            }
            catch(Exception e)
            {
            	e.printStackTrace();
                try
                {
                     String where = "ZUSER = ?";
                     String[] wherevalues = new String[] {user };
                     ContentValues cv = new ContentValues();
                     cv.put("ZSESSION", session);
                     cv.put("ZPASSWORD", strPassword);
                     cv.put("ZLOGINTYPE", iLoginType);
                     cv.put("ZMAX_UNCOMMONWORD_COUNT", iMaxUncommonWordCount);
                     db.update("ZNEWLOGINUSER", cv, where, wherevalues);
                     Log.v(TAG, "Table ZNEWLOGINUSER update ok");
                }
                catch (Exception ex)
                {
                   Log.v(TAG, "Table ZNEWLOGINUSER update err ,sql exception is : " + ex.getMessage());
                   return false;
                }
            }
            // True also when the update matched no rows; false only when the update itself throws.
            return true;
		}
	//修改或者删除某个用户的所有信息， 一般为注销用户
		public boolean ChangeAllUserRecord()
		{
			boolean bRet = false;
			try
			{
				// Removes every login row, not only the current user's.
				db.delete("ZNEWLOGINUSER", null, null);
				bRet = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return bRet;
		}
	//为UncommonWord同步之服务端所有用户之新信息in uncommonword上 
		public boolean syncUncommonWordRecord(List<UncommonWordRecord> uncommonWordRecordList, String strUser)
		{
			// A null or empty list returns false without touching the table.
			if (uncommonWordRecordList == null || uncommonWordRecordList.size() == 0)
			{
				return false;
			}
			try
			{
				db.beginTransaction();
				try
				{
					// Only rows already synced and unchanged (ZISONSERVER 1, ZOPERATOR 1) are
					// removed, so local adds, re-adds and pending deletions survive the sync.
					String where = "ZISONSERVER = 1 and ZOPERATOR = 1";
	                db.delete("ZUNCOMMONWORDS", where, null);
	                Log.v(TAG, "delete  Table ZUNCOMMONWORDS cur user server record ok");
				}
				catch (Exception ex)
	            {
	                Log.v(TAG, "delete Table ZUNCOMMONWORDS cur user server record err ,sql exception is : " + ex.getMessage());
	            }
				
            	int iCardCount = uncommonWordRecordList.size();
            	UncommonWordRecord uncommonword;
            	// Server records are inserted last to first as synced rows with state 1.
            	for (int i = iCardCount - 1; i >= 0; i--)
            	{
            		uncommonword = uncommonWordRecordList.get(i);
            		// Sets the user on the caller's record objects before inserting them.
            		uncommonword.setStrUser(strUser);
            		// A server word whose (ZWORD, ZCARD_ID) pair is still held by a pending local
            		// row fails the unique index and is skipped, leaving the local row in place.
            		addUncommonWordToCurUser(uncommonword, 1);
            	}
            	
		        db.setTransactionSuccessful();  
		        db.endTransaction();
			}	
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();	
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
				return false;
			}
			
			return true;
		}
		
		//添加不会的词到当前用户
		public boolean	addUncommonWordToCurUser(UncommonWordRecord uncommonword, int iAddType)
		{
			// Inserts a record as already on the server (ZISONSERVER 1) with ZOPERATOR set to
			// iAddType; returns false on any exception, such as a duplicate pair or a null user.
			boolean bRet = false;
			try
			{
				String sql="insert into ZUNCOMMONWORDS (Z_ENT, Z_OPT, ZWORD, ZADDTIME, ZCARD_ID, ZUSER, ZISONSERVER, ZSENTENCE_ID, ZADDDAY, ZOPERATOR) values(6,1,?,?,?,?,?,?,?,?)";
		        
		    	SQLiteStatement stmt = db.compileStatement(sql);   
		        stmt.bindString(1, uncommonword.getStrWrod());    
		       
		        		               
	            stmt.bindString(2, uncommonword.getStrAddTime());       
	            stmt.bindLong(3, uncommonword.getCard_id());       
		     
	            stmt.bindString(4, uncommonword.getStrUser());       
	            stmt.bindLong(5, 1);       
	            
	            if (uncommonword.getSentence_id() == null)
	            {
	            	stmt.bindNull(6);
	            }
	            else
	            {
	            	stmt.bindLong(6, uncommonword.getSentence_id());      
	            }

	            // ZADDDAY comes from the record's seconds value multiplied to milliseconds, e.g.
	            // "100" gives 100000 ms.
	            Date dateToday = new Date(Long.parseLong(uncommonword.getStrAddTime()) * 1000);
	            SimpleDateFormat bartDateFormat =new SimpleDateFormat("yyyy年MM月dd日");
	            String strDay = bartDateFormat.format(dateToday);
	            stmt.bindString(7, strDay);    
	            stmt.bindLong(8, iAddType);   
		     //执行    
		        stmt.executeInsert();    
		        //关闭    
		        stmt.close(); 
		        
		        bRet = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		
			return bRet;
		}
		
	//获取当前登陆用户的信息 如ZUSER,ZMAX_UNCOMMONWORD_COUNT,ZPASSWORD
		public Cursor getCurLoginUserInfo()
		{
			// One row per stored login user; each ZUSER appears at most once when the unique index
			// exists.
			String query = "select ZSESSION,ZUSER,ZMAX_UNCOMMONWORD_COUNT,ZPASSWORD,ZLOGINTYPE   from ZNEWLOGINUSER"; 
			Cursor mCursor = db.rawQuery(query, null);
			return mCursor;
		}
		
		//获取需要提交的更新
		public Cursor getNeedCommitUpdateWord(String strUser)
		{
			// Rows with ZOPERATOR 3, set by updateUncommonWordAddTime, whose new add time has not
			// been sent yet.
			String query = "select ZWORD,ZCARD_ID,ZADDTIME,ZSENTENCE_ID   from ZUNCOMMONWORDS  b where  b.ZOPERATOR = 3 "; 
			Cursor mCursor = db.rawQuery(query, null);
			return mCursor;
		}
		
		//获取需要提交的添加
		public Cursor getNeedCommitAddWord(String strUser)
		{
			// Rows with ZOPERATOR 0 or NULL: words added locally and not yet sent.
			String query = "select ZWORD,ZCARD_ID,ZADDTIME,ZSENTENCE_ID   from ZUNCOMMONWORDS  b where  b.ZOPERATOR = 0 or b.ZOPERATOR is null"; 
			Cursor mCursor = db.rawQuery(query, null);
			return mCursor;
		}
		
		//获取需要提交的删除
		public Cursor getNeedCommitDeleteWord(String strUser)
		{
			// Rows with ZOPERATOR 4, marked by deleteUncommonWordFormDatabase for deletion on the
			// server.
			String query = String.format("select ZWORD,ZCARD_ID,ZADDTIME,ZSENTENCE_ID   from ZUNCOMMONWORDS  b where b.ZOPERATOR = 4", strUser); 
			Cursor mCursor = db.rawQuery(query, null);
			return mCursor;
		}
	//修改要提交的Word为添加类型
		
		public boolean ModifyAddUncommonWordtype(List<UncommonWordRecord>   uncommonWordAddList)
		{
			// After an add has been accepted, marks each (word, card) row as synced with state 1
			// and the record's user; any exception rolls back every update and returns false.
			UncommonWordRecord uncommonword;
			try
			{
				db.beginTransaction();
				 for (int i = 0; i < uncommonWordAddList.size(); i++)
				 {
					 uncommonword = uncommonWordAddList.get(i);
					 String where = "ZWORD = ? and ZCARD_ID = ?";
				     String[] wherevalues = new String[] {uncommonword.getStrWrod(), "" + uncommonword.getCard_id()};
				     ContentValues cv = new ContentValues();
				     cv.put("ZISONSERVER", 1);
				     cv.put("ZOPERATOR", 1);
				     cv.put("ZUSER", uncommonword.getStrUser());
		             db.update("ZUNCOMMONWORDS", cv, where, wherevalues);
				 }
				 
				 db.setTransactionSuccessful();  
			     db.endTransaction();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
				
				return false;
			}
			return true;
		}
		
	//修改要提交的Word为更新类型
		public boolean ModifyUpdateUncommonWordtype(List<UncommonWordRecord>   uncommonWordUpdateList)
		{
			 // Matches only rows still in state 3 by word, sets them to synced state 1 and stores
			 // the record's add time.
			 UncommonWordRecord uncommonword;
			 try
			 {
				 db.beginTransaction();
				 for (int i = 0; i < uncommonWordUpdateList.size();i ++)
				 {
					 uncommonword = uncommonWordUpdateList.get(i);
					 String where = "ZWORD = ? and ZOPERATOR = 3";
				     String[] wherevalues = new String[] {uncommonword.getStrWrod()};
				     ContentValues cv = new ContentValues();
				     cv.put("ZISONSERVER", 1);
				     cv.put("ZOPERATOR", 1);
				     cv.put("ZADDTIME", uncommonword.getStrAddTime());
		             db.update("ZUNCOMMONWORDS", cv, where, wherevalues);
				 }
			
				 db.setTransactionSuccessful();  
			     db.endTransaction(); 
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
				 try
				 {
					 db.endTransaction(); 
				 }
				 catch(Exception err)
				 {
					err.printStackTrace(); 
				 }
				 return false;
			 }
			return true;
		}
	 //修改要提交的Word为删除类型
		public boolean ModifyDeleteUncommonWordtype(List<UncommonWordRecord>   uncommonWordDeleteList)
		{
			// Permanently deletes rows of each word that were marked 4, all in one transaction.
			UncommonWordRecord uncommonword;
			try
			{
				db.beginTransaction();
				for (int i = 0; i < uncommonWordDeleteList.size(); i++)
		    	{
					 uncommonword = uncommonWordDeleteList.get(i);
					 String where = "ZWORD = ? and ZOPERATOR = 4";
				     String[] wherevalues = new String[] {uncommonword.getStrWrod() };
				     db.delete("ZUNCOMMONWORDS", where, wherevalues); 
		    	}
				 db.setTransactionSuccessful();  
			     db.endTransaction(); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
				
				return false;
			}
			return true;
		}
	   //清除其他用户的uncommonword
		public boolean clearOtherUserUncommonWord(String strUser)
		{
			try
			{
				// The != comparison never matches NULL, so rows added without a user are kept
				// along with this user's rows.
				String where = "ZUSER != ?";
				String[] wherevalues = new String[] {strUser };
				db.delete("ZUNCOMMONWORDS", where, wherevalues);
				return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
	//获取UncommonWord需要的普通卡片
		public Cursor getNeedUncommonWordCard()
		{
			// Card ids referenced by unknown words but not yet present in ZWORDDATA, i.e. cards
			// still to fetch.
			String query = "select DISTINCT(ZCARD_ID) from ZUNCOMMONWORDS  where ZCARD_ID not in (select ZCARD_ID from ZWORDDATA)"; 
			Cursor mCursor = db.rawQuery(query, null);
			return mCursor;
		}
		
	//获取favoriteword需要的普通卡片
		public Cursor getNeedFAvoriteWordCard()
		{
			// Same lookup for favourites: card ids favourited but not yet downloaded.
			String query = "select DISTINCT(ZCARD_ID) from ZFAVORITEWORDS  where ZCARD_ID not in (select ZCARD_ID from ZWORDDATA)"; 
			Cursor mCursor = db.rawQuery(query, null);
			return mCursor;
		}
		
		//获取有空格的单词列表，需要修改音频路径
		public List<String> getNeedUpdateWordAudio()
		{
			// Collects audio paths of cards whose word contains a space and whose Z_PK is above
			// 20; null paths and paths of three characters or fewer are skipped, and on error the
			// paths read so far are returned.
			List<String> strList = new ArrayList<String>();
			try
			{
				String query = "SELECT ZWORD_AUDIO FROM ZWORDDATA  where ZWORD like '% %' and Z_PK > 20"; 
				Cursor mCursor = db.rawQuery(query, null);
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false)	
				{
					String strWordAudio = mCursor.getString(0);
					if (strWordAudio != null && strWordAudio.length() > 3)
					{
						strList.add(strWordAudio);
					}
					mCursor.moveToNext();
				}
				mCursor.close();
				return strList;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return strList;
		}
		
		//判断卡片的例句是否已经生成了音频
		public ArrayList<Integer> getNeedUpgradeExampleAudio(int iMaxDownloadCount)
		{
			// Non-deleted cards lacking example audio, capped at iMaxDownloadCount; the cap is
			// checked after adding, so at least one id is returned when any exist.
			ArrayList<Integer> cardIdList = new ArrayList<Integer>();
			try 
			{
				String query = "SELECT ZCARD_ID FROM ZWORDDATA  where ZIS_DELETE = 'false' and (ZEXAMPLE_AUDIO is null or ZEXAMPLE_AUDIO='')";
				Cursor mCursor = db.rawQuery(query, null);
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false)
				{
					cardIdList.add(mCursor.getInt(0));
					mCursor.moveToNext();
					if (cardIdList.size() >= iMaxDownloadCount)
					{
						break; 
					}
				}
				mCursor.close();
			    return cardIdList;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return cardIdList;
		}
		
		/**
		 * Uses the same filter as getNeedUpgradeExampleAudio, so the count is the total that
		 * method pages through.
		 */
		public int getNeedUpgradeExampleAudioCount()
		{
			int iCount = 0;
			try 
			{
				String query = "SELECT count(ZCARD_ID) FROM ZWORDDATA  where ZIS_DELETE = 'false' and (ZEXAMPLE_AUDIO is null or ZEXAMPLE_AUDIO='')";
				Cursor mCursor = db.rawQuery(query, null);
				mCursor.moveToFirst();
				if (mCursor.isAfterLast() == false)
				{
					iCount = mCursor.getInt(0);
				}
				mCursor.close();
				return iCount;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return iCount;
		}
		
		//判断支付宝记录是否和账户绑定成功  如果用户没有走过绑定流程，则需要弹出对话框让用户绑定账户
		public boolean judgePayISBandUser()
		{
			// True when a device id is stored without a user, i.e. a payment not yet bound to an
			// account.
			String strSql = "SELECT * FROM ZPAYUSER where ZUSER is null and ZDEVICEID is not null";   
            Cursor cur = db.rawQuery(strSql, null);	 
            boolean bNotBand = false;
            cur.moveToFirst();
            while (cur.isAfterLast() == false)
            {
            	bNotBand = true;
                break;
            }
            return bNotBand;
		}
		//将payuser和ZDEVICEID插入到支付链表中
		public void bindPayUser(String strServiceId, String strUser)
		{
			// Inserts the device id with the user, or NULL when the user is null, then deletes
			// every row with a different device id, leaving only this device id's rows.
			try
			{
				String sql="insert into ZPAYUSER (ZDEVICEID, ZUSER) values(?,?)";
				SQLiteStatement stmt = db.compileStatement(sql);   
	            if (strUser == null)
	            {
	            	stmt.bindNull(2);
	            }
	            else
	            {
	            	stmt.bindString(2, strUser);
	            }
	            stmt.bindString(1, strServiceId); 
	            //执行    
				stmt.executeInsert();    
				//关闭    
				stmt.close();
				
				// The cleanup runs only after a successful insert; if the insert throws, older
				// rows stay.
				String where = "ZDEVICEID != ?";
				String[] wherevalues = new String[] {strServiceId };
				db.delete("ZPAYUSER", where, wherevalues);
				
				Log.v(TAG, "insert Table ZPAYUSER  ok"); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.v(TAG, "insert  Table ZPAYUSER err ,sql exception is: " + e.getMessage());	
			}
			
		}
		
		//检验需要绑定的用户是否已经绑定了ZDeviceID
		public boolean updateBindPayUser(String strServiceId, String strUser)
		{
			// Binds a user to every row with this device id; true when at least one row changed.
			try
			{
				String where = "ZDEVICEID = ?";
				String[] wherevalues = new String[] {strServiceId };
				ContentValues cv = new ContentValues();
				cv.put("ZUSER", strUser);
				int iRow = db.update("ZPAYUSER", cv, where, wherevalues);
				if (iRow > 0)
				{
					return true;
				}
				Log.v(TAG, "update Table ZPAYUSER  ok");
				return false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.v(TAG, "update  Table ZPAYUSER err ,sql exception is: " + e.getMessage());	
				return false;
			}
			
		}
		
		//如果用户已经走过绑定流程，但是没有和手机绑定，则需要弹出对话框让用户继续完成绑定
		public String getPayOrderID()
		{
			// Returns the first device id still without a user, or an empty string when none
			// exists.
			String strSql = "SELECT ZDEVICEID FROM ZPAYUSER where ZUSER is null and ZDEVICEID is not null";   
            Cursor cur = db.rawQuery(strSql, null);	 
            String strOrder = "";
            cur.moveToFirst();
            while (cur.isAfterLast() == false)
            {
            	strOrder = cur.getString(0);
                break;
            }
            return strOrder;
		}
		
		//如果用户登陆时绑定了支付宝，就不再弹出窗口
		public boolean judgeAlipayIsBand()
		{
			// True when at least one row has both a user and a device id.
			String strSql = "SELECT count(*) FROM ZPAYUSER where ZUSER is not null and ZDEVICEID is not null";   
            Cursor cur = db.rawQuery(strSql, null);	 
            int iCount = 0;
            boolean bHaveBand = false;
            cur.moveToFirst();
            while (cur.isAfterLast() == false)
            {
            	iCount = cur.getInt(0);
                break;
            }
            if (iCount > 0)
            {
            	bHaveBand = true;
            }
            return bHaveBand;
		}
		
		//恢复所有的AliPay记录
		public void resoteAllAliPayRecord()
		{
			// Resets every payment card record to unread, undoing modifyAliPayRecord.
			ContentValues cv = new ContentValues();
			cv.put("ZIS_READ", "false");
			try
	         {
	             db.update("ZALIPAYCARDRECORDDATA", cv, null, null);
	         }
	         catch(Exception e)
	         {
	         	e.printStackTrace();
	         }
		}
		
		//清理所有的支付宝绑定记录
		public boolean clearAllAliPayBandRecord()
		{
			boolean bRet = false;
			try
			{
				// Removes every payment binding row.
				db.delete("ZPAYUSER", null, null);
				bRet = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return bRet;
		}
		
		//改变某个卡片的是否被收藏的状态
		public int changeCardRecordFavoriteState(Integer cardId, boolean bFavorite, boolean bLocal, String strLoginUser)
		{
			// Favouriting inserts a row and returns 1, or 0 when the insert fails, e.g. because
			// the unique ZCARD_ID index already holds the card; unfavouriting deletes the card's
			// rows and returns 1.
			String sql="insert into ZFAVORITEWORDS (Z_ENT, Z_OPT, ZADDTIME, ZCARD_ID, ZUSER, ZISONSERVER ) values(6,1,?,?,?,?)";
			if (bFavorite)
			{
				try (SQLiteStatement stmt = db.compileStatement(sql))
				{
		            stmt.bindLong(2, cardId);   
		            Date dateToday = new Date();
			        long longdate = (dateToday.getTime() / 1000);
			        String strAddTime = "" + (int)Math.floor(longdate);
		            stmt.bindString(1, strAddTime); 
		            if (strLoginUser != null)
		            {
		            	 stmt.bindString(3, strLoginUser);               
		            }
		            else
		            {
		            	stmt.bindNull(3);
		            }
		            // Local favourites are stored with ZISONSERVER 0, which
		            // getLocalFavoriteCardIdString collects; server ones get 1.
		            if (bLocal)
		            {
		            	stmt.bindLong(4, 0);  
		            }
		            else
		            {
		            	stmt.bindLong(4, 1);  
		            }
		            stmt.executeInsert();    
	                Log.v(TAG, "insert Table ZFAVORITEWORDS ok");
	                return 1;
				}
				catch(Exception err)
				{
					Log.v(TAG, "insert Table ZFAVORITEWORDS err ,sql exception is: " + err.getMessage());
					return 0; 
				}
				
			}
			else
			{
				// This delete is not wrapped in a try, so its exceptions reach the caller.
				String wherecause = "ZCARD_ID = ?"; 
			    String[] wherevalues = new String[] { "" + cardId.intValue() }; 
			    db.delete("ZFAVORITEWORDS", wherecause, wherevalues);
			    Log.v(TAG, "delete  Table ZFAVORITEWORDS ok");
			    return 1;
			}
			
		}
		//获取所有的本地自己收藏的Card 列表
		public String getLocalFavoriteCardIdString()
		{
			// Joins the ids of local favourites with commas and drops the trailing one, e.g. 3 and
			// 7 give "3,7"; no rows give "".
			StringBuilder strFavorite;
			String strSql = "SELECT ZCARD_ID FROM ZFAVORITEWORDS where ZISONSERVER = 0";   
	        Cursor cur = db.rawQuery(strSql, null);	    
	        strFavorite = new StringBuilder();
	        cur.moveToFirst();
	        boolean bHaveData = false;
        	while (cur.isAfterLast() == false)
            {
            	bHaveData = true;
            	int iCardId = cur.getInt(0);
            	strFavorite.append(iCardId);	
            	strFavorite.append(",");
                cur.moveToNext();
            }
        	cur.close();
        	
        	if (bHaveData)
        	{
        		return strFavorite.substring(0, strFavorite.length() - 1);
        	}
        	else
        	{
        		return "";	
        	}
		}
		
		//清除所有的收藏
		public boolean deleteAllFavoriteWord()
		{
			// Empties the favourites table of both local and server rows.
			String strSql = "DELETE FROM ZFAVORITEWORDS";   
			try
			{
				db.execSQL(strSql);
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		//将账号中得到的所有的收藏忌录写入到卡片表中 
		public boolean modifyAllCardFavoriteStates(String strText, String strUser)
		{
			// Drops one character from each end, e.g. "[3,7]" becomes "3,7"; a string shorter than
			// two characters throws here, outside the try.
			String strTemp = strText.substring(1, strText.length() - 1);
			// Only the whole string is trimmed, so " 7" after a comma keeps its space and fails
			// Integer.parseInt; an empty list such as "[]" yields one empty element that fails the
			// same way.
			String[] wordArray = strTemp.trim().split(",");
			try
			{
				db.beginTransaction();
				for (int i = 0; i < wordArray.length; i++)
		    	{
					String text = wordArray[i];
					// Each id is stored as a server favourite; a duplicate returns 0 and is
					// skipped, while a non-numeric id throws, rolls back every insert and returns
					// false.
					changeCardRecordFavoriteState(Integer.parseInt(text), true, false, strUser);
		    	}
            	 
			    db.setTransactionSuccessful();  
		        db.endTransaction();
		        return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					db.endTransaction();
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}
			}
			return false;
		}
		
		//判断某个卡片是否已经被收藏
		public boolean getCardFavoriteState(int iCardId)
		{
			 // True when at least one favourite row exists for the card.
			 String query3 = String.format("SELECT count(*) FROM ZFAVORITEWORDS where ZCARD_ID = %d",iCardId);
		     Cursor cur = db.rawQuery(query3, null);
		     cur.moveToFirst();
		     int iCount = 0;
		     boolean bFavorite = false;
		     while (cur.isAfterLast()==false)	
		     {
		    	 iCount = cur.getInt(0);
		    	 break;
		     }
		     cur.close();
		     if (iCount > 0)
		     {
		    	 bFavorite = true;
		     }
		     return bFavorite;
		}
	

	/**建表语句**/
	private static final String createCardWordSql = "CREATE TABLE ZWORDDATA (Z_PK INTEGER PRIMARY KEY, ZIS_READ VARCHAR, ZSINAWEIBOREPOSTID VARCHAR, ZUPDATED_AT VARCHAR, ZPUBLIC_TIME VARCHAR, ZPUBLIC_TIME_NUM INTEGER,ZCARD_ID INTEGER, ZWORD VARCHAR , ZEXAMPLE VARCHAR, ZMEAN_CN VARCHAR, ZTHUMBNAIL_IMAGE_PATH VARCHAR, ZINTERPRET_CN VARCHAR, ZCARD_DESCRIPTION VARCHAR, ZIMAGE_PATH VARCHAR, ZWORD_AUDIO VARCHAR, ZACCENT VARCHAR, ZEXAMPLE_AUDIO VARCHAR, ZSENTENCE_ID INTEGER,ZIS_DELETE VARCHAR );";
	//创建临时表
	private static final String createCardWordTempSql = "CREATE TABLE ZWORDDATATEMP (Z_PK INTEGER PRIMARY KEY, ZIS_READ VARCHAR, ZSINAWEIBOREPOSTID VARCHAR, ZUPDATED_AT VARCHAR, ZPUBLIC_TIME VARCHAR, ZPUBLIC_TIME_NUM INTEGER,ZCARD_ID INTEGER, ZWORD VARCHAR , ZEXAMPLE VARCHAR, ZMEAN_CN VARCHAR, ZTHUMBNAIL_IMAGE_PATH VARCHAR, ZINTERPRET_CN VARCHAR, ZCARD_DESCRIPTION VARCHAR, ZIMAGE_PATH VARCHAR, ZWORD_AUDIO VARCHAR, ZACCENT VARCHAR, ZEXAMPLE_AUDIO VARCHAR, ZSENTENCE_ID INTEGER );";
	
	/**
	 * Z_PK INTEGER PRIMARY KEY aliases the rowid, so it is assigned automatically when inserts
	 * leave it out.
	 */
	private static final String createUserSql = "CREATE TABLE ZNEWLOGINUSER (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZUSER VARCHAR, ZSESSION VARCHAR, ZLOGINTYPE INTEGER, ZMAX_UNCOMMONWORD_COUNT INTEGER, ZPASSWORD VARCHAR)";
	/**
	 * Unique on ZUSER; setUserLoginParam relies on the rejected insert to switch to its update.
	 */
	private static final String createUserIndexSql = "CREATE UNIQUE INDEX new_login_user_id ON ZNEWLOGINUSER (ZUSER)";
	
	/**
	 * Zone rows: each is a rectangle given by its top-left corner and its height and width on a
	 * card, with the word and audio path.
	 */
	private static final String createQuanQuanSql = "CREATE TABLE ZCARDQUANQUAN ( Z_PK INTEGER PRIMARY KEY,   ZQ_ID INTEGER, ZCARD_ID INTEGER,  ZZONE_Y1 INTEGER, ZZONE_X1 INTEGER, ZWORD_AUDIO VARCHAR, ZWORD VARCHAR, ZZONE_HEIGHT INTEGER, ZZONE_WIDTH INTEGER)";
	/**
	 * Unique on ZQ_ID, so a zone can be stored only once.
	 */
	private static final String createQuanQuanSqlIndex = "CREATE UNIQUE INDEX card_quan_q_id ON ZCARDQUANQUAN (ZQ_ID)";
	

	
	/**
	 * ZADDTIME is text holding seconds and ZADDDAY the formatted day; ZOPERATOR has no default, so
	 * rows inserted without it are NULL.
	 */
	private static final String createUncommonWordSql = "CREATE TABLE ZUNCOMMONWORDS ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZWORD VARCHAR, ZADDTIME VARCHAR, ZCARD_ID INTEGER, ZUSER VARCHAR, ZISONSERVER   INTEGER, ZSENTENCE_ID INTEGER, ZADDDAY VARCHAR, ZOPERATOR INTEGER)";
	/**
	 * One row per word and card pair; the insert-or-update paths for unknown words depend on this
	 * index.
	 */
	private static final String createUncommonWordSqlIndex = "CREATE UNIQUE INDEX uncommon_word_index ON ZUNCOMMONWORDS (ZWORD, ZCARD_ID)";
	/**
	 * Favourite rows keyed by card, with ZISONSERVER telling local from server favourites.
	 */
	private static final String createFavoriteWordSql = "CREATE TABLE ZFAVORITEWORDS ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZADDTIME VARCHAR, ZCARD_ID INTEGER, ZUSER VARCHAR, ZISONSERVER  INTEGER)";
	/**
	 * At most one favourite row per card.
	 */
	private static final String createFavoriteWordSqlIndex = "CREATE UNIQUE INDEX favorite_word_index ON ZFAVORITEWORDS (ZCARD_ID)";
	
	//添加全屏清单
	private static final String insertQuanQuanSql = "insert into ZCARDQUANQUAN ( ZQ_ID, ZCARD_ID,  ZZONE_Y1 , ZZONE_X1 , ZWORD_AUDIO , ZWORD , ZZONE_HEIGHT , ZZONE_WIDTH ) values(?,?,?,?,?,?,?,?)";
	//添加卡片记录
	private static final String insertAllIdsSql = "insert into ZWORDID (Z_ENT, Z_OPT, ZREAD, ZPUBLIC_TIME_NUM, ZCARD_ID, ZSINAWEIBOREPOSTID, ZTHUMBNAIL, ZWORD) values(2,1,?,?,?,?,?,?)";
	//添加定义
	private static final String insertWordMeanDictionarySql = "insert into ZWORDDICTIONARY ( ZID, ZWORD_LEVEL_ID, ZACCENT, ZMEAN_CN, ZWORD, ZPROTOTYPE) values(?,?,?,?,?,?)";
	//添加单词级别的映射
	private static final String insertWordMeanLevelMapSql = "insert into  words_level_maps (ZID,  ZWORD_ID, ZWORDLEVEL_ID) values(1,?,?)";
	
	//添加一条测试记录
	private static final String insertGuessRecordSql = "insert into ZGUESSWORD (ZCARD_ID,Z_GUESS_TIME,Z_GUESS_INDEX,ZWORD,ZGUESS1,ZGUESS2,ZGUESS3,ZFAILTH_COUNT,ZPUBLIC_TIME) values(?,?,?,?,?,?,?,?,?)";
	//添加一条搜索记录
	private static final String insertSearchRecordSql = "insert into ZWORDSEARCH (Z_SEARCH_COUNT, ZWORD, ZBCOMMON) values(?,?,?)";
	//添加生词记录
	private static final String insertUncommonSql = "insert into ZUNCOMMONWORDS (Z_ENT, Z_OPT, ZWORD, ZADDTIME, ZCARD_ID, ZUSER, ZISONSERVER, ZSENTENCE_ID, ZADDDAY, ZOPERATOR) values(6,1,?,?,?,?,?,?,?,?)";
	//添加一条用户登陆用户信息
	private static final String insertUserInfoSql = "insert into ZNEWLOGINUSER (Z_ENT, Z_OPT, ZUSER, ZSESSION, ZLOGINTYPE, ZMAX_UNCOMMONWORD_COUNT, ZPASSWORD) values(6,1,?,?,?,?,?)";
	/**
	 * Same column list as the statement changeCardRecordFavoriteState compiles, with Z_ENT and
	 * Z_OPT fixed at 6 and 1.
	 */
	private static final String insertFavoriteWordSql = "insert into ZFAVORITEWORDS (Z_ENT, Z_OPT, ZADDTIME, ZCARD_ID, ZUSER, ZISONSERVER ) values(6,1,?,?,?,?)";
	//删除旧版本生词表的sql语句
	private static final String dropOldUncommonWordSql = "DROP TABLE ZUNCOMMONWORDS";
	//删除ZWORDQUANQUAN sql语句
	private static final String dropOldWordQuanQuanSql = "DROP TABLE ZWORDQUANQUAN";

	
}
