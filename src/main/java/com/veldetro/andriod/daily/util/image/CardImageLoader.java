/*
 * Loads card images for MyCardViewNewLayout views on a single background thread and cuts tall
 * images into up to eight horizontal strips, each shown in its own image view. DisplayImage
 * records which path each view now wants, then shows a cached bitmap or a spinning placeholder and
 * pushes a request onto a stack. The loader thread pops the newest request and decodes through a
 * chain of file locations. It scales the result to the screen width and posts each strip to the UI
 * thread through BitmapDisplayer. The strip fields (index, source row, scales) are shared between
 * getBitmap and that thread's loop, and only that thread calls getBitmap, so one image is cut at a
 * time.
 */
package com.veldetro.andriod.daily.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.activity.MyCardViewNewLayout;
import com.veldetro.andriod.daily.adapter.ImageAdapter;
import com.veldetro.andriod.daily.data.CardRecord;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class CardImageLoader {                
    MemoryCache memoryCache=new MemoryCache();
    /**
     * Maps each view to the path it last asked for. The loader posts a strip only while this still
     * matches, so a recycled view never shows an older request's image, and the weak keys let
     * discarded views drop out.
     */
    private Map<MyCardViewNewLayout, String> imageViews=Collections.synchronizedMap(new WeakHashMap<MyCardViewNewLayout, String>());
    PhotosQueue photosQueue=new PhotosQueue();      
    PhotosLoader photoLoaderThread=new PhotosLoader();    
    private Context context=null;
    /**
     * Chooses the external-path branch in getBitmap instead of the app-private file branch.
     */
    private boolean bUseSD=false;
    private String strFilePath=null;
    private int iScreenWidth=0;
    final int stub_id=R.drawable.progressing;
    /**
     * Both scales are set on strip 0 and reused for every later strip of the same image.
     */
    private float dHScale=1.0f;
    private float dWScale=1.0f;
    private int androidVersion=0;
    private RotateAnimation rotateAnimation=null;
    /**
     * Location the last successful decode came from. It is handed to the view with each posted
     * strip.
     */
    private String strFileFullPath=null;
    /**
     * Source height recorded at strip 0 and passed to BitmapDisplayer.
     */
    int iCurBmpHeight=0;
    /**
     * Index of the strip being produced, 0 to 7, matching the eight image views in the holder.
     */
    int iBmpIndex=0;
    /**
     * Set by getBitmap when rows remain below the current strip. It keeps the loader's inner loop
     * going.
     */
    boolean bHaveNextBmp=false;
    /**
     * First source row of the next strip, advanced after each cut.
     */
    int iBmpPosY=0;
    /**
     * Fallback mode in which the whole decoded bitmap is returned uncut and unscaled.
     */
    boolean bGetPreBmp=false;
    
    public CardImageLoader(Context context,boolean bUseSD,String strFilePath,int iScreenWidth,RotateAnimation rotateAnimation){
    	// One below normal priority, so decoding yields to the UI thread.
    	photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
    	this.bUseSD=bUseSD;
    	this.context=context;
    	this.strFilePath=strFilePath;
    	this.iScreenWidth=iScreenWidth;
    	this.rotateAnimation=rotateAnimation;
    	androidVersion=getAndroidSDKVersion();
    }
    
    //最主要的方法
    public boolean DisplayImage(CardRecord cardrecord, MyCardViewNewLayout imageView)
    {
    	boolean bGet=true;
        //记录view对应的图片路径
        imageViews.put(imageView, cardrecord.getImagePath());
        //从缓存中获取bitmap
        Bitmap bitmap=memoryCache.get(cardrecord.getImagePath());
        // A cache hit fills only the main image view and returns true at once.
        if(bitmap!=null)
        {
        	imageView.getHolder1().cardimage.setImageBitmap(bitmap);
        }
        else
        {
	        //缓存中没有 ，加入队列
	        queuePhoto(cardrecord.getImagePath(), imageView);
	        //设置默认图片
	        ImageAdapter.MyCardViewHolder ViewHolder=imageView.getHolder1();
	        if(ViewHolder!=null){
	        	try{
		        	// Placeholder with a spinning animation. BitmapDisplayer clears the animation
		        	// when the first strip or the failure image arrives.
		        	ViewHolder.cardimage.setImageDrawable(context.getResources().getDrawable(R.drawable.progressing));
		        	ViewHolder.cardimage.startAnimation(rotateAnimation);
		    	}catch(OutOfMemoryError e) {
		    		e.printStackTrace();
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    	}
	        }
	        // False tells the caller the image will arrive later from the loader thread.
	        bGet=false;
        }
        return bGet;
    }
    
    //队列 
    private void queuePhoto(String strImageUrl, MyCardViewNewLayout imageView)
    {
        //清理queue 防止浪费资源
        photosQueue.Clean(imageView);
        //新建PhotoToLoad
        PhotoToLoad p=new PhotoToLoad(strImageUrl, imageView);
         //将p加入到栈里面去待加载
        synchronized(photosQueue.photosToLoad){
            photosQueue.photosToLoad.push(p);
            // Wakes the loader if it is waiting on this stack in run.
            photosQueue.photosToLoad.notifyAll();
        }
        //启动线程
        if(photoLoaderThread.getState()==Thread.State.NEW)
            photoLoaderThread.start();
    }
    
  //解码图像用以显示
    private Bitmap getBitmap(String strIamgePath,boolean bDisplayWithLowMemory) {
    	Bitmap mBackgroundImage=null;
    	Bitmap resizeBmp=null;
    	try{
    		boolean bCompress = false;
    		if(strIamgePath!=null&&strIamgePath.length()>0){
    		    System.gc();
    		    BitmapFactory.Options opt = new BitmapFactory.Options();
    		    // Full-quality decode first. Each OutOfMemoryError retry below changes these
    		    // shared options, so the remaining fallbacks also decode reduced.
    		    opt.inPreferredConfig=Bitmap.Config.ARGB_8888;
    		    opt.inPurgeable = true;
    	    	opt.inInputShareable = true;
    	        if(!bUseSD){
	    	        // App-private files are named with slashes turned into dots, e.g. cards/a.jpg
	    	        // becomes cards.a.jpg. The variable is reassigned, so the later fallbacks also
	    	        // use the dotted name.
	    	        strIamgePath = strIamgePath.replaceAll("/", ".");
	    	        try(FileInputStream fis = context.openFileInput(strIamgePath)){
		    	        mBackgroundImage = BitmapFactory.decodeStream(fis,null,opt);
			    	    strFileFullPath = strIamgePath;
	    	        }
			    	catch(OutOfMemoryError e) {
			    		e.printStackTrace();
			    		System.gc();
			    		// ARGB_4444 halves the bytes per pixel and sample size 2 quarters the
			    		// pixel count. A 1000x4000 image drops from 16,000,000 bytes to 500x2000
			    		// at 2 bytes, 2,000,000 bytes.
			    		opt.inPreferredConfig=Bitmap.Config.ARGB_4444;
			    		opt.inSampleSize=2;
			    	    bCompress = true;
			    	    try(FileInputStream fis = context.openFileInput(strIamgePath)){
			    	        mBackgroundImage = BitmapFactory.decodeStream(fis,null,opt);
				    	    strFileFullPath = strIamgePath;
			    	    }
			    	    catch(OutOfMemoryError e1) {
				    		e1.printStackTrace();
				    		System.gc();
				    	}catch(Exception e1) {
				    		e1.printStackTrace();
				    	}
					}catch(Exception e) {
						e.printStackTrace();
	    	    	} 
    	        }
    	        else if(bUseSD){
	    	        	// On the external path, a .jpg name is looked up with a .pic extension
	    	        	// under strFilePath.
	    	        	try(FileInputStream fis = new FileInputStream(strFilePath+strIamgePath.replaceAll(".jpg", ".pic"))){
	        	        	mBackgroundImage = BitmapFactory.decodeStream(fis,null,opt);
	        	        	strFileFullPath=strFilePath+strIamgePath.replaceAll(".jpg", ".pic");
	        	    	}catch(OutOfMemoryError e) {
	        	    		e.printStackTrace();
	        	    		System.gc();
	        	    		opt.inPreferredConfig=Bitmap.Config.ARGB_4444;
	        	    		opt.inSampleSize=2;
	        	    		bCompress = true;
	        	    		if(mBackgroundImage==null){
	        	    			try(FileInputStream fis = new FileInputStream(strFilePath+strIamgePath.replaceAll(".jpg", ".pic"))){
	        	    				mBackgroundImage = BitmapFactory.decodeStream(fis,null,opt);
	        	    				strFileFullPath=strFilePath+strIamgePath.replaceAll(".jpg", ".pic");
	        	    			}catch(OutOfMemoryError e1) {
	        	    				e1.printStackTrace();
	        	    				System.gc();
	        	    			}catch(Exception e1) {
	        	    				e1.printStackTrace();
	        	    			}
	        	    		}
	        	    	}catch(Exception e) {
	        		    	e.printStackTrace();
	        		    }
    	        }
    	        
    	        // Next fallback: the name as it now stands, directly under strFilePath.
    	        if(mBackgroundImage==null){
	    	        	try(FileInputStream fis = new FileInputStream(strFilePath+strIamgePath)){
	        	        	mBackgroundImage = BitmapFactory.decodeStream(fis,null,opt);
	        	        	strFileFullPath=strFilePath+strIamgePath;
	        	    	}catch(OutOfMemoryError e) {
	        	    		e.printStackTrace();
	        	    		System.gc();
	        	    		opt.inPreferredConfig=Bitmap.Config.ARGB_4444;
	        	    		opt.inSampleSize=2;
	        	    		bCompress = true;
	        	    		if(mBackgroundImage==null){
	        	    			try(FileInputStream fis = new FileInputStream(strFilePath+strIamgePath)){
	        	    				mBackgroundImage = BitmapFactory.decodeStream(fis,null,opt);
	        	    				strFileFullPath=strFilePath+strIamgePath;
	        	    			}catch(OutOfMemoryError e2) {
	        	    				e2.printStackTrace();
	        	    				System.gc();
	        	    			}catch(Exception e2) {
	        	    				e2.printStackTrace();
	        	    			}
	        	    		}
	        	    	}catch(Exception e) {
	        		    	e.printStackTrace();
	        		    }
    	        }
    	        
    	        // Last fallback: the app's assets. If it also fails, the result stays null.
    	        if(mBackgroundImage==null){
    	        	try(InputStream in = context.getAssets().open(strIamgePath)){
    	        		mBackgroundImage = BitmapFactory.decodeStream(in,null,opt);
    		        	strFileFullPath=strIamgePath;
    		    	}catch(OutOfMemoryError e) {
    		    		e.printStackTrace();
    		    		System.gc();
    		    		opt.inPreferredConfig=Bitmap.Config.ARGB_4444;
	    	    		opt.inSampleSize=2;
	    	    		bCompress = true;
    		    		try(InputStream in = context.getAssets().open(strIamgePath)){
    		        		mBackgroundImage = BitmapFactory.decodeStream(in,null,opt);
	    		        	strFileFullPath=strIamgePath;
	    		    	}catch(OutOfMemoryError e2) {
	    		    		e2.printStackTrace();
	    		    		System.gc();
	    		    	}catch(Exception e2) {
				    		e2.printStackTrace();
				    	} 
    		    	}catch(Exception e) {
			    		e.printStackTrace();
			    	} 
    	        }
        	}
    		try{
				if(mBackgroundImage!=null){
    				int iBitmapWidth = mBackgroundImage.getWidth();
    				int iBitmapHeight = mBackgroundImage.getHeight();
    				if((iBitmapWidth>0)&&(iBitmapHeight>0)){
    					bHaveNextBmp=false;
    					Matrix matrix = new Matrix();
    				
    					// Strip 0 fixes the scale for the whole image. From 480 px up, the target
    					// width is the screen minus an eighth: 720 gives 720-90 = 630, so a
    					// 1260-wide bitmap gets scale 0.5. Below 480, 40 px are taken off, e.g.
    					// 320 gives 280.
    					if(iBmpIndex==0){
	    					iCurBmpHeight = iBitmapHeight;
		    				if(iScreenWidth>=480){
		    					dHScale = (float)(iScreenWidth-(iScreenWidth*60/480))*1.0f/(float)iBitmapWidth;
		    				}else{
		    					dHScale = (float)(iScreenWidth-40)*1.0f/(float)iBitmapWidth;
		    				}
		    				// After a reduced decode the scale is halved as well. With a 720
		    				// screen and a 1260-wide source decoded at 630, the scale goes from
		    				// 1.0 to 0.5 and the strip comes out 315 wide.
		    				if(bCompress)dHScale=dHScale/2.0f;
		    				// Both axes use the same factor, so the aspect ratio is kept.
		    				dWScale=dHScale;
		    				//单张位图高度超过2048时分段显示
		    				if((iBitmapHeight-iBmpPosY)*dWScale>=2048.0f){
								iBitmapHeight = (int)(2040.0f/dWScale);
								bHaveNextBmp=true;
							}
    					}else{
    						// For a 10000-row source at scale 0.5, strip 0 covers rows 0-4079 and
    						// strip 1 rows 4080-8159. Strip 2 has 1840 rows left (920 scaled), so
    						// it takes them all and ends the sequence.
    						if((iBitmapHeight-iBmpPosY)*dWScale>=2048.0f){
    							iBitmapHeight = (int)(2040.0f/dWScale);
    							bHaveNextBmp=true;
    						}
    						if(!bHaveNextBmp){
    							iBitmapHeight=iBitmapHeight-iBmpPosY;
    						}
    					}
						
						matrix.postScale(dHScale, dWScale);
						
						try{
							// Fallback mode returns the bitmap as decoded and clears the
							// next-strip flag, so the loader's inner loop stops after it.
							if(bGetPreBmp){
								bHaveNextBmp=false;
								if(mBackgroundImage!=null){
									resizeBmp=mBackgroundImage;
								}
							}else{
								// Cuts out rows iBmpPosY to iBmpPosY+iBitmapHeight and scales
								// them. The source is then recycled, because each strip decodes
								// the file again, unless the strip is the source itself (the
								// whole image at scale 1).
								resizeBmp = Bitmap.createBitmap(mBackgroundImage, 0, iBmpPosY, iBitmapWidth, iBitmapHeight, matrix, true);
								// The next call cuts from where this strip ended.
								iBmpPosY+=iBitmapHeight;
								if(mBackgroundImage!=null && resizeBmp!=mBackgroundImage){
				            		mBackgroundImage.recycle();
				            		System.gc();
				            	}
							}
						}catch(OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
				    	}catch(Exception e) {
				    		e.printStackTrace();
				    	}
    				}
    			}
			}catch(Exception e) {
				e.printStackTrace();
			}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}         
        
         // Strip index 7 is the last one there is a view for. Rows below it are not produced.
         if(iBmpIndex>=7)bHaveNextBmp=false;
        // Null when every source failed or the cut threw. The loader then takes its failure path.
        return resizeBmp;
    }
    
    /**
     * Build.VERSION.SDK is the level as a string. A parse failure gives 0, which is below every
     * version code, so the loader's fallback for old versions applies.
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
             version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
             e.printStackTrace();
        }
        return version;
    }
    
    //任务队列
    private class PhotoToLoad
    {
        public String url;
        public MyCardViewNewLayout imageView;
        public PhotoToLoad(String u, MyCardViewNewLayout i){
            url=u; 
            imageView=i;
        }
    }       
    
    /**
     * A Stack, so the most recently queued request is loaded first.
     */
    class PhotosQueue
    {
        private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();
        
        //删除该view的全部任务
        public void Clean(MyCardViewNewLayout image)
        {
        	try{
		        for(int j=0; j<photosToLoad.size();)
		        {
		            // Views are matched by identity. The index advances only when nothing was
		            // removed, so adjacent matches are not skipped.
		            if(photosToLoad.get(j).imageView==image)
		                photosToLoad.remove(j);
		            else ++j;
		        }
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }       
    
    class PhotosLoader extends Thread {
        @Override
        public void run() {
        	try {
        		do {
	                // The size is checked again after waking. An interrupt during wait ends the
	                // thread through InterruptedException.
	                // Checked under the lock, so a request pushed just before the wait still
	                // wakes it.
	                synchronized(photosQueue.photosToLoad){
	                    if(photosQueue.photosToLoad.size()==0)
	                        photosQueue.photosToLoad.wait();
	                }
	                PhotoToLoad photoToLoad=null;
	                // Checked and popped under one lock, as Clean may empty the stack meanwhile.
	                synchronized(photosQueue.photosToLoad){
	                    if(photosQueue.photosToLoad.size()!=0)
	                        photoToLoad=photosQueue.photosToLoad.pop();
	                }
	                if(photoToLoad!=null)
	                {
	                    
	                    // Strip state is reset for each request, because the fields are shared
	                    // with getBitmap.
	                    iCurBmpHeight=0;
    					iBmpIndex=0;
    					iBmpPosY=0;
    					bHaveNextBmp=false;
    					bGetPreBmp=false;
    					do{
			                Bitmap bmp=getBitmap(photoToLoad.url,photoToLoad.imageView.bDisplayWithLowMemory);
			                if(bmp!=null){
								String tag=imageViews.get(photoToLoad.imageView);
				                // A strip for a view that now wants another path is dropped, and
				                // the index does not advance. getBitmap has already moved the
				                // source row.
				                if(tag!=null && tag.equals(photoToLoad.url)){
				                	// The view receives the scales once, with the first strip.
				                	if(iBmpIndex==0){
					                	photoToLoad.imageView.setdHScale(dHScale);
					                	photoToLoad.imageView.setdWScale(dWScale);
				                	}
				                	if(strFileFullPath!=null){
					                	photoToLoad.imageView.strFilePath=strFileFullPath;
				                	}
				                	photoToLoad.imageView.bPreCreateBitmapSuccess=true;
				                	BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView,iBmpIndex,iCurBmpHeight);
				                	// The view's context is cast to Activity to post the strip to
				                	// the UI thread. Each strip gets its own BitmapDisplayer
				                	// carrying its index.
				                	Activity a=(Activity)photoToLoad.imageView.getContext();
					                a.runOnUiThread(bd);
					                iBmpIndex++;
			                    }
			                }else{
			                	// No bitmap: below SDK 12 the loader restarts once at strip 0 and
			                	// asks for the whole image uncut. Otherwise it moves on to the next
			                	// strip index; a first strip that fails shows the failure image.
			                	if(androidVersion<Build.VERSION_CODES.HONEYCOMB_MR1 && !bGetPreBmp){
			                		iBmpIndex=0;
			                		bGetPreBmp=true;
			                		bHaveNextBmp=true;
			                	}else{
			                		// The failure image is posted only for strip 0, and only while
			                		// the view still wants this path.
			                		if(iBmpIndex==0 && photoToLoad.url!=null && photoToLoad.url.equals(imageViews.get(photoToLoad.imageView)))
			                			((Activity)photoToLoad.imageView.getContext()).runOnUiThread(new BitmapDisplayer(null, photoToLoad.imageView, 0, 0));
			                		iBmpIndex++;
			                	}
			                }
    					}while(bHaveNextBmp);
			        }
        		}while(!Thread.interrupted());
        	} catch (InterruptedException e) {}
        }
    }
    
    //在UI线程中显示内容bitmap
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        MyCardViewNewLayout imageView;
        int iBmpIndex=0;
        int iBmpHeight=0;
        public BitmapDisplayer(Bitmap b, MyCardViewNewLayout i, int bmpIndex, int bmpHeight){
        	bitmap=b;
        	imageView=i;
        	iBmpIndex=bmpIndex;
        	iBmpHeight=bmpHeight;
        }
        @Override
        public void run() {
            // Strip 0 replaces the main image, stops the spinner and clears and hides the seven
            // extra views. This way a recycled view keeps no strips from its previous image.
            // Strips 1-7 then fill those views in order.
            if(bitmap!=null){
            	if(imageView!=null){
		            ImageAdapter.MyCardViewHolder ViewHolder=imageView.getHolder1();
		            if(ViewHolder!=null){
			            try{
			            	if(iBmpIndex==0){
				            	ViewHolder.cardimage.clearAnimation();
				            	ViewHolder.cardimage.setImageBitmap(bitmap);
				            	ViewHolder.cardimage2.setImageBitmap(null);
				            	ViewHolder.cardimage2.setVisibility(View.GONE);
				            	ViewHolder.cardimage3.setImageBitmap(null);
				            	ViewHolder.cardimage3.setVisibility(View.GONE);
				            	ViewHolder.cardimage4.setImageBitmap(null);
				            	ViewHolder.cardimage4.setVisibility(View.GONE);
				            	ViewHolder.cardimage5.setImageBitmap(null);
				            	ViewHolder.cardimage5.setVisibility(View.GONE);
				            	ViewHolder.cardimage6.setImageBitmap(null);
				            	ViewHolder.cardimage6.setVisibility(View.GONE);
				            	ViewHolder.cardimage7.setImageBitmap(null);
				            	ViewHolder.cardimage7.setVisibility(View.GONE);
				            	ViewHolder.cardimage8.setImageBitmap(null);
				            	ViewHolder.cardimage8.setVisibility(View.GONE);
				            	// The first strip is kept on the view as resizeBmp.
				            	imageView.resizeBmp=bitmap;
			            	}else if(iBmpIndex==1){
			            		ViewHolder.cardimage2.setImageBitmap(bitmap);
			            		ViewHolder.cardimage2.setVisibility(View.VISIBLE);
			            	}else if(iBmpIndex==2){
			            		ViewHolder.cardimage3.setImageBitmap(bitmap);
			            		ViewHolder.cardimage3.setVisibility(View.VISIBLE);
			            	}else if(iBmpIndex==3){
			            		ViewHolder.cardimage4.setImageBitmap(bitmap);
			            		ViewHolder.cardimage4.setVisibility(View.VISIBLE);
			            	}else if(iBmpIndex==4){
			            		ViewHolder.cardimage5.setImageBitmap(bitmap);
			            		ViewHolder.cardimage5.setVisibility(View.VISIBLE);
			            	}else if(iBmpIndex==5){
			            		ViewHolder.cardimage6.setImageBitmap(bitmap);
			            		ViewHolder.cardimage6.setVisibility(View.VISIBLE);
			            	}else if(iBmpIndex==6){
			            		ViewHolder.cardimage7.setImageBitmap(bitmap);
			            		ViewHolder.cardimage7.setVisibility(View.VISIBLE);
			            	}else if(iBmpIndex==7){
			            		ViewHolder.cardimage8.setImageBitmap(bitmap);
			            		ViewHolder.cardimage8.setVisibility(View.VISIBLE);
			            	}
			            }catch(OutOfMemoryError e) {
			                e.printStackTrace();
			            }catch(Exception e) {
			                e.printStackTrace();
			            }
			            // The view's initWebInThread and addQuanQuan run once, after the first
			            // strip is in place.
			            if(iBmpIndex==0){
			            	imageView.initWebInThread();
			            	imageView.addQuanQuan();
			            	ViewHolder.cardimage.setVisibility(View.VISIBLE);
			            }
		            }
            	}
            }else{
            	if(imageView!=null){
		            ImageAdapter.MyCardViewHolder ViewHolder=imageView.getHolder1();
		            if(ViewHolder!=null){
			            try{
			            	if(iBmpIndex==0){
			            		ViewHolder.cardimage.clearAnimation();
			            		// A failed first strip shows the neutral drawable in place of the
			            		// spinner.
			            		ViewHolder.cardimage.setImageDrawable(context.getResources().getDrawable(R.drawable.stat_neutral));
			            	}
			            }catch(OutOfMemoryError e) {
			                e.printStackTrace();
			            }catch(Exception e) {
			                e.printStackTrace();
			            }
		            }
	            	// Called whenever the view exists, even when the holder is null.
	            	imageView.initWebInThread();
	            }
            }
        }
    } 
    
    public void stopThread()
    {
        // A loader waiting on the stack ends through InterruptedException. One that is decoding
        // finishes its current image and stops at the outer loop's interrupted check.
        photoLoaderThread.interrupt();
    }
    
    public void clearCache() {
        memoryCache.clear();
    }

}
