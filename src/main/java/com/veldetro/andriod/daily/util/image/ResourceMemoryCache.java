/*
 * Caches bitmaps by integer resource id through soft references, so an entry's bitmap may be
 * cleared while its key stays. No method is synchronized.
 */
package com.veldetro.andriod.daily.util.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ResourceMemoryCache {
    private HashMap<Integer, SoftReference<Bitmap>> cache=new HashMap<Integer, SoftReference<Bitmap>>();
    
    public Bitmap get(Integer id){
        Bitmap bitmap=null;
        if(!cache.containsKey(id)){
        	bitmap=null;
        }else{
        	SoftReference<Bitmap> ref=cache.get(id);
        	bitmap=ref.get();
        }
        return bitmap;
    }
    
    public void put(Integer id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));   
    }

    /**
     * True only if the key exists and its bitmap is not yet cleared. A get right after may still
     * return null.
     */
    public boolean isCached(Integer id){
    	return (cache.containsKey(id)&&(get(id)!=null));
    }

    public void clear() {
        cache.clear();
    }
}
