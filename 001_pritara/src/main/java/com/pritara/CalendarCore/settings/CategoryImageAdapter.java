package com.pritara.CalendarCore.settings;

import android.content.Context;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.ArrayList;

/**
 * Adapter for the category colour grid: one tinted swatch per colour, the selected one on the
 * setting_chiose background, the others on setting_cube
 */
public class CategoryImageAdapter extends BaseAdapter{

	/**
	 * The cells are made at once and getView returns these same views, so a cell can be asked for
	 * (getSeletectedView) before the grid has laid out.
	 */
	private ArrayList<ImageView> cellArrayList = new ArrayList<ImageView>();
	private int selectedIndex = 0;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param uriArray		swatch image of each cell
	 * @param filterArray	colour of each cell
	 */
	public CategoryImageAdapter(Context context, ArrayList<Uri> uriArray, ArrayList<PorterDuffColorFilter> filterArray) {
		
		int padding = (SystemSettings.getW() == 1080) ? 12 : 6;
		for (int i = 0; i < uriArray.size(); i++) {
			ImageView cell = new ImageView(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			cell.setPadding(padding, padding, padding, padding);
			cell.setImageURI(uriArray.get(i));
			cell.setColorFilter(filterArray.get(i));
			cellArrayList.add(cell);
		}
		
	} 
	
	/**
	 * set the selected cell (grid position)
	 * @param index
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	/**
	 * the cell view at the given grid position
	 * @param index
	 */
	public View getSeletectedView(int index) {
		return cellArrayList.get(index);
	}
	
	
	public int getCount() {
		return cellArrayList.size();
	} 

	
	public Object getItem(int position) {
		return cellArrayList.get(position); 
	}

	
	public long getItemId(int position) { 
		return position; 
	}  

	
	public View getView(int position, View convertView, ViewGroup parent) {  
		setCellBackground(position);
		return cellArrayList.get(position); 
	} 
	
	private void setCellBackground(int position) {
		if (SystemSettings.getW() == 1080) {
			cellArrayList.get(position).setBackgroundResource(position == selectedIndex ? R.drawable.setting_chiose_big : R.drawable.setting_cube_big);
		}
		else {
			cellArrayList.get(position).setBackgroundResource(position == selectedIndex ? R.drawable.setting_chiose : R.drawable.setting_cube);
		}
	}
	
}
