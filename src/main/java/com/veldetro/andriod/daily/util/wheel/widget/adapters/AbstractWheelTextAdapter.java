/*
 * Subclasses supply the item count and each item's text. getItem reuses the view it is given, or
 * else inflates itemResource without attaching it to the parent, and then writes the item's text
 * into it. With itemTextResource set to NO_RESOURCE, no text is set.
 */
package com.veldetro.andriod.daily.util.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose item views are inflated from a layout, with the item's text set into the
 * text view itemTextResource.
 */
public abstract class AbstractWheelTextAdapter {

	/**
	 * 0 is never a valid Android resource id, so it can mark "no text view".
	 */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	private int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out of range gives null; WheelView checks the range before calling, so it does not get
		// this null.
		if (index < 0 || index >= getItemsCount())
			return null;
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
		if (itemTextResource != NO_RESOURCE) {
			// The cast requires the item layout to hold a TextView with this id.
			TextView textView = (TextView) convertView.findViewById(itemTextResource);
			textView.setText(getItemText(index));
		}
		return convertView;
	}
}
