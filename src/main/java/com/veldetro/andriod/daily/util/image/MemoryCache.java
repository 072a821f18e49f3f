/*
 * Caches bitmaps by string key through soft references, so the collector may clear an entry's
 * bitmap under memory pressure while its key stays. All methods lock the same instance.
 */
package com.veldetro.andriod.daily.util.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
    private HashMap<String, SoftReference<Bitmap>> cache=new HashMap<String, SoftReference<Bitmap>>();
    
    // Synchronized: the loader thread stores while the UI thread looks up.
    public synchronized Bitmap get(String id){
        Bitmap bitmap=null;
        if(!cache.containsKey(id)){
        	bitmap=null;
        }else{
        	SoftReference<Bitmap> ref=cache.get(id);
        	// Returns null for a missing key and for a cleared reference alike.
        	bitmap=ref.get();
        }
        return bitmap;
    }
    
    public synchronized void put(String id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));   
    }

    /**
     * The nested get reenters the same lock.
     */
    public synchronized boolean isCached(String url){
    	return (cache.containsKey(url)&&(get(url)!=null));
    }

    public synchronized void clear() {
        cache.clear();
    }
}
