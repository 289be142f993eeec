package com.pritara.CalendarCore.sticker;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter for one page of the sticker book grid
 */
public class ImageAdapter extends BaseAdapter{

	private Context mContext;
	ArrayList<Uri> mThumbIds;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param thumbIds	sticker images of the page
	 */
	public ImageAdapter(Context context, ArrayList<Uri> thumbIds) {
		mContext = context;
		mThumbIds = thumbIds;
	}
	
	/**
	 * The caller sets the adapter on the grid again afterwards.
	 */
	public void setThumbIds(ArrayList<Uri> thumbIds) {
		mThumbIds = thumbIds;
	}
	
	public int getCount() {
		return mThumbIds.size();
	}
	
	public Object getItem(int position) {
		return mThumbIds.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * One sticker per cell, fitted to the column width. The cell takes no clicks itself, so the
	 * grid's item click listener gets them.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if ( convertView == null ) {
			imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}else {
			imageView = (ImageView)convertView;
		}
		imageView.setImageURI(mThumbIds.get(position));
		return imageView;
	}
}
