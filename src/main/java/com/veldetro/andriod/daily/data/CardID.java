package com.veldetro.andriod.daily.data;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class CardID {
	private Boolean is_read;
	public Boolean getIs_read() {
		return is_read;
	}
	public void setIs_read(Boolean is_read) {
		this.is_read = is_read;
	}
	private String word;
	private Integer cardid;
	private String thumbnail;
	private String publicTime;
	private String sinaWeiboRepostID;
	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public Integer getCardid() {
		return cardid;
	}

	public void setCardid(Integer cardid) {
		this.cardid = cardid;
	}

	public String getPublicTimeNum() {
		return publicTime;
	}

	public void setPublicTimeNum(String publicTimeNum) {
		this.publicTime = publicTimeNum;
	}

	public String getThumbnail() {
		return thumbnail;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSinaWeiboRepostID() {
		return sinaWeiboRepostID;
	}

	public void setSinaWeiboRepostID(String sinaWeiboRepostID) {
		this.sinaWeiboRepostID = sinaWeiboRepostID;
	}

	/**
	 * Copies known keys from a parsed map and ignores unknown keys. public_time and sina_weibo_id
	 * take any value type through toString (null stays null), while card_id must already be an
	 * Integer.
	 */
	public void getDataFormMap(Map<String, Object> jsonMap)
	{
        Iterator<String> iter = jsonMap.keySet().iterator();
    	try{
            while (iter.hasNext()) {
             String key = iter.next();
             Object value = jsonMap.get(key);
             if(key.equals("thumbnail"))
            	 setThumbnail((String)value);
             else if(key.equals("word"))
            	 setWord((String)value);
             else if(key.equals("public_time"))
            	 this.setPublicTimeNum(Objects.toString(value, null));
             else if(key.equals("card_id"))
            	 setCardid((Integer)value);
             else if(key.equals("sina_weibo_id"))
            	 setSinaWeiboRepostID(Objects.toString(value, null));
            }
    	// A null public_time or sina_weibo_id stays null and does not stop the loop.
    	setIs_read(false);
    	}
    	catch(NullPointerException e)
    	{
    	}
	}
}
