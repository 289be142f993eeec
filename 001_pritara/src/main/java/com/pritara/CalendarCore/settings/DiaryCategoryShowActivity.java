/*
 * Shows the diary categories the user created, read from the "diary_category" table without the
 * default category, in a list sized to fit all its rows. The list adapter sends edit and delete
 * requests to MyHandler as messages whose arg1 is the row position. While neither
 * CalendarSettings.getCalendar nor BuySettings.openDiaryCategory is true, adding, editing and
 * deleting open the purchase screen instead. A delete first moves the category's diary entries to
 * the default category, then removes the category row and reloads the list. Returning from the
 * purchase screen or from an OK edit also reloads it.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.ArrayList;
import java.util.List;

public class DiaryCategoryShowActivity extends Activity {
	public static final String DEBUG = "com.pritara.CalendarCore.settings.DiaryCategoryShowActivity";
	/**
	 * EDIT and DELETE are the msg.what codes MyHandler handles, and EDIT is also the request code
	 * used when the edit screen is started.
	 */
	public static final int EDIT = 0;
	public static final int DELETE = 1;
	
	ViewGroup bgView;
	ImageView listBgView;
	ImageView addButton;
	ImageView backButton;
	ImageView buyView;
	/**
	 * Request code for the purchase screen; onActivityResult uses it to tell that result apart
	 * from an EDIT (0) result.
	 */
	public final int CALL_IN_APP = 1;
	
	ListView categoryListView;
	CategoryShowListAdapter mCategoryListAdapter;
	TextView titleView;
	ViewGroup mLayout;
	/**
	 * Parallel lists rebuilt by loadCategorySetting: the same position in each describes the same
	 * table row, and both msg.arg1 and forDelteIndex index into them.
	 */
	List<String> _titleArrayList;
	List<Integer> _indexArrayList;
	List<Integer> _IDArrayList;
	List<Integer> _CategoryColorArrayList;
	Context mContext;
	View line;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_add_category:
				// An empty old title and colour 0 ask the edit screen for a new category rather
				// than a change to an existing one.
				if (!(CalendarSettings.getCalendar(mContext))&&!BuySettings.openDiaryCategory) {
					goToInApp();
				}
				else{
					goToCategoryEditActivity("",0);
				}
				break;
			// The lock view only opens the purchase screen; once the feature is unlocked it is
			// hidden, so a tap has no effect here.
			case R.id.lock_view:
				if (!(CalendarSettings.getCalendar(mContext))&&!BuySettings.openDiaryCategory) {
					goToInApp();
				}
				break;
			default:
			}
		}
		
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,     
					WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// Only a screen width of exactly 1080 selects the "_big" layout and drawables; every other
		// width uses the normal ones.
		if (SystemSettings.getW() == 1080) {
			setContentView(R.layout.event_category_show_big);
		}
		else{
			setContentView(R.layout.event_category_show);
		}
		mContext = this;
		
		buyView = (ImageView)findViewById(R.id.lock_view);
		buyView.setOnClickListener(mOnClickListener);
		backButton = (ImageView)findViewById(R.id.setting_back);
		addButton = (ImageView)findViewById(R.id.setting_add_category);
		categoryListView  = (ListView)findViewById(R.id.event_category_list_view); 
		titleView = (TextView)findViewById(R.id.setting_title);
		titleView.setText(R.string.category_diary_self_title);
		bgView = (ViewGroup)findViewById(R.id.setting_category_bg);
		if (getApplicationContext().getPackageName().equals("com.pritara.Catlendar")) {
			bgView.setBackgroundResource(R.drawable.setting_bg3);
		}

		listBgView = (ImageView)findViewById(R.id.setting_ns_bar);
		if (SystemSettings.getW() == 1080) {
			listBgView.setImageResource(R.drawable.setting_nd_bar_big);
		}
		else{
			listBgView.setImageResource(R.drawable.setting_nd_bar);
		}
		
        
        backButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);
        
        
		// A cache colour hint of 0 keeps the list transparent while scrolling, so the background
		// shows through.
		categoryListView.setCacheColorHint(0);
		Drawable dr = mContext.getResources().getDrawable(R.drawable.setting_nd_line);
    	categoryListView.setDivider(dr);
    	line = findViewById(R.id.event_category_list_line);
    	line.setBackgroundResource(R.drawable.setting_nd_line);
    	
        
        // The adapter gets the handler so its rows can post EDIT or DELETE messages;
        // loadCategorySetting calls init on the adapter, so the adapter must exist first.
        MyHandler h = new MyHandler();
        mCategoryListAdapter = new CategoryShowListAdapter(this, h);
        loadCategorySetting();
        if ((CalendarSettings.getCalendar(mContext))||BuySettings.openDiaryCategory) {
			buyView.setVisibility(View.GONE);
		}
        else
        	buyView.setVisibility(View.VISIBLE);
        mLayout = (ViewGroup)findViewById(R.id.setting_category_bg);
        
        		
	}
    public void loadCategorySetting(){
    	// Each result row is one string holding _ID, title and colour index, joined by
    	// "pritara_split".
    	int[] columns = {0, 1, 2};
		// Rows whose title equals the localized default category, and rows with a non-positive
		// _ID, are left out; the title is written straight into the SQL text.
		String where = " _ID > 0 AND title !='"+getResources().getString(R.string.category_diary_00)+"' ";
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable("diary_category");
        dbHelper.createTable();	
    	List<Object> result = dbHelper.query(columns, null, where, null);
    	dbHelper.close();
    	
    	_IDArrayList =new ArrayList<Integer>();
    	_titleArrayList= new ArrayList<String>();
    	_CategoryColorArrayList= new ArrayList<Integer>();
    	_indexArrayList= new ArrayList<Integer>();
    	int a=0;
    	// Example: the row "5pritara_splitWorkpritara_split3" gives ID 5, title "Work" and colour
    	// CategoryColors.arrays[3]. Its display position i goes to _indexArrayList.
    	for(int i=0 ;i<result.size(); i++){
    		String aString=(String)result.get(i);
    		String[] data = aString.split("pritara_split");
    		_IDArrayList.add(Integer.parseInt(data[0]));
    		_titleArrayList.add(data[1]);
    		a = Integer.parseInt(data[2]);

    		// The stored colour index must lie within CategoryColors.arrays.
    		int aColor =CategoryColors.arrays[a];
    		_CategoryColorArrayList.add(aColor);
    		_indexArrayList.add(i);

    	}
    	
		mCategoryListAdapter.init(_IDArrayList, _titleArrayList, _CategoryColorArrayList, _indexArrayList,false);

		int listHeight;
		if (SystemSettings.getW()==1080) {
			 listHeight = (int)(getResources().getDimension(R.dimen.listview_item_h_big)); 
		}
		else{
			 listHeight = (int)(getResources().getDimension(R.dimen.listview_item_h)); 
		}
		ViewGroup.LayoutParams params= categoryListView.getLayoutParams();
		// Height is row height times row count, so all rows show without scrolling: 4 rows at 60
		// px make 240 px, and a 320×480 screen adds 20 to get 260.
		params.height=listHeight*_titleArrayList.size();
		if(SystemSettings.getW()==320.0f && SystemSettings.getH()==480.0f){
			params.height+=20;
		}
		categoryListView.setLayoutParams(params);
		categoryListView.setAdapter(mCategoryListAdapter);
		
		// Item taps do nothing; edit and delete come only through the handler messages.
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            	
            }
          });
    	
    }
    /**
     * Position of the category awaiting deletion, set by MyHandler just before the dialog opens
     * and read again when OK is pressed.
     */
    int forDelteIndex =0;
    
    /**
     * Removes only the category row whose _ID equals rowID.
     */
    private void deleteEventCategory(int index, int rowID){
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable("diary_category");
        dbHelper.createTable();	
		dbHelper.delete(String.valueOf(rowID));
		dbHelper.close();
    }
    /**
     * Finds every diary entry whose category equals oldTitle and sets it to the default category
     * title, with one update per entry.
     */
    private void changeEventCategory(int oldCategoryRowID, String oldTitle){
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
		dbHelper.setTable("diary");
        dbHelper.createTable();	
        int []aiint = {0};
        String []astring = {oldTitle};
        String where = "category=?";
        List<Object> list = dbHelper.query(aiint, astring, where, null);
        
        for (int i = 0; i < list.size(); i++) {
        	// The first field of each result string is the entry's row ID.
        	String id = ((String) list.get(i)).split("pritara_split")[0];
            List<String> cols = new ArrayList<String>();
            List<String> news = new ArrayList<String>();

            cols.add("category");
            news.add(getResources().getString(R.string.category_diary_00));
            
            dbHelper.update(id, cols, news);
            
        }
        
		dbHelper.close();
    	
    }

    public void showDeleteAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String aString = _titleArrayList.get(forDelteIndex);
		builder.setTitle(getResources().getString(R.string.event_category_delete_title)+ aString);
		
		builder.setPositiveButton(R.string.ok, new
				DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int
					whichButton) {
					// Entries are moved to the default category before the category row is
					// deleted. The reload then rebuilds the lists so the positions match the table
					// again.
					String aString = _titleArrayList.get(forDelteIndex);
					changeEventCategory(forDelteIndex, aString);
					int rowID = _IDArrayList.get(forDelteIndex);
					deleteEventCategory(forDelteIndex, rowID);
						loadCategorySetting();
						return;
				}
				});
			
				builder.setNegativeButton(R.string.cancel, new
				DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int
				whichButton) {
					 return ;
				}
				});		
				builder.create();
				builder.show();
				
	}
    
    /**
     * Starts the edit screen by explicit class name; its result comes back under request code
     * EDIT.
     */
    private void goToCategoryEditActivity(String oldTitle, int oldColor){
		Intent i = new Intent();
		String packageName = "com.pritara.Catlendar";
		
		i.setClassName(packageName, "com.pritara.CalendarCore.settings.DiaryCategoryEditActivity");
		Bundle bundle = new Bundle();
   	 
		bundle.putInt("oldColor", oldColor);
		bundle.putString("oldTitle", oldTitle);
    	i.putExtras(bundle);
		startActivityForResult(i, EDIT);
		return ;
    }
    
    private void backToLastActivity() {
		setResult(Activity.RESULT_OK);
		finish();    	
    }
    
    /**
     * After finishing through backToLastActivity, the back key is still passed to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){  
    	    if(keyCode == KeyEvent.KEYCODE_BACK){  
    	    	backToLastActivity();
    	    } 
	    	    
	        return super.onKeyDown(keyCode, event);
	 }
  
    /**
     * The extras ask the purchase screen to show the "openDiaryCategory" item.
     */
    public void goToInApp(){
	 	   Intent intent = new Intent();
	 	   String packName = "com.pritara.Catlendar";
		   String className = "com.pritara.CalendarCore.inappv3.BuyActivity";
		   intent.setClassName(packName, className);
	
		   Bundle b = new Bundle();
	
		   b.putInt("show", 1);
		   b.putString("buyItem", "openDiaryCategory");
		   intent.putExtras(b);
		   
	   startActivityForResult(intent, CALL_IN_APP);
		   return ;
	 }
     @Override
 	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		 super.onActivityResult(requestCode, resultCode, data);
 		 switch (requestCode) {
         case CALL_IN_APP:
	       	 // The list reloads and the lock is checked again on both OK and CANCELED, so an
	       	 // unlock is picked up however the purchase screen closed.
	       	 if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
	        	 loadCategorySetting();
	        	 if ((CalendarSettings.getCalendar(mContext))||BuySettings.openDiaryCategory) {
	     			buyView.setVisibility(View.GONE);
	        	 }
	        	 else
	        		 buyView.setVisibility(View.VISIBLE);
	        	 
	         }
	       	 break;
	       	 
         default:
        	 // An EDIT result reloads the list only on OK.
        	 if (resultCode == Activity.RESULT_OK) {
 	        	 loadCategorySetting();
 	
 	         }   
         	break;
       
         } 
 	 }
    class MyHandler extends Handler
    {
    public void handleMessage(Message msg)
    


    {
    	// arg1 must be a valid position in the current lists. Edit passes the row's colour value,
    	// not its colour index, to the edit screen.
    	int melocation = msg.arg1;
		String aString = _titleArrayList.get(melocation);
		int oldcategoryColor = _CategoryColorArrayList.get(melocation);
	      switch(msg.what)


         { 
         case EDIT:
        	 if (!(CalendarSettings.getCalendar(mContext)) && !BuySettings.openDiaryCategory) {
     			goToInApp();
     		 }
        	 else{
        		 goToCategoryEditActivity(aString,oldcategoryColor);
        	 }
        	 
             break;


         case DELETE:
        	 if (!(CalendarSettings.getCalendar(mContext)) && !BuySettings.openDiaryCategory) {
     			goToInApp();
     		 }
        	 else{
	        	// The position is stored because the dialog's OK handler reads it later.
	        	forDelteIndex = melocation;
	        	showDeleteAlertDialog();
        	 }
             break;
 	     default:
         break;
         }
  
         super.handleMessage(msg);


    }
}
}
