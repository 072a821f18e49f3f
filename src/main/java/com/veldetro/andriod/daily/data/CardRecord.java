/*
 * Holds one card's fields and fills them from either a parsed map or a streaming Gson JsonReader.
 * Both readers choose a field by key name and drop the first character of media URLs. They also
 * build local audio file names by replacing the last three characters with "jiong". The JsonReader
 * path also reads nested arrays: quanquan into quanList, example_trans into
 * wordmeandictionaryList, and audios into the example audio fields. copy moves a subset of fields
 * from another record, and most of the rest is getters and setters.
 */
package com.veldetro.andriod.daily.data;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CardRecord {
	
	public boolean isbIsFavorite() {
		return bIsFavorite;
	}
	public void setbIsFavorite(boolean bIsFavorite) {
		this.bIsFavorite = bIsFavorite;
	}
	public boolean isbIsDelete() {//标定是否被删除
		return bIsDelete;
	}
	public void setbIsDelete(boolean bIsDelete) {
		this.bIsDelete = bIsDelete;
	}
	
	public boolean isbHaveGetQuanData() {
		return bHaveGetQuanData;
	}
	public void setbHaveGetQuanData(boolean bHaveGetQuanData) {
		this.bHaveGetQuanData = bHaveGetQuanData;
	}
	public CardWordQuanData getQuandata() {
		return quandata;
	}
	public void setQuandata(CardWordQuanData quandata) {
		this.quandata = quandata;
	}
	public String getStrLanduage() {
		return strLanduage;
	}
	public void setStrLanduage(String strLanduage) {
		this.strLanduage = strLanduage;
	}
	public Integer getAudioSize() {
		return audioSize;
	}
	public void setAudioSize(Integer audioSize) {
		this.audioSize = audioSize;
	}
	public Integer getSentence_id() {
		return sentence_id;
	}
	public void setSentence_id(Integer sentence_id) {
		this.sentence_id = sentence_id;
	}
	public int getiZpk() {
		return iZpk;
	}
	public void setiZpk(int iZpk) {
		this.iZpk = iZpk;
	}
	public int getiNeedDownloadFileCount() {
		return iNeedDownloadFileCount;
	}
	public void setiNeedDownloadFileCount(int iNeedDownloadFileCount) {
		this.iNeedDownloadFileCount = iNeedDownloadFileCount;
	}
	public int getiDownloadFileCount() {
		return iDownloadFileCount;
	}
	public void setiDownloadFileCount(int iDownloadFileCount) {
		this.iDownloadFileCount = iDownloadFileCount;
	}
	public String getQuanquan() {
		return quanquan;
	}
	public void setQuanquan(String quanquan) {
		this.quanquan = quanquan;
	}
	public String getExample_trans() {
		return example_trans;
	}
	public void setExample_trans(String example_trans) {
		this.example_trans = example_trans;
	}
	public String getQuestionWord() {
		return questionWord;
	}
	public void setQuestionWord(String questionWord) {
		this.questionWord = questionWord;
	}
	public String getMeanCn() {
		return meanCn;
	}
	public void setMeanCn(String meanCn) {
		this.meanCn = meanCn;
	}
	public String getAccent() {
		return accent;
	}
	public void setAccent(String accent) {
		this.accent = accent;
	}
	public String getWordAudio() {
		return wordAudio;
	}
	public void setWordAudio(String wordAudio) {
		this.wordAudio = wordAudio;
	}
	public String getWordAudioPath() {
		return wordAudioPath;
	}
	public void setWordAudioPath(String wordAudioPath) {
		this.wordAudioPath = wordAudioPath;
	}
	public String getExample() {
		return example;
	}
	public void setExample(String example) {
		this.example = example;
	}
	public String getInterpretCn() {
		return interpretCn;
	}
	public void setInterpretCn(String interpretCn) {
		this.interpretCn = interpretCn;
	}
	public String getExampleAudio() {
		return exampleAudio;
	}
	public void setExampleAudio(String exampleAudio) {
		this.exampleAudio = exampleAudio;
	}
	public String getExampleAudioPath() {
		// Never returns null: an unset path reads as the empty string, so copy turns a null source
		// path into "".
		return exampleAudioPath == null ? "" : exampleAudioPath;
	}
	public void setExampleAudioPath(String exampleAudioPath) {
		this.exampleAudioPath = exampleAudioPath;
	}
	public Integer getCardId() {
		return cardId;
	}
	public void setCardId(Integer cardId) {
		this.cardId = cardId;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	public String getPublicTime() {
		return publicTime;
	}
	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}
	public String getCard_description() {
		return card_description;
	}
	public void setCard_description(String card_description) {
		this.card_description = card_description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbnailImage() {
		return thumbnailImage;
	}

	public void setThumbnailImage(String thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}

	public String getThumbnailImagePath() {
		return thumbnailImagePath;
	}

	public void setThumbnailImagePath(String thumbnailImagePath) {
		this.thumbnailImagePath = thumbnailImagePath;
	}

	public String getSinaWeiboRepostID() {
		return sinaWeiboRepostID;
	}

	public void setSinaWeiboRepostID(String sinaWeiboRepostID) {
		this.sinaWeiboRepostID = sinaWeiboRepostID;
	}
	
	public String getStrQuestion() {
		return strQuestion;
	}

	public void setStrQuestion(String strQuestion) {
		this.strQuestion = strQuestion;
	}

	public Boolean getIs_read() {
		return is_read;
	}

	public void setIs_read(Boolean is_read) {
		this.is_read = is_read;
	}

	public Boolean getIs_use_question() {
		return is_use_question;
	}

	public void setIs_use_question(Boolean is_use_question) {
		this.is_use_question = is_use_question;
	}

	public Integer getUse_page() {
		return use_page;
	}

	public void setUse_page(Integer use_page) {
		this.use_page = use_page;
	}
	
	public Integer getImageFileSize() {
		return imageFileSize;
	}

	public void setImageFileSize(Integer imageFileSize) {
		this.imageFileSize = imageFileSize;
	}

	public Integer getThnumbImageFileSize() {
		return thnumbImageFileSize;
	}

	public void setThnumbImageFileSize(Integer thnumbImageFileSize) {
		this.thnumbImageFileSize = thnumbImageFileSize;
	}
	
	/**
	 * Fills fields from a map, taking keys in the map's iteration order. A value of the wrong type
	 * throws ClassCastException, which is not caught here. A null value is taken as it is and
	 * does not stop the loop.
	 */
	public void getDataFormMap(Map<String, Object> jsonMap, boolean bUseSD)
	{
        // No branch reads another field, so with a given set of keys the result does not depend on
        // the map's iteration order.
        Iterator<String> iter = jsonMap.keySet().iterator();
    	// Only NullPointerException is caught. A null map or a null key ends reading without an
    	// error, keeps the fields already set and leaves is_read unchanged.
    	try{
            while (iter.hasNext()) {
             String key = iter.next();
             Object value = jsonMap.get(key);
             // Uses endsWith, not equals, so any key ending in thumbnail_size, for example
             // image_thumbnail_size, also lands here.
             if(key.endsWith("thumbnail_size"))
            	 setThnumbImageFileSize((Integer)value);
             else if(key.equals("example"))
            	 setExample((String) value);
             else if(key.equals("updated_at"))
            	 setUpdated_at((String) value);
             else if(key.equals("word_audio"))
        	 	{
        		 String strPath = (String)value;
        		 String strImagePath = "";
        		 // The first character is dropped whatever it is, so "/a/b.mp3" is stored as
        		 // "a/b.mp3". A null or empty value stores "".
        		 if(strPath != null && strPath.length()>0)
        		 {
        			 strImagePath = strPath.substring(1);
        		 	 setWordAudio(strImagePath);
        		 }
        		 else setWordAudio(strImagePath);
        		 String strNewPath = "";
        		 int iStrLength = strImagePath.length();
        		 // Example: "a/b.mp3" has length 7, so substring(0, 4) gives "a/b." and the local
        		 // name becomes "a/b.jiong". A stripped string of three characters or fewer leaves
        		 // the local path as "".
        		 if(iStrLength > 3)
        		 {
        			 //本地文件名：去掉最后三个字符（扩展名），改为"jiong"
        			 strNewPath = strImagePath.substring(0, iStrLength - 3)+"jiong";
        		 }
        		 setWordAudioPath(strNewPath);
        		 
        	 	}
             else if(key.equals("thumbnail"))
            	 {
            		 String strPath = (String)value;
            		 String strImagePath = "";
            		 if(strPath != null && strPath.length()>0)
            		 {
            			 strImagePath = strPath.substring(1);
            			 setThumbnailImage(strImagePath);
            		 }
            		 else setThumbnailImage(strImagePath);
            		 // The thumbnail path is the same stripped string as its URL, with no
            		 // renaming, unlike the audio path.
            		 setThumbnailImagePath(strImagePath);
            	 }
            else if(key.equals("accent"))
            	setAccent((String) value);
            else if(key.equals("word"))
              setWord((String)value);
            else if(key.equals("public_time"))
              this.setPublicTime((String) value);
            else if(key.equals("id"))
               setCardId((Integer) value);
            else if(key.equals("image_size"))
               setImageFileSize((Integer) value);
            else if(key.equals("description"))
               setCard_description((String) value);
            else if(key.equals("interpret_cn"))
            	setInterpretCn((String)value);
            else if(key.equals("image"))
            	{
            		String strPath = (String)value;
            		String strImagePath = "";
            		 if(strPath != null && strPath.length()>0)
                	 {
                		 strImagePath = strPath.substring(1);
                		 setImage(strImagePath);
                	 }
                	 else setImage(strImagePath);
            		 setImagePath(strImagePath);
            	}
            else if(key.equals("mean_cn"))
        		setMeanCn((String) value);
        	else if(key.equals("sina_weibo_id"))
        		setSinaWeiboRepostID(Objects.toString(value, null));
       		else if(key.equals("example_trans"))
        		setExample_trans(Objects.toString(value, null));
        	else if(key.equals("quanquan"))
        		setQuanquan(Objects.toString(value, null));
            else if(key.equals("audios"))
            	{
            	}
            }
            // Runs only when the loop ends without a NullPointerException, so every card read in
            // full from a map starts unread.
            setIs_read(false);
    	}
    	catch(NullPointerException e)
    	{
    	}
	}
	

	/**
	 * Reads one JSON object at the reader's position and returns true when it held at least one
	 * name. An empty object or a failed beginObject returns false, and keys that are absent leave
	 * their fields as they were.
	 */
	public boolean getDataFormJsonReader(JsonReader jr)	{
		boolean bHaveData = false;
		try {
			jr.beginObject();
			while(jr.hasNext()){
				bHaveData = true;
				String key = jr.nextName();
				// A null, or a value of another type, is skipped and the rest of the object is read.
				try {
				// Each branch must consume or skip exactly one value, so that the next nextName
				// call lines up with the next key.
				if(key.endsWith("thumbnail_size"))
					setThnumbImageFileSize(jr.nextInt());
				else if(key.equals("example"))
					setExample(jr.nextString());
				else if(key.equals("updated_at"))
					setUpdated_at(jr.nextString());
				else if(key.equals("word_audio"))
				{
					String strPath = jr.nextString();
					String strImagePath = "";
					if(strPath != null && strPath.length()>0)
					{
						strImagePath = strPath.substring(1);
						setWordAudio(strImagePath);
					}
					else setWordAudio(strImagePath);
					String strNewPath = "";
					int iStrLength = strImagePath.length();
					if(iStrLength > 3)
					{
						//本地文件名：去掉最后三个字符（扩展名），改为"jiong"
						strNewPath = strImagePath.substring(0, iStrLength - 3)+"jiong";
					}
					setWordAudioPath(strNewPath);
				}
				else if(key.equals("thumbnail"))
				{
					String strPath = jr.nextString();
					String strImagePath = "";
					if(strPath != null && strPath.length()>0)
					{
						strImagePath = strPath.substring(1);
						setThumbnailImage(strImagePath);
					}
					else setThumbnailImage(strImagePath);
                    setThumbnailImagePath(strImagePath);
				}
				else if(key.equals("accent"))
					setAccent(jr.nextString());
				else if(key.equals("word"))
					setWord(jr.nextString());
				else if(key.equals("public_time"))
					this.setPublicTime(jr.nextString());
				else if(key.equals("id"))
					setCardId(jr.nextInt());
				else if(key.equals("image_size"))
					setImageFileSize(jr.nextInt());
				else if(key.equals("description"))
					setCard_description(jr.nextString());
				else if(key.equals("interpret_cn"))
					setInterpretCn(jr.nextString());
				else if(key.equals("image"))
				{
					String strPath = jr.nextString();
					String strImagePath = "";
					if(strPath != null && strPath.length()>0)
					{
						 strImagePath = strPath.substring(1);
                		 setImage(strImagePath);
					}
					else setImage(strImagePath);
					setImagePath(strImagePath);
				}
				else if(key.equals("mean_cn"))
					setMeanCn(jr.nextString());
				else if(key.equals("sina_weibo_id"))
				{
					try
					{
						// A number such as 3456 is stored as the string "3456". On any failure the
						// value is skipped, so the rest of the object is still read.
						Long weiboid = jr.nextLong();
				    	setSinaWeiboRepostID(""+weiboid);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						try {
							jr.skipValue();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				else if(key.equals("example_trans"))
				{
					// The array is appended to wordmeandictionaryList after any items already
					// there. This reader never sets the example_trans string field.
					getWordMeanListFromGson(jr);
				}
				else if(key.equals("quanquan"))
				{
					// Quan items get cardId only if id came earlier in the same object, so key
					// order in the JSON matters here.
					getQuanListFromGson(jr);
					// Set even when the array could not be read, because getQuanListFromGson
					// catches its own exceptions.
					setbHaveGetQuanData(true);
				}
				else if(key.equals("audios"))
				{
					jr.beginArray();
					while (jr.hasNext()) {
						jr.beginObject();
						while (jr.hasNext()) {
							String key1 = jr.nextName();
							// A null url_path fails this test and falls through to skipValue,
							// since the key is not size.
							if(key1.equals("url_path") && jr.peek() != JsonToken.NULL)
							{
								String strUrlPath = jr.nextString();
								if(strUrlPath != null && strUrlPath.length() > 0)
								{
									setExampleAudio(strUrlPath.substring(1));
									String strNewPath = "";
									int iStrLength = strUrlPath.length();
									// Unlike word_audio, the length test and the slice use the
									// unstripped URL. For example, "/s/1.mp3" (length 8) gives
									// substring(1, 5) = "s/1." and so "s/1.jiong". If several
									// array entries carry a url_path, the last one wins.
									if(iStrLength > 3)
									{
										strNewPath = strUrlPath.substring(1, iStrLength - 3)+"jiong";
									}
									setExampleAudioPath(strNewPath);
								}
								else setExampleAudio(strUrlPath);
							}
							else if(key1.equals("size"))
								setAudioSize(jr.nextInt());
							else jr.skipValue();
						}
						jr.endObject();
					}
					jr.endArray();
				}else jr.skipValue();
				} catch (IllegalStateException | NumberFormatException e) {
					e.printStackTrace();
					jr.skipValue();
				}
			}
			// is_read is reset before endObject, so it is false whenever the key loop ends
			// normally, even if endObject then fails.
			setIs_read(false);
			jr.endObject();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			try {
				jr.skipValue();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bHaveData;
	}
	
    public String getWord() {
		return word;
	}


	public void setWord(String word) {
		this.word = word;
	}
	
	public List<QuanData> getQuanList() {
		return quanList;
	}


	public void setQuanList(List<QuanData> quanList) {
		this.quanList = quanList;
	}

	public List<WordMeanDictionary> getWordmeandictionaryList() {
		return wordmeandictionaryList;
	}

	public void setWordmeandictionaryList(
			List<WordMeanDictionary> wordmeandictionaryList) {
		this.wordmeandictionaryList = wordmeandictionaryList;
	}
	
	/**
	 * Adds one WordMeanDictionary per array element to the existing list. Any exception stops
	 * reading the array and is printed, and the items already added are kept.
	 */
	public void getWordMeanListFromGson(JsonReader jr)
	{
		try{
			jr.beginArray();
			while (jr.hasNext()) {
			WordMeanDictionary wordMean = new WordMeanDictionary();
			wordMean.getWordMeanFromGson(jr);
			wordmeandictionaryList.add(wordMean);
			}
			jr.endArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Works like getWordMeanListFromGson but fills quanList with QuanData items, each read by
	 * QuanData itself.
	 */
	public void getQuanListFromGson(JsonReader jr)
	{
		try{
		jr.beginArray();
		while (jr.hasNext()) {
		QuanData quandata = new QuanData();
		quandata.getQuanDataFromGson(jr);
		// cardId is still null here unless the id key was read earlier in this object.
		if(cardId != null)
			quandata.setCardid(cardId);
		quanList.add(quandata);
		}
		jr.endArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public CardRecord()
	{
	}
	
	/**
	 * Copies identity, text and local path fields only. The URL fields, audio and image sizes,
	 * lists, flags, question fields and download counters keep this record's own values.
	 */
	public void copy(CardRecord cardrecord)
	{
		setCardId(cardrecord.getCardId());
		setWord(cardrecord.getWord());
		setIs_read(cardrecord.getIs_read());
		setSinaWeiboRepostID(cardrecord.getSinaWeiboRepostID());
		setUpdated_at(cardrecord.getUpdated_at());
		setPublicTime(cardrecord.getPublicTime());
		setExample(cardrecord.getExample());
		setMeanCn(cardrecord.getMeanCn());
		setThumbnailImagePath(cardrecord.getThumbnailImagePath());
		setInterpretCn(cardrecord.getInterpretCn());
		setCard_description(cardrecord.getCard_description());
		setImagePath(cardrecord.getImagePath());
		setWordAudioPath(cardrecord.getWordAudioPath());
		setAccent(cardrecord.getAccent());
		setExampleAudioPath(cardrecord.getExampleAudioPath());
		setiZpk(cardrecord.getiZpk());
		setSentence_id(cardrecord.getSentence_id());
	}
	

	private String sinaWeiboRepostID;
	private String word;
	private String accent;
	private String wordAudio;
	private String wordAudioPath;
	private String meanCn;
	private String example;
	private String example_trans;
	/**
	 * Set from the size entry of the audios array, and stays null when no such entry is read.
	 */
	private Integer audioSize = null;
	private String exampleAudio;
	private String exampleAudioPath;
	private String interpretCn;
	private Integer cardId;
	private String publicTime;
	private String updated_at;
	private Integer imageFileSize;
	private Integer thnumbImageFileSize;
	private String card_description;
	private String image;
	private String imagePath;
	private String thumbnailImage;
	private String thumbnailImagePath;
	private String strQuestion;//问题
	private Boolean is_read;
	public boolean bHaveGetQuanData = false;
	public boolean bIsDelete = false;
	private Boolean is_use_question;
	private Integer use_page;
	private String questionWord;
	public CardWordQuanData quandata;
	private  String quanquan;
	private String strLanduage;
	/**
	 * Created empty so the JSON reader can append without a null check. setQuanList replaces the
	 * list that later reads append to.
	 */
	private List<QuanData> quanList = new ArrayList<QuanData>();
	private List<WordMeanDictionary> wordmeandictionaryList = new ArrayList<WordMeanDictionary>();
	public boolean bIsFavorite = false;
	public int iDownloadType = 0;
	
	private Integer sentence_id = null;
	/**
	 * Starts at 100 and is changed only through setiZpk, including through copy.
	 */
	private int iZpk = 100;
	
	private int iDownloadFileCount = 0;
	   /**
	    * Starts at 2, while iDownloadFileCount starts at 0. This class changes both only through
	    * their setters.
	    */
	   private int iNeedDownloadFileCount = 2;
	   boolean bSetAmerican = false;
}
