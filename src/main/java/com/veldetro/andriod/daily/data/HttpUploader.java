/*
 * Packages one file into a zip archive and sends it as a multipart upload, and posts JSON or form
 * fields to a URL over HTTP. The directory path and the bUseSD flag held by an instance decide
 * where uploadFile reads its source file and writes its archive; with bUseSD set, both paths are
 * prefixed by FileUtils.getSDPATH(). uploadFile calls zipFile before posting, so the archive
 * exists when the request is built. The other post methods create a fresh DefaultHttpClient per
 * call and share no state with uploadFile.
 */
package com.veldetro.andriod.daily.data;

import android.content.Context;
import android.util.Log;

import com.veldetro.andriod.daily.net.FormFile;
import com.veldetro.andriod.daily.net.SocketHttpRequester;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploader  
{  
    private static final String TAG = "DBDemo_DBHelper";  
    
    private Context context;  
    
    /**
     * When true, strFilePath is taken relative to FileUtils.getSDPATH(); when false it is used as
     * given.
     */
    private boolean bUseSD=true;
    
    /**
     * Directory prefix joined to file names by plain concatenation, so it needs its trailing
     * separator: "up/" with "x.txt" gives "up/x.txt", while "up" would give "upx.txt".
     */
    private String strFilePath;
    
  
    public HttpUploader(Context context, boolean bUseSDTemp, String strPath)
    {  
    	this.bUseSD = bUseSDTemp;
    	this.strFilePath = strPath;
        this.context = context;  
    } 
    
    public boolean isbUseSD() {
		return bUseSD;
	}

	public void setbUseSD(boolean bUseSD) {
		this.bUseSD = bUseSD;
	}

	public String getStrFilePath() {
		return strFilePath;
	}

	public void setStrFilePath(String strFilePath) {
		this.strFilePath = strFilePath;
	}
	
    public boolean uploadFile(String strFileName, String strUserName, String strUrl) 
    	  throws  IOException{
    	// Stays false when the post throws, e.g. when the server can't be reached.
    	boolean bReceiveSuccess = false;
    	String file;
    	
    	FileUtils fileUtils=new FileUtils(context,bUseSD);
    	String zippath;
    	
    	// The archive name is fixed, so every upload from the same directory writes over the same
    	// a.zip. With getSDPATH() giving "/sd/", strFilePath "up/" and strFileName "x.txt", the
    	// source is "/sd/up/x.txt" and the archive "/sd/up/a.zip".
    	if(bUseSD)
    	{
    		file = fileUtils.getSDPATH()+strFilePath+strFileName;
    		zippath = fileUtils.getSDPATH()+strFilePath+ "a.zip";
    	}
    	else
    	{
    		file = strFilePath+strFileName;
    		zippath = strFilePath + "a.zip";
    	}

        // Zipping errors, such as a missing source file, are not caught here and leave through the
        // method's IOException before anything is posted.
        zipFile(new File(file),new File(zippath));
    	File f = new File(zippath);
    	 
        // The form part carries the original file name while its bytes are the zip archive; the
        // text fields method=save and author travel with it.
        FormFile formfile = new FormFile(strFileName, f, "file", "application/octet-stream"); 
    	final Map<String, String> textParams = new HashMap<String, String>();
    	textParams.put("method", "save");
    	textParams.put("author", strUserName);
    	try
    	{
	        bReceiveSuccess = SocketHttpRequester.post(strUrl, textParams, formfile);  
    	}
        catch(Exception e)
        {
			Log.e(TAG, e.toString()); 
        } 
    	textParams.clear();
		return bReceiveSuccess;
    } 
    
    
    /**
     * Returns true only when the reply has status 200 and a body of exactly "success"; any other
     * status gives false without reading the body, and network errors propagate to the caller.
     */
    public boolean uploadJson(JSONObject jsonWordSearch,JSONObject jsonGuess,String strUrl) 
  	  throws JSONException,ClientProtocolException,IOException{
  	    
    	boolean bSendSuccess=false;
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost request=new HttpPost(strUrl);
	    List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>();
	    nameValuePair.add(new BasicNameValuePair("wordsearch", jsonWordSearch.toString()));
	    nameValuePair.add(new BasicNameValuePair("guess", jsonGuess.toString()));
		request.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));    	    
   	    
		HttpResponse httpResponse = httpclient.execute(request);
		if (httpResponse.getStatusLine().getStatusCode() == 200) 
		{
			String strResult=EntityUtils.toString(httpResponse.getEntity());
			if(strResult.equals("success"))
			{
				bSendSuccess=true;
			}
		}
		return bSendSuccess;
    }
    
	/**
	 * Unlike uploadJson, returns the reply body whatever the status code, leaving its meaning to
	 * the caller.
	 */
	public String uploadPostParam(String strUrl,List<NameValuePair> nameValuePairList) throws JSONException,
			ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost request = new HttpPost(strUrl);
		request.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
		HttpResponse httpResponse = httpclient.execute(request);
		String strResult = EntityUtils.toString(httpResponse.getEntity());
		return strResult;
	}

    /**
     * Same success rule as the two-object uploadJson, with the JSON sent as the single form field
     * uploadpicture.
     */
    public boolean uploadJson(JSONObject jsonPicture,String strUrl) 
    	  throws JSONException,ClientProtocolException,IOException{
    	    
      	boolean bSendSuccess=false;
  	    HttpClient httpclient = new DefaultHttpClient();
  	    HttpPost request=new HttpPost(strUrl);
  	    List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>();
  	    nameValuePair.add(new BasicNameValuePair("uploadpicture", jsonPicture.toString()));
  		request.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));    	    
     	    
  		HttpResponse httpResponse = httpclient.execute(request);
  		if (httpResponse.getStatusLine().getStatusCode() == 200) 
  		{
  			String strResult=EntityUtils.toString(httpResponse.getEntity());
  			if(strResult.equals("success"))
  			{
  				bSendSuccess=true;
  			}
  		}
  		return bSendSuccess;
    }
    
    public  void zipFile(File resFile,File zipFile) throws IOException
    {
        // Both streams are closed on every path, a missing source file included.
        try (ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipFile))) {
        // The archive holds one entry named after the source file's name alone, without its
        // directory.
        zipout.putNextEntry(new ZipEntry(resFile.getName()));    
        try (InputStream in = new FileInputStream(resFile)) {
        int len;    
        byte[] buf = new byte[1024];    
       
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        while((len = in.read(buf)) > 0){    
        	zipout.write(buf, 0, len);    
        }    
        }
        }
    }
        
    
    
    
}
