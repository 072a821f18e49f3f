/*
 * Displays drawable resources in an ImageView, decoding each one at half width and height and
 * caching the result by resource id through soft references. DisplayImage tries the cache first
 * and decodes only on a miss. It returns false, leaving the view untouched, when neither source
 * gives a bitmap.
 */
package com.veldetro.andriod.daily.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.veldetro.andriod.daily.R;

import java.io.IOException;
import java.io.InputStream;

public class AliPaySelectImageLoader {           
    ResourceMemoryCache memoryCache=new ResourceMemoryCache();            
    final int stub_id=R.drawable.progress;
    private Context context=null;
    public AliPaySelectImageLoader(Context context){
    	this.context=context;
    }
    
    //最主要的方法
    public boolean DisplayImage(int url, ImageView imageView)
    {
    	boolean bGet=true;
        //从缓存中获取bitmap
        Bitmap bitmap=null;
        // isCached and get each read the soft reference, which may be cleared between calls, so
        // the null check below still decides.
        if(memoryCache.isCached(url))
        {
        	bitmap=memoryCache.get(url);
        }
        
        if(bitmap!=null)
        {
        	imageView.setImageBitmap(bitmap);
        }
        else
        {
	        //转换bitmap
	        Bitmap backgroundBitmap  = getBitmap(url);
	        //缓存
	        if(backgroundBitmap != null)
	        {
	        	memoryCache.put(url, backgroundBitmap);
	        	//设置为view background
	        	imageView.setImageBitmap(backgroundBitmap);
	        }
	        else
	        {
	        	// A failed decode is not cached, so the next call tries the resource again.
	        	bGet=false;
	        }
        }
        return bGet;
    }
    
    //解码图像用以显示
    private Bitmap getBitmap(Integer strIamgeResourceId) {
    	Bitmap mBackgroundImage=null;
    	// A null, zero or negative id yields null without opening any resource.
    	if(strIamgeResourceId!=null&&strIamgeResourceId>0){
	        try (InputStream is =  context.getResources().openRawResource(strIamgeResourceId)) {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inJustDecodeBounds = false;
	    	// A sample size of 2 halves each side, so an 800x600 image decodes to 400x300, a
	    	// quarter of the pixels.
	    	options.inSampleSize=2;
	        mBackgroundImage = BitmapFactory.decodeStream(is,null,options);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
    	}        
        return mBackgroundImage;
    }

    
    public void clearCache() {
        memoryCache.clear();
    }

}
