/*
 * Holds one entry parsed from JSON: a word, q_id and cardid, four zone_ integers, audio paths and
 * two flags. getDataFormMap fills the fields from an already decoded map, and getQuanDataFromGson
 * streams them from a Gson JsonReader. Both assign by key, and only the streaming path reads
 * card_id. Keys that are absent leave earlier values in place, so reusing one instance across
 * entries can carry values over.
 */
package com.veldetro.andriod.daily.data;

import com.google.gson.stream.JsonReader;

import java.util.Iterator;
import java.util.Map;

public class QuanData
{
	private Integer 	cardid;
	private Integer		q_id;
	int 				zone_y1;
	int 				zone_x1;
	String 				word;
	int 				zone_height;
	int 				zone_width;
	/**
	 * Neither parser sets this flag or iStatus below; only their setters change them.
	 */
	boolean 			bHaveFile;
	String 				word_audio_path;
	
	int 		iStatus;
	String 		word_audio;
	
	
	public Integer getCardid() 
	{
		return cardid;
	}

	public void setCardid(Integer cardid) 
	{
		this.cardid = cardid;
	}

	public Integer getQ_id() 
	{
		return q_id;
	}

	public void setQ_id(Integer q_id) 
	{
		this.q_id = q_id;
	}

	public int getZone_y1() 
	{
		return zone_y1;
	}

	public void setZone_y1(int zone_y1) 
	{
		this.zone_y1 = zone_y1;
	}

	public int getZone_x1() 
	{
		return zone_x1;
	}

	public void setZone_x1(int zone_x1) 
	{
		this.zone_x1 = zone_x1;
	}

	public String getWord() 
	{
		return word;
	}

	public void setWord(String word) 
	{
		this.word = word;
	}

	public int getZone_height() 
	{
		return zone_height;
	}

	public void setZone_height(int zone_height) 
	{
		this.zone_height = zone_height;
	}

	public int getZone_width() 
	{
		return zone_width;
	}

	public void setZone_width(int zone_width) 
	{
		this.zone_width = zone_width;
	}
	
	public boolean isbHaveFile() 
	{
		return bHaveFile;
	}

	public void setbHaveFile(boolean bHaveFile) 
	{
		this.bHaveFile = bHaveFile;
	}
	
	
	public String getWord_audio_path() 
	{
		return word_audio_path;
	}

	public void setWord_audio_path(String word_audio_path) 
	{
		this.word_audio_path = word_audio_path;
	}

	public int getiStatus() 
	{
		return iStatus;
	}

	public void setiStatus(int iStatus) 
	{
		this.iStatus = iStatus;
	}


	public String getWord_audio()
	{
		return word_audio;
	}

	public void setWord_audio(String word_audio)
	{
		this.word_audio = word_audio;
	}



	/**
	 * A null value is skipped, and a value of the wrong type throws ClassCastException to the
	 * caller. card_id is not read here.
	 */
	public void getDataFormMap(Map<String, Object> jsonMap)
	{
		// A null map throws to the caller, because this line is outside the try.
		Iterator<String> nameItr = jsonMap.keySet().iterator();
		try  
		{
		    while (nameItr.hasNext()) 
		    {
		    	String key = nameItr.next();
		    	Object value = jsonMap.get(key);
		    	if (value == null)
		    		continue;
		    	// Any key ending in zone_y1 matches here, while the other keys need an exact
		    	// match.
		    	if(key.endsWith("zone_y1"))
				{			    		
					setZone_y1((Integer)value);
				} 
				else if(key.equals("zone_x1"))
			    {
					setZone_x1((Integer)value);
			    } 		
			    else if(key.equals("zone_height"))
				{
			    	setZone_height((Integer)value);
				} 
			    else if(key.equals("zone_width"))
				{
			    	setZone_width((Integer)value);
				}
			    else if(key.equals("word"))
				{
			    	setWord((String)value);
				}
			    else if(key.equals("q_id"))
				{
			    	q_id  = (Integer)value;
				}
			    else if(key.equals("word_audio"))
				{
			    	// The first character of the path is dropped, and the rest goes to both
			    	// word_audio and word_audio_path. For example, "/a/b.mp3" becomes "a/b.mp3",
			    	// and an empty string stays empty.
			    	String strPath = (String)value;
			    	String strImagePath = "";
			    	if(strPath != null && strPath.length() > 0)
			    	{
			    		strImagePath = strPath.substring(1);
			    		setWord_audio(strPath.substring(1));
			    	}
			    	else
			    	{
			    		setWord_audio(strImagePath); 
			    	}
			    	
			    	setWord_audio_path(strImagePath);
			    } 
		    }	    
		}
		catch(NullPointerException ex)
		{
			// A null key makes endsWith throw. The trace is printed, the loop stops, and the
			// fields read so far are kept.
			ex.printStackTrace();  
		}		
	}
	
	/**
	 * A null, or a value of another type, is printed and skipped, and the rest of the object is
	 * read. Any other failure is printed and stops parsing.
	 */
	public void getQuanDataFromGson(JsonReader jr)
	{
		try
		{
			// The reader must sit at the start of a JSON object; beginObject consumes its opening
			// brace.
			jr.beginObject();
			while(jr.hasNext())
			{
				String key = jr.nextName();
				try {
				if(key.endsWith("zone_y1"))
				{			    		
					setZone_y1(jr.nextInt());
				} 
				else if(key.equals("zone_x1"))
				{
					setZone_x1(jr.nextInt());
				} 		
				else if(key.equals("zone_height"))
				{
					setZone_height(jr.nextInt());
				} 
				else if(key.equals("zone_width"))
				{
					setZone_width(jr.nextInt());
				}
				else if(key.equals("word"))
				{
					setWord(jr.nextString());
				}
				else if(key.equals("q_id"))
				{
					q_id  = jr.nextInt();
				}
				else if(key.equals("card_id"))
				{
			    	cardid  = jr.nextInt();
				}
				else if(key.equals("word_audio"))
				{
			    	// Uses the same first-character trim as the map path, so both parsers store
			    	// matching audio paths.
			    	String strPath = jr.nextString();
			    	String strImagePath = "";
			    	if(strPath != null && strPath.length() > 0)
			    	{
			    		strImagePath = strPath.substring(1);
			    		setWord_audio(strPath.substring(1));
			    	}
			    	else
			    	{
			    		setWord_audio(strImagePath); 
			    	}
			    	
			    	setWord_audio_path(strImagePath);
			    } 
				else
				{
					// The value of an unknown key is skipped, so the next nextName call lands on a
					// name rather than a leftover value.
					jr.skipValue();
				}
				} catch (IllegalStateException | NumberFormatException e) {
					e.printStackTrace();
					// A failed typed read leaves its token unconsumed, so skipping it keeps the
					// reader aligned for the next key.
					jr.skipValue();
				}
			}
			// Consuming the closing brace leaves the reader just after this object, ready for
			// whatever follows, such as the next array element.
			jr.endObject();			
		}
		catch(Exception ex)
		{
			// Any other failure, such as an IOException, ends parsing with the reader mid-object,
			// and the fields already set stay set.
			ex.printStackTrace();
		}	
		
	}
	
}
