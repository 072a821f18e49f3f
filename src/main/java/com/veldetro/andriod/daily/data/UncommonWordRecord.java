/*
 * Holds a word with its card id, added time, optional sentence id, user, and server and delete
 * flags. getDataFormMap fills four of these from a decoded JSON map, and the rest change only
 * through setters.
 */
package com.veldetro.andriod.daily.data;

import java.util.Iterator;
import java.util.Map;

public class UncommonWordRecord 
{
	String 		strWrod;
	int 		card_id;
	String 		strAddTime;
	/**
	 * iIsOnServer and iIsDelte start at 0, and the map parser never sets them.
	 */
	int 		iIsOnServer = 0;
	Integer 	sentence_id;
	String 		strUser;
	int 		iIsDelte = 0;
	
	public String getStrWrod() 
	{
		return strWrod;
	}
	public void setStrWrod(String strWrod) 
	{
		this.strWrod = strWrod;
	}
	public int getCard_id() 
	{
		return card_id;
	}
	public void setCard_id(int card_id) 
	{
		this.card_id = card_id;
	}
	public String getStrAddTime() 
	{
		return strAddTime;
	}
	public void setStrAddTime(String strAddTime) 
	{
		this.strAddTime = strAddTime;
	}
	
	public int getiIsOnServer() 
	{
		return iIsOnServer;
	}
	public void setiIsOnServer(int iIsOnServer) 
	{
		this.iIsOnServer = iIsOnServer;
	}
	
	
	public Integer getSentence_id() 
	{
		return sentence_id;
	}
	public void setSentence_id(Integer sentence_id) 
	{
		this.sentence_id = sentence_id;
	}
	
	
	public String getStrUser() 
	{
		return strUser;
	}
	public void setStrUser(String strUser) 
	{
		this.strUser = strUser;
	}
	public int getiIsDelte() 
	{
		return iIsDelte;
	}
	public void setiIsDelte(int iIsDelte) 
	{
		this.iIsDelte = iIsDelte;
	}
	public void getDataFormMap(Map<String, Object> jsonMap)
	{
		Iterator<String> nameItr = jsonMap.keySet().iterator();
		try  
		{

		    while (nameItr.hasNext()) 
		    {
		    	String key = nameItr.next();
		    	Object value = jsonMap.get(key);
		    	// Any key ending in card_id matches. A null value fails on unboxing, which is
		    	// caught below and ends the loop.
		    	if(key.endsWith("card_id"))
				{			    		
					setCard_id((Integer)value);
				} 
				else if(key.equals("word"))
			    {
					setStrWrod((String)value);
			    } 		
			    else if(key.equals("added_time"))
				{
			    	// Stored as decimal text, so 1500 becomes "1500"; a null value becomes the
			    	// text "null".
			    	setStrAddTime(((Integer)value) + "");
				} 
			    else if(key.equals("word_example_id"))
				{
			    	// Only a positive id is kept: 12 stays 12, while 0, a negative number or null
			    	// all store null.
			    	if(value != null)
			    	{
			    		int iSentence_id = (Integer)value;
			    		if(iSentence_id > 0)
			    		{
			    			setSentence_id((Integer)value);
			    		}
			    		else
			    		{
			    			setSentence_id(null);
			    		}
			    	}
			    	else
			    	{
			    		setSentence_id(null);
			    	}	
				}
				
		    }	    
		}
		catch(NullPointerException ex)
		{
			ex.printStackTrace();  
		}		
	}
}
