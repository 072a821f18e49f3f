/*
 * Reads JSON text from a file, a raw resource or a caller-supplied string and turns JSON arrays
 * into lists of CardRecord, CardID, WordMeanDictionary, QuanData and UncommonWordRecord objects,
 * or into plain maps. Instance file reads pass through getJsonFileString, which prefixes
 * FileUtils.getSDPATH() when the constructor's flag is set, while the static getFileString uses
 * the path as given. Two parsing styles are used: org.json methods reparse each array element,
 * copy its keys into a map and hand that map to the record's getDataFormMap, while the Gson
 * methods stream the text through a lenient JsonReader and let each record read its own fields.
 * Parse failures are caught and printed; most methods then return null, but the two CardRecord
 * list parsers return the records built so far.
 */
package com.veldetro.andriod.daily.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileControl {
	private Context context;  
	/**
	 * Chooses whether getJsonFileString prefixes FileUtils.getSDPATH(); it is fixed at
	 * construction since nothing else sets it.
	 */
	private boolean bUseSD=true;
	   
	public JsonFileControl(Context context, boolean bUseSDTemp)
	{  
	    this.context = context;    
	    bUseSD=bUseSDTemp;
	} 
	/**
	 * The bUseDateTemp flag is only passed on to CardRecord.getDataFormMap for each element. A
	 * JSONException, including one from empty or non-array text, stops the loop and the list built
	 * so far is returned rather than null; the elapsed milliseconds are logged either way.
	 */
	public ArrayList<CardRecord> getCardRecordListFromString(String strJsonString, boolean bUseDateTemp) 
	{
		    double dwTime1=0;
		    double dwNowTime1=0;
		    double dwNowTime2=0;
		    dwNowTime1 = System.currentTimeMillis();
		    
			ArrayList<CardRecord> list = new ArrayList<CardRecord>();
			try 
			{
				JSONArray jsonArray = new JSONArray(strJsonString);
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject iamgeJsonObject = jsonArray.getJSONObject(i);
					// Each element is turned back into text and parsed again by
					// getCardWordFromMap.
					list.add(getCardWordFromMap(iamgeJsonObject.toString(), bUseDateTemp));
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			dwNowTime2 = System.currentTimeMillis();
			dwTime1=dwNowTime2-dwNowTime1;
			String strLog="JsonFileControl getCardRecordListFromString():"+dwTime1;
			Log.v("DBDemo_DBHelper", strLog);
			return list;
	}
	/**
	 * Uses the streaming Gson parser, while the overload taking bUseDateTemp uses the org.json
	 * path.
	 */
	public ArrayList<CardRecord> getCardRecordList(String strPath) 
	{
		String strJsonString=getJsonFileString(strPath);
		return getCardRecordListFromGson(strJsonString);
	}
	
	public ArrayList<CardRecord> getCardRecordList(String strPath, boolean bUseDateTemp) 
	{
		String strJsonString=getJsonFileString(strPath);
		return getCardRecordListFromString(strJsonString,bUseDateTemp);
	}
	
	/**
	 * Each CardRecord.getDataFormJsonReader call must consume exactly one array element, or the
	 * hasNext loop loses its place. Any exception, such as beginArray failing on an empty string,
	 * ends parsing and returns the records read up to that point.
	 */
	public ArrayList<CardRecord> getCardRecordListFromGson(String strJsonString) 
	{
		double dwTime1=0;
	    double dwNowTime1=0;
	    double dwNowTime2=0;
	    dwNowTime1 = System.currentTimeMillis();
	    
	    ArrayList<CardRecord> list = new ArrayList<CardRecord>();
	    JsonReader jr;
		try 
		{
			jr = new JsonReader(new StringReader(strJsonString));
			jr.setLenient(true);
			jr.beginArray();
			while (jr.hasNext()) 
            {
           	 CardRecord cardwordrecord=new CardRecord();
           	 cardwordrecord.getDataFormJsonReader(jr);
           	 list.add(cardwordrecord);
            }   
			jr.endArray();
			jr.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		dwNowTime2 = System.currentTimeMillis();
		dwTime1=dwNowTime2-dwNowTime1;
		String strLog="JsonFileControl getCardRecordListFromGson():"+dwTime1;
		Log.v("DBDemo_DBHelper", strLog);
		return list;
	}
	
	/**
	 * Every top-level key is copied as org.json returns it, so nested objects, arrays and
	 * JSONObject.NULL reach getDataFormMap unconverted. Returns null only if the text is not a
	 * JSON object.
	 */
	public CardRecord getCardWordFromMap(String strJsonString, boolean bUseDateTemp) 
	{
		try 
		{
			JSONObject demoJsonObject = new JSONObject(strJsonString);
			Iterator<String> keyIter = demoJsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();

			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = demoJsonObject.get(key);
				valueMap.put(key, value);
			}
			
			CardRecord cardwordrecord=new CardRecord();
			cardwordrecord.getDataFormMap(valueMap,bUseDateTemp);
			
			// The map is emptied once the record has read it, so getDataFormMap must copy values
			// out rather than keep the map.
			if (valueMap != null) 
			{
				valueMap.clear();
			}
			return cardwordrecord;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
    public ArrayList<CardID> getCardIDList(String strPath) 
	{
    	String strJsonString=getJsonFileString(strPath);
	    return getCardIDListFromString(strJsonString);
	}
	
	/**
	 * Unlike the CardRecord parsers, a parse error gives null instead of a partial list.
	 */
	public ArrayList<CardID> getCardIDListFromString(String strJsonString) {
		try {
			JSONArray jsonArray = new JSONArray(strJsonString);
			ArrayList<CardID> list = new ArrayList<CardID>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject iamgeJsonObject = jsonArray.getJSONObject(i);
				list.add(getCardIDFromMap(iamgeJsonObject.toString()));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public CardID getCardIDFromMap(String strJsonString) {
		try {
			JSONObject demoJsonObject = new JSONObject(strJsonString);
			Iterator<String> keyIter = demoJsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();

			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = demoJsonObject.get(key);
				valueMap.put(key, value);
			}
			
			CardID cardwordrecord = new CardID();
			cardwordrecord.getDataFormMap(valueMap);
			if (valueMap != null) {
				valueMap.clear();
			}
			return cardwordrecord;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public ArrayList<WordMeanDictionary> getWordMeanListFromString(String strJsonString) {
		double dwTime1=0;
	    double dwNowTime1=0;
	    double dwNowTime2=0;
	    dwNowTime1 = System.currentTimeMillis();
	    
		try {
			JSONArray jsonArray = new JSONArray(strJsonString);
			ArrayList<WordMeanDictionary> list = new ArrayList<WordMeanDictionary>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject iamgeJsonObject = jsonArray.getJSONObject(i);
				list.add(getWordMeanFromMap(iamgeJsonObject.toString()));
			}
			dwNowTime2 = System.currentTimeMillis();
			dwTime1=dwNowTime2-dwNowTime1;
			String strLog="getWordMeanListFromString()花费时间:"+dwTime1;
			Log.v("DBDemo_DBHelper", strLog);
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public WordMeanDictionary getWordMeanFromMap(String strJsonString) {
		try {
			JSONObject demoJsonObject = new JSONObject(strJsonString);
			Iterator<String> keyIter = demoJsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();

			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = demoJsonObject.get(key);
				
				 // Matching is by suffix, so any key ending in word_level_id or prototype is
				 // handled here. A JSON null compares equal to null through JSONObject.NULL.equals
				 // and is replaced by 0 for the level and an empty string for the prototype; other
				 // keys keep JSONObject.NULL.
				 if(key.endsWith("word_level_id"))
				  {
					if(value.equals(null))
						 valueMap.put(key, new Integer(0));	
					else
						valueMap.put(key, value);
				  }
				 else if(key.endsWith("prototype"))
				 {
					if(value.equals(null))
						 valueMap.put(key, new String(""));	
					else
						valueMap.put(key, value);
				 }
				 else 
				 {
					valueMap.put(key, value);
				 }	
			}
			
			WordMeanDictionary wordmeandictionary = new WordMeanDictionary();
			wordmeandictionary.getDataFormMap(valueMap);
			if (valueMap != null) {
				valueMap.clear();
			}
			return wordmeandictionary;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Each outer object holds a card_id and a quanquan field whose value is a string containing
	 * its own JSON array, parsed with a second reader. The two fields may come in either order,
	 * which is why records are buffered until the card id is known. Any exception discards
	 * everything and returns null.
	 */
	public ArrayList<QuanData> getQuanListFromString(String strJsonString) {
		try {
			ArrayList<QuanData> quandatalist = new ArrayList<QuanData>();
			
			JsonReader jrQuanList = new JsonReader(new StringReader(strJsonString));
			jrQuanList.setLenient(true);
			jrQuanList.beginArray();
			while (jrQuanList.hasNext()) 
			{  
	        	jrQuanList.beginObject();
	        	ArrayList<QuanData> quandatatemp = new ArrayList<QuanData>();
	        	int cardid=0;
	        	boolean bHaveQuan=false;
		        while (jrQuanList.hasNext()) 
		        {  
		        	String key=jrQuanList.nextName();
			        if(key.equals("quanquan"))
			        {
			        	bHaveQuan=true;
			        	String strQuan=jrQuanList.nextString();
				    	
				    	JsonReader jr1 = new JsonReader(new StringReader(strQuan));
						jr1.setLenient(true);
						jr1.beginArray();
				        while (jr1.hasNext()) 
				        {
			                QuanData quandata=new QuanData();
			                quandata.getQuanDataFromGson(jr1);
			                // A card id of 0 means none has been read yet; if card_id came first,
			                // records take it at once.
			                if(cardid!=0)
			                {
			                	quandata.setCardid(cardid);
			                	quandatalist.add(quandata);	
			                }
			                else
			                {
			                	quandatatemp.add(quandata);
			                }
				        }
							
				        jr1.endArray();
				        jr1.close();
			        }
			        else if(key.equals("card_id"))
			        {
			        	// When quanquan came first, its buffered records get the id now: for
			        	// {"quanquan":"[{..},{..}]","card_id":7} both records are buffered, then
			        	// set to 7 and added. If card_id is 0 and comes first, the records go to
			        	// the buffer and are never added.
			        	cardid=jrQuanList.nextInt();
			        	if(bHaveQuan)
			        	{
			        		for(QuanData quanquan:quandatatemp)
				        	{
				        		quanquan.setCardid(cardid);
				        		quandatalist.add(quanquan);
				        	}
			        	}
			        }
			        else
			        	jrQuanList.skipValue();
		        }   
		        // Buffered records still waiting for a card id, as when an object has no card_id,
		        // are dropped here.
		        if(quandatatemp!=null)
		        {
		        	quandatatemp.clear();
		    	}
		        jrQuanList.endObject();
			}	
			jrQuanList.endArray();
			jrQuanList.close();
			return quandatalist;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Lines are joined without separators and the result trimmed. A missing or unreadable file
	 * yields "", which the array parsers then treat as a parse error.
	 */
	public String getJsonFileString(String strPath) 
	{
		FileUtils fileUtils=new FileUtils(context,bUseSD);
		String strFilePath;
    	if(bUseSD)
    		strFilePath = fileUtils.getSDPATH()+strPath;
    	else
    		strFilePath = strPath;
		
		File jspnFile = new File(strFilePath);
		StringBuffer sb = new StringBuffer("");
		String temp;
		BufferedReader br;

		if (jspnFile.exists()) {
			try {
				br = new BufferedReader(new FileReader(strFilePath));
				try {
					while ((temp = br.readLine()) != null) {
						sb.append(temp);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return (sb.toString()).trim();
	}
	
	/**
	 * Same line joining and trimming as getJsonFileString, but for a raw resource; an unknown
	 * resource id makes openRawResource throw, which is not caught here.
	 */
	public String getFileStringFromRawResource(int intResourceId) 
	{
		InputStream is=context.getResources().openRawResource(intResourceId);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));   
		StringBuffer sb = new StringBuffer("");
		String temp; 
		try 
	    {   
	    	while ((temp=br.readLine()) != null) 
        	{   
    			sb.append(temp);
        	}   
	    } 
	    catch(IOException e)
	    {   
	    	e.printStackTrace();   
	    }
	    finally 
	    {
            try 
            {
				if (is != null) 
				{
					is.close();
				}
				if (br != null) 
				{
					br.close();
				}
			} 
            catch (IOException e) 
            {
				e.printStackTrace();
			}	
        }   
		return (sb.toString()).trim();
	}
	
	
	/**
	 * Reads the path as given, with no SD prefix, and returns one map per array element; an empty
	 * or missing file gives "" and so null.
	 */
	public static ArrayList<HashMap<String, Object>> getList(String strPath) {
		try {
			String strFileString=getFileString(strPath);
			JSONArray jsonArray = new JSONArray(strFileString);
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject iamgeJsonObject = jsonArray.getJSONObject(i);
				list.add(getMap(iamgeJsonObject.toString()));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Values are left as org.json returns them, including JSONObject.NULL and nested JSONObject or
	 * JSONArray instances.
	 */
	public static HashMap<String, Object> getMap(String strMap) {
		try {
			JSONObject demoJsonObject = new JSONObject(strMap);
			Iterator<String> keyIter = demoJsonObject.keys();
			String key;
			Object value;
			HashMap<String, Object> valueMap = new HashMap<String, Object>();

			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = demoJsonObject.get(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns "" for a missing file, an unopenable file or a read error, so callers cannot tell
	 * these apart from an empty file.
	 */
	public static String getFileString(String strPath) 
	{
		File jspnFile = new File(strPath);
		StringBuffer sb = new StringBuffer();
		String temp;
		BufferedReader br;

		if (jspnFile.exists()) 
		{
			try 
			{
				br = new BufferedReader(new FileReader(strPath));
				try 
				{
					while ((temp = br.readLine()) != null) 
					{
						sb.append(temp);
					}
					br.close();
					return (sb.toString()).trim();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					if(br==null)
						return "";
					else
					{
						try 
						{
							br.close();	
							return "";
						} 
						catch (IOException e1) 
						{
							e1.printStackTrace();
							return "";
						}
					}
				} 
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * Same per-element reparse as getCardIDListFromString, returning null on any parse error.
	 */
	public ArrayList<UncommonWordRecord> getUncommonrecordListFromString(String strJsonString) 
	{
		try 
		{
			JSONArray jsonArray = new JSONArray(strJsonString);
			ArrayList<UncommonWordRecord> list = new ArrayList<UncommonWordRecord>();
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				JSONObject iamgeJsonObject = jsonArray.getJSONObject(i);
				list.add(gettUncommonrecordFromMap(iamgeJsonObject.toString()));
			}
			return list;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Copies keys unchanged, unlike getWordMeanFromMap, which replaces nulls.
	 */
	public UncommonWordRecord gettUncommonrecordFromMap(String strJsonString) 
	{
		try 
		{
			JSONObject demoJsonObject = new JSONObject(strJsonString);
			Iterator<String> keyIter = demoJsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();

			while (keyIter.hasNext()) 
			{
				key = keyIter.next();
				value = demoJsonObject.get(key);
				valueMap.put(key, value);
			}
			
			UncommonWordRecord uncommonwordrecord = new UncommonWordRecord();
			uncommonwordrecord.getDataFormMap(valueMap);
			if (valueMap != null) 
			{
				valueMap.clear();
			}
			return uncommonwordrecord;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
	}
}
