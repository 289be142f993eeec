/*
 * Form for adding a category, or renaming and recolouring one, in the table+"_category" table,
 * while the entries in table refer to categories by title. An empty "oldTitle" extra selects add
 * mode; otherwise the title is filled in and the old colour is preselected. The grid offers
 * CategoryColors entries from 1 onward, so grid position p is saved as colour index p+1. A save
 * checks the title is not empty and does not clash, then writes the change and finishes with
 * RESULT_OK. An edit renames the matching entries and updates the category row, both found by the
 * old title.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryEditActivity extends Activity {
	public static final String DEBUG = "com.pritara.CalendarCore.settings.EventCategoryEditActivity";

	ImageView addButton;
	ImageView backButton;
	EditText getEditText;
	TextView titleView;
	/**
	 * tmpSelectedView is the cell now highlighted; selectedIndex is its grid position, which is
	 * the stored colour index minus one.
	 */
	View tmpSelectedView = null;
	int selectedIndex = 0;
	boolean EditMode = false;
	String oldCategoryTitle = "";
	/**
	 * A colour value, not an index; onCreate looks it up in CategoryColors.arrays to find the grid
	 * cell.
	 */
	int oldcategoryColor = 0;
	Context mContext;
	String table = "event";	// the category table is table + "_category"; DiaryCategoryEditActivity sets "diary"
	private CategoryImageAdapter mImageAdapter;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String newCategoryTitle;
			switch (v.getId()) {
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_set_category:
		        
		        newCategoryTitle =getEditText.getText().toString();
				// Only an exactly empty title is refused; a title of spaces passes.
				if (newCategoryTitle.compareTo("") == 0){
					Toast.makeText(mContext, R.string.category_input, Toast.LENGTH_LONG).show();
					return;
				}
				if (EditMode) {
					// In edit mode the save is refused when a row already has both this title and this
					// colour index, or when the new title belongs to another category.
					if (istheSameCategoryColor(selectedIndex,newCategoryTitle,table + "_category")) {
						Toast.makeText(mContext, R.string.event_category_diff, Toast.LENGTH_LONG).show();
						return;
					}
					else if (!newCategoryTitle.equals(oldCategoryTitle) && isExistCategory(newCategoryTitle,table + "_category")) {
						Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
						return;
					}
					else{
		        		// Both updates search by the old title, so oldCategoryTitle must still
		        		// hold the title before the change.
		        		changeEventCategory(newCategoryTitle, oldCategoryTitle);
		        		updateCategory(selectedIndex,newCategoryTitle,oldCategoryTitle);
						Toast.makeText(mContext, R.string.event_category_update, Toast.LENGTH_LONG).show();
					}
				}
				else{
					if (isExistCategory(newCategoryTitle,table + "_category")) {
						Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
						return;
					}
					else{
		        		addNewCategory(selectedIndex, newCategoryTitle);
						Toast.makeText(mContext, R.string.event_category_add, Toast.LENGTH_LONG).show();
					}
				}
				// Reached only after a successful add or update; each refusal above returns first.
				backToLastActivity();
	        	break;
			default:
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SystemSettings.getW() == 1080) {
			setContentView(R.layout.event_category_edit_big);
		}
		else{
			setContentView(R.layout.event_category_edit);
		}
		mContext = this;
        getEditText =(EditText)findViewById(R.id.button_edit_title);
        
        // The starting intent must carry an "oldTitle" string and an "oldColor" int.
        Bundle aBundle = getIntent().getExtras();
        oldCategoryTitle = aBundle.getString("oldTitle") ;
        oldcategoryColor = aBundle.getInt("oldColor");
        titleView = (TextView)findViewById(R.id.setting_title);
        if (oldCategoryTitle.equals("")) {
        	EditMode = false;
        	titleView.setText(R.string.category_event_add_title);
		}
        else {
			EditMode = true;
			getEditText.setText(oldCategoryTitle);
			titleView.setText(R.string.category_event_self_title);
		}
        
        
        backButton = (ImageView)findViewById(R.id.setting_back);
		addButton = (ImageView)findViewById(R.id.setting_set_category);
        backButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);
        
        
    	ArrayList<PorterDuffColorFilter> aArrayList =new ArrayList<PorterDuffColorFilter>();
    	ArrayList<Uri> uriArrayList =new ArrayList<Uri>();
    	selectedIndex =0;
        // colour index 0 is the default category and is not offered in the grid
        for(int i =1; i<CategoryColors.arrays.length; i++){
        	if (SystemSettings.getW()==1080) {
				// Every cell uses the same image, big on 1080 width, tinted by its own SRC_ATOP
				// colour filter.
				uriArrayList.add(Uri.parse("android.resource://com.pritara.Catlendar/2131166181"));
			}
        	else{
        		uriArrayList.add(Uri.parse("android.resource://com.pritara.Catlendar/2131166180"));
        	}        		
        	aArrayList.add(new PorterDuffColorFilter(CategoryColors.arrays[i], PorterDuff.Mode.SRC_ATOP));
        	if (oldcategoryColor==CategoryColors.arrays[i]) {
				selectedIndex =i-1;
			}
        }
        mImageAdapter = new CategoryImageAdapter(mContext, uriArrayList,aArrayList);
        GridView gridView  = (GridView)findViewById(R.id.category_grid); 
        
        mImageAdapter.setSelectedIndex(selectedIndex);
        gridView.setAdapter(mImageAdapter);
		// The first highlighted cell is fetched before any tap so the click handler can restore
		// its background.
		tmpSelectedView = mImageAdapter.getSeletectedView(selectedIndex);
        
		
		gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
	          public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	        	  // A tap restores the plain background on the old cell, highlights the tapped one
	        	  // and records its position as the new selection.
	        	  if (SystemSettings.getW()==1080) {
	        		  tmpSelectedView.setBackgroundResource(R.drawable.setting_cube_big);
	        		  v.setBackgroundResource(R.drawable.setting_chiose_big);
				}
	        	  else{
	        		  tmpSelectedView.setBackgroundResource(R.drawable.setting_cube);
	        		  v.setBackgroundResource(R.drawable.setting_chiose);
	        	  }
		        	  
		         tmpSelectedView = v;
		         selectedIndex = position;
		         mImageAdapter.setSelectedIndex(selectedIndex);
	          }
	    });

	}
    
   
    /**
     * Inserts the values id "null", title, colour index and an empty fourth field. Grid position 0
     * is stored as "1".
     */
    private void addNewCategory(int index, String newTitle){
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable(table + "_category");
        dbHelper.createTable();	
		ArrayList<String> list = new ArrayList<String>();
		String aaString =String.valueOf(index+1);
		list.add("null");
		list.add(newTitle);
        list.add(aaString);
        list.add("");
		dbHelper.insert(list);
		

		dbHelper.close();
        
    }
    /**
     * Sets the new title and colour index (position+1) on every category row found by the old
     * title.
     */
    private void updateCategory(int index, String newTitle, String oldTitle){
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable(table + "_category");
        dbHelper.createTable();	
        int []aiint = {0};
        String []astring = {oldTitle};
        String aaString = String.valueOf(index + 1);
        String where = "title=?";
        List<Object> list = dbHelper.query(aiint, astring, where, null);
        
        for (int i = 0; i < list.size(); i++) {
        	String id = ((String) list.get(i)).split("pritara_split")[0];
            List<String> cols = new ArrayList<String>();
            List<String> news = new ArrayList<String>();

            cols.add("title");
            news.add(newTitle);
            cols.add("color");
            news.add(aaString);
            
            dbHelper.update(id, cols, news);
            
        }
        
		dbHelper.close();
    	
    }
    /**
     * Moves every entry in table from the old category title to the new one, with one update per
     * entry.
     */
    private void changeEventCategory(String newTitle, String oldTitle){
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable(table);
        dbHelper.createTable();	
        int []aiint = {0};
        String []astring = {oldTitle};
        String where = "category=?";
        List<Object> list = dbHelper.query(aiint, astring, where, null);
        
        for (int i = 0; i < list.size(); i++) {
        	String id = ((String) list.get(i)).split("pritara_split")[0];
            List<String> cols = new ArrayList<String>();
            List<String> news = new ArrayList<String>();

            cols.add("category");
            news.add(newTitle);
            
            dbHelper.update(id, cols, news);
            
        }
        
		dbHelper.close();
    	
    }

    /**
     * True when a row has both this title and this colour index. An edit that changes neither
     * value is therefore refused.
     */
    private boolean istheSameCategoryColor(int index, String title, String databaseName) {
    	String aaString = String.valueOf(index+1);
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
    	dbHelper.setTable(databaseName);
		dbHelper.createTable();
		
		String[] titleColum = {title,aaString};
		List<Object> list = dbHelper.query(new int[]{0}, titleColum, "title=? AND color=?", null);
		
		dbHelper.close();
		if (list.size() > 0) {
			return true;
		}
		else{
			return false;
		}
		
	}
    /**
     * True when any row in databaseName already uses this title.
     */
    private boolean isExistCategory(String title, String databaseName) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
    	dbHelper.setTable(databaseName);
		dbHelper.createTable();
		
		String[] titleColum = {title};
		List<Object> list = dbHelper.query(new int[]{0}, titleColum, "title=?", null);
		
		dbHelper.close();
		if (list.size() > 0) {
			return true;
		}
		else{
			return false;
		}
		
	}
    /**
     * RESULT_OK is also returned when leaving without saving, so the list screen reloads in that
     * case too.
     */
    private void backToLastActivity() {
		setResult(Activity.RESULT_OK);
		finish();    	
    }
}
