/*
 * A wheel adapter for ten rows, each showing an image from flags, loaded by
 * AliPaySelectImageLoader, and the text from aliCountries. The row count comes from aliCountries,
 * while getItem indexes flags by the same index, so both arrays must keep the same length.
 */
package com.veldetro.andriod.daily.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldetro.andriod.daily.R;
import com.veldetro.andriod.daily.util.image.AliPaySelectImageLoader;
import com.veldetro.andriod.daily.util.wheel.widget.adapters.AbstractWheelTextAdapter;

public class AlipayPickerAdapter extends AbstractWheelTextAdapter {
	
	// Item texts
	private String aliCountries[] = new String[] {
				"", "", "", "", "", "",
				"", "", "", ""
				};
	// Item pictures
	private int flags[] = new int[] { R.drawable.pay1_pic, R.drawable.pay2_pic,	R.drawable.pay3_pic,
				R.drawable.pay4_pic, R.drawable.pay5_pic, R.drawable.pay6_pic, R.drawable.pay7_pic,
				R.drawable.pay8_pic, R.drawable.pay9_pic, R.drawable.pay10_pic
				 };
	
	private Context alicontext;
	public AliPaySelectImageLoader imageLoader;
	
	/**
	 * Constructor
	 */
	public AlipayPickerAdapter(Context context) {
		// Rows inflate country_layout; setItemTextResource points the base class at the
		// country_name view for the item text.
		super(context, R.layout.country_layout, NO_RESOURCE);
		alicontext = context;
		setItemTextResource(R.id.country_name);
		imageLoader = new AliPaySelectImageLoader(alicontext);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		
		try{
			ImageView img = (ImageView) view.findViewById(R.id.flag);
			
			// When the loader reports the image is not ready, the progress drawable is shown in
			// its place.
			if(!imageLoader.DisplayImage(flags[index], img))
			{
				img.setImageDrawable(context.getResources().getDrawable(R.drawable.progress));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError er) {
			// On OutOfMemoryError the row is still returned, without its image, after a garbage
			// collection is requested.
			er.printStackTrace();
			System.gc();
		}
		
		return view;
	}
	
	@Override
	public int getItemsCount() {
		return aliCountries.length;
	}
	
	@Override
	protected CharSequence getItemText(int index) {
		return aliCountries[index];
	}
	
	public void clearMemory()
	{
		// Frees the images cached by the loader.
		imageLoader.clearCache();
	}
}
