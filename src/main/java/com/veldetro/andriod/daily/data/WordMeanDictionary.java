/*
 * Dictionary entry for one word, holding the word, meaning, accent, id, prototype and level id. It
 * is filled either from a decoded JSON map or streamed from a Gson JsonReader positioned at an
 * object. Both paths assign by key and leave fields without a matching key unchanged.
 */
package com.veldetro.andriod.daily.data;

import com.google.gson.stream.JsonReader;

import java.util.Iterator;
import java.util.Map;

public class WordMeanDictionary
{
	String 		word; 
	String 		mean_cn;  //中文解釋
	String 		accent;  //單字的音標
	Integer 	id;
	String 		prototype;
	Integer 	word_level_id;
	
	public Integer getWord_level_id() 
	{
		return word_level_id;
	}
	public void setWord_level_id(Integer word_level_id) 
	{
		this.word_level_id = word_level_id;
	}
	public Integer getId() 
	{
		return id;
	}
	public void setId(Integer id) 
	{
		this.id = id;
	}
	public String getAccent() 
	{
		return accent;
	}
	public void setAccent(String accent) 
	{
		this.accent = accent;
	}
	public String getWord() 
	{
		return word;
	}
	public void setWord(String word) 
	{
		this.word = word;
	}
	public String getMean_cn() 
	{
		return mean_cn;
	}
	public void setMean_cn(String mean_cn) 
	{
		this.mean_cn = mean_cn;
	}
	public String getPrototype() 
	{
		return prototype;
	}
	public void setPrototype(String prototype) 
	{
		this.prototype = prototype;
	}
	
	public void getDataFormMap(Map<String, Object> jsonMap)
	{
		Iterator<String> nameItr = jsonMap.keySet().iterator();
		
		// A NullPointerException, such as one from a null key, is swallowed without a trace and
		// ends the loop with the fields read so far kept.
		try  
		{
		    while (nameItr.hasNext()) 
		    {
		    	String key = nameItr.next();
		    	Object value = jsonMap.get(key);
		    	// Any key ending in word_level_id matches, and a null value stores null rather
		    	// than failing.
		    	if(key.endsWith("word_level_id"))
				{			    		
		    		if(value == null)
		    		{
		    			setWord_level_id(null);
		    		}
		    		else
		    		{
		    			setWord_level_id((Integer)value);
		    		}
				} 
				else if(key.equals("accent"))
			    {
					setAccent((String)value);
			    } 		
			    else if(key.equals("word"))
				{
			    	setWord((String)value);
				} 
			    else if(key.equals("mean_cn"))
				{
			    	setMean_cn((String)value);
				}
			    else if(key.equals("prototype"))
				{
			    	setPrototype((String)value);
				}
			    else if(key.equals("id"))
				{
			    	// id is an Integer, so a null value is stored as null. A value of another type
			    	// throws ClassCastException, which is not caught here.
			    	setId((Integer)value);
				}
				
		    }	    
		}
		catch(NullPointerException ex)
		{
		}		
	}
	
	public void getWordMeanFromGson(JsonReader jr)
	{
		try 
		{
			// The reader must be at the start of an object; the matching endObject below leaves it
			// just after the closing brace.
			jr.beginObject();
			
			while(jr.hasNext()) 
			{
				String key = jr.nextName();
				// A null, or a value of another type, is skipped and the rest of the entry is read.
				try {
		    	if(key.endsWith("word_level_id"))
				{			    		
		    		// A failed level read skips the value, stores null and moves on to the next
		    		// key.
		    		try
		    		{
		    			setWord_level_id(jr.nextInt());
		    		}
		    		catch(Exception ex)
		    		{
		    			jr.skipValue();
		    			setWord_level_id(null);
		    			continue;
		    		}
				} 
				else if(key.equals("accent"))
			    {
					setAccent(jr.nextString());
			    } 		
			    else if(key.equals("word"))
				{
			    	setWord(jr.nextString());
				} 
			    else if(key.equals("mean_cn"))
				{
			    	setMean_cn(jr.nextString());
				}
			    else if(key.equals("prototype"))
				{
			    	// A failed prototype read stores an empty string rather than null, unlike
			    	// word_level_id.
			    	try
			    	{
			    		setPrototype(jr.nextString());
			    	}
			    	catch(Exception ex)
			    	{
			    		jr.skipValue();
			    		setPrototype("");
			    		continue;
			    	}
			    	
				}
			    else if(key.equals("id"))
				{
			    	setId(jr.nextInt());
				}
			    else
			    {
			    	// Unknown keys have their values skipped, so the reader stays on name
			    	// boundaries.
			    	jr.skipValue();
			    }
				} catch (IllegalStateException | NumberFormatException e) {
					e.printStackTrace();
					jr.skipValue();
				}
			}
			jr.endObject();
		} 
		catch (Exception ex)
		{
			// An I/O or structural failure ends parsing, and the fields read before it stay set.
			ex.printStackTrace();
		}
	}
}
