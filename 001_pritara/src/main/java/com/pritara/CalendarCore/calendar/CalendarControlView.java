/*
 * Draws a scrollable-free month grid of 7 columns by 6 lines (42 cells) as an Android View and
 * turns finger drags into a selected range of cells. setDays fills per-cell day text and a
 * per-cell state (1 this month, 0 neighbouring month, -1 hidden), and the list setters attach
 * per-cell layers: event titles and colors, lunar text, festival text and diary flags, all indexed
 * 0..41 like the grid. onDraw paints the selection highlight first, then day numbers, then the
 * diary, event and festival layers unless isRunning or isClick is set. onTouchEvent maps touches
 * to 1-based cell numbers, keeps the start and latest cell, and on lift posts SELECT_DAYS to the
 * handler from setHandler, after which the getters turn those numbers into day values.
 */
package com.pritara.CalendarCore.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.util.ArrayList;

// 月历视图：7列6行的日期格子，绘制日期、事件、日记和节日，并支持触摸拖选日期范围
public class CalendarControlView extends View {

	/**
	 * Log tag used only by the constructor's size logging.
	 */
	public final String DEBUG = "com.pritara.Catlendar.calendar.CalendarControlView";

	public final int CHINESE_DAYS = 1;//阴历日期
	public final int TAIWAN_DAYS = 2;//台湾历日期
	private Handler mHandler;

	/**
	 * row is the horizontal cell index taken from the touch x and col the vertical index taken
	 * from the touch y; w and h are the cell width and height in pixels.
	 */
	int row = 0, col = 0, w = 0, h = 0;

	/**
	 * start_* hold the cell where the finger went down and move_* the cell it is over now, in the
	 * same row-from-x, col-from-y convention; onDraw spans the highlight between them.
	 */
	int move_row, start_row, move_col, start_col;
	Paint mPaint = new Paint();
	final int totalDays = 42;
	int JuneColor = Color.argb(0x99, 0x33, 0xcc, 0x64);
	int OctoberColor = Color.argb(0x99, 0xff, 0x99, 0x99);
	int DecemberColor = Color.argb(0x99, 0xff, 0x99, 0x33);
	int selectColor = Color.argb(0x99, 0xcc, 0xcc, 0xcc);
	int eventColor = Color.argb(0x99, 0xde, 0xee, 0x2a);
	int event2Color = Color.argb(0x99, 0x39, 0x5b, 0xc8);
	int chineseColor = Color.argb(0xC8, 0x10, 0x57, 0x10);
	int festivalColor = Color.BLUE;
	int eventcountColor = Color.WHITE;
	int eventcountBgColor = Color.argb(200, 139, 28, 98);
	int notThisMonthColor = Color.GRAY;
	private int today;
	int thisMonth = 1;
	/**
	 * Per-cell lists indexed like darwDate; each is null until its setter runs, and the draw code
	 * checks most of them for null before using them.
	 */
	ArrayList<Integer> eventCounts = null;
	ArrayList<String> chineseDate = null;
	ArrayList<Boolean> hasDiary = null;

	ArrayList<String> festivalDate = null;

	ArrayList<String> Event_title_1 = null;
	ArrayList<String> Event_title_2 = null;
	ArrayList<String> Event_title_3 = null;
	ArrayList<Integer> Event_color_1 = null;
	ArrayList<Integer> Event_color_2 = null;
	ArrayList<Integer> Event_color_3 = null;

	boolean todayMonth=true;
	/**
	 * In-cell pixel offsets, overwritten by setOffset; *_new_* values are used for event boxes in
	 * cells that also show a festival, r* values are a box's left and top insets and its right and
	 * bottom adjustments.
	 */
	int title_1_x = 4;
	int title_1_y = 38;
	int title_1_new_x=4;
	int title_1_new_y=38;
	
	int title_1_new_rx=4;
	int title_1_new_ry=22;
	int title_1_new_rw=-1;
	int title_1_new_rh=22;


	
	int title_2_new_x=4;
	int title_2_new_y=38;
	
	int title_2_new_rx=4;
	int title_2_new_ry=22;
	int title_2_new_rw=-1;
	int title_2_new_rh=22;
	
	int title_1_rx=4;
	int title_1_ry=22;
	int title_1_rw=-1;
	int title_1_rh=22;
	
	int title_2_x=4;
	int title_2_y=62;
	
	
	int title_2_rx=4;
	int title_2_ry=45;
	int title_2_rw=-1;
	int title_2_rh=45;
	
	int title_3_x=4;
	int title_3_y=62;
	
	int title_3_rx=4;
	int title_3_ry=45;
	int title_3_rw=-1;
	int title_3_rh=45;
	
	int date_x = 5;
	int date_y = 18;
	int diary_x = 55;
	int diary_y = 50;
	
	int showday_x= 65;
	int showday_y =17;
	
	
	int showday_eventcount_x =65;
	int showday_eventcount_y =17;
	
	int showday_new_x =65;
	int showday_new_y =17;

	int textSize_small = 10;
	int textSize_normal = 16;
	int textSize_large = 20;
	int day_textSize = 16;
	int title_1_textSize = 16;
	int title_2_textSize = 16;
	int date_textSize = 16;
	int diary_textSize = 16;
	int showday_textSize = 16;
	int eventcount_textSize = 16;

	int eventcount_bg_size =15;
	int[] notDrawDate = new int[totalDays];//每天的绘制状态 1为本月，0为上月或下月，-1为不绘制
	/**
	 * Largest summed glyph width an event title may reach before drawEvent cuts it; derived from w
	 * in setHandler.
	 */
	int checkW=0;
	private Bitmap hasdiaryImage;
	private Bitmap eventCountImage;
	Rectangle touchRect;
	/**
	 * Becomes true on ACTION_MOVE; while true onDraw highlights the whole range from start to move
	 * cell instead of a single cell.
	 */
	boolean touchDown = false;//这个是我们判断鼠标动没动的变量，一开始当然是没有动作
	/**
	 * Set from outside; while either is true onDraw draws only the highlight and day numbers.
	 */
	public boolean isClick ;
	public boolean isRunning;

	/**
	 * Day-number text for each cell, filled by setDays; drawDays stops at the first null entry, so
	 * nothing is numbered before the first setDays call.
	 */
	String[] darwDate = new String[totalDays];
	/**
	 * 1-based cell numbers (index + 1) of the touch-down cell and the latest cell under the
	 * finger.
	 */
	private int touchDownNum = 0;
	private int touchUpNum = 0;
	/**
	 * 0-based index of the last previous-month cell (-1 when there is none) and of the first cell
	 * after this month.
	 */
	private int lastMonthIndex = 0;
	private int nextMonthIndex = 0;

	/**
	 * Highest 1-based cell number that accepts touches; setDays lowers it so hidden trailing cells
	 * ignore touches.
	 */
	private int endTouchNum = 42;

	/**
	 * Sizes the grid from dimension resources until setLayout supplies the measured size, loads
	 * text sizes and offsets, and decodes the bitmaps once so onDraw can reuse them.
	 */
	public CalendarControlView(Context context, AttributeSet attrs) {

		super(context, attrs);

		int width = (int) context.getResources().getDimension(
				R.dimen.controlview_width);
		int height = (int) context.getResources().getDimension(
				R.dimen.controlview_height);
		touchRect = new Rectangle(0, 0, width, height);
		// Example: a 700 px wide rect gives 700/7+1 = 101 px cells; the +1 makes seven cells cover
		// at least the full width despite integer division.
		w = touchRect.width / 7+1;//我的格子宽
		h = touchRect.height / 6;//我的格子高

		setTextSize(context);
		setOffset(context);

		hasdiaryImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.diary);
		eventCountImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.event_count);

		Log.d(DEBUG, "dimen_w =" + width);
		Log.d(DEBUG, "dimen_h =" + height);
		Log.d(DEBUG, "w =" + w);
		Log.d(DEBUG, "w =" + h);
		
		Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		mPaint.setTypeface(typeface); 

	}

	/**
	 * Replaces the resource-based size with a measured one and recomputes cell sizes the same way;
	 * checkW is not recomputed here, so setHandler has to run after this for title cutting to
	 * match the new w.
	 */
	public void setLayout(float mW, float mH){
		// On a 720 px wide screen the width is trimmed by 3 px before it is divided into cells.
		if(SystemSettings.getW()==720){
			mW-= 3;
		}
		touchRect = new Rectangle(0, 0, (int)mW,(int)mH);
		w = touchRect.width / 7+1;//我的格子宽
		h = touchRect.height / 6;//我的格子高
		
	}

	/**
	 * The handler receives SELECT_DAYS on every touch lift, so this must be called before the
	 * first ACTION_UP reaches the view. checkW comes from the current w: w = 101 gives 96, or 76
	 * on a 600 px wide screen.
	 */
	public void setHandler(Handler mainHandler) {
		mHandler = mainHandler;
		checkW = w-5;
		if(SystemSettings.getW()==600){
			checkW -=20;
		}
	}

	/**
	 * Both branches load the same five sizes; only the second also loads eventcount_textSize, so
	 * on 1080 px wide screens that keeps its default of 16.
	 */
	public void setTextSize(Context context) {

		if (SystemSettings.getW()==1080) {

			day_textSize = (int) context.getResources().getDimension(
					R.dimen.day_textSize);
			title_1_textSize = (int) context.getResources().getDimension(
					R.dimen.title_1_textSize);
			title_2_textSize = (int) context.getResources().getDimension(
					R.dimen.title_2_textSize);
			date_textSize = (int) context.getResources().getDimension(
					R.dimen.date_textSize);
			diary_textSize = (int) context.getResources().getDimension(
					R.dimen.diary_textSize);
			showday_textSize = (int) context.getResources().getDimension(
					R.dimen.showday_textSize);
		} else {

			day_textSize = (int) context.getResources().getDimension(
					R.dimen.day_textSize);
			title_1_textSize = (int) context.getResources().getDimension(
					R.dimen.title_1_textSize);
			title_2_textSize = (int) context.getResources().getDimension(
					R.dimen.title_2_textSize);
			date_textSize = (int) context.getResources().getDimension(
					R.dimen.date_textSize);
			diary_textSize = (int) context.getResources().getDimension(
					R.dimen.diary_textSize);
			showday_textSize = (int) context.getResources().getDimension(
					R.dimen.showday_textSize);
			eventcount_textSize = (int) context.getResources().getDimension(
					R.dimen.eventcount_textSize);
		}
	}

	/**
	 * Each offset is a dimension in pixels times a zoom factor, X zoom for x and width values and
	 * Y zoom for y and height values; a 4 px dimension at zoom 1.5 becomes 6.
	 */
	public void setOffset(Context context) {

		float zoomXSize =SystemSettings.getZoomXSize();
		float zoomYSize =SystemSettings.getZoomYSize();

		// On a 320x480 screen both factors are forced to 1, so the dimensions are used unscaled.
		if(SystemSettings.getW()==320 && SystemSettings.getH()==480){
			zoomXSize = 1;
			zoomYSize = 1;
		}

		title_1_x = (int) (context.getResources().getDimension(
				R.dimen.title_1_x)*zoomXSize);

		title_1_y = (int) (context.getResources().getDimension(
				R.dimen.title_1_y)*zoomYSize);
		
		title_1_new_x = (int) (context.getResources().getDimension(
				R.dimen.title_1_new_x)*zoomXSize);

		title_1_new_y = (int) (context.getResources().getDimension(
				R.dimen.title_1_new_y)*zoomYSize);
		
		
		title_1_rx = (int) (context.getResources().getDimension(
				R.dimen.title_1_rx)*zoomXSize);

		title_1_ry = (int) (context.getResources().getDimension(
				R.dimen.title_1_ry)*zoomYSize);
		
		title_1_new_rx = (int) (context.getResources().getDimension(
				R.dimen.title_1_new_rx)*zoomXSize);

		title_1_new_ry = (int) (context.getResources().getDimension(
				R.dimen.title_1_new_ry)*zoomYSize);
		
		title_1_new_rw = (int) (context.getResources().getDimension(
				R.dimen.title_1_new_rw)*zoomXSize);

		title_1_new_rh = (int) (context.getResources().getDimension(
				R.dimen.title_1_new_rh)*zoomYSize);
		
		title_1_rw = (int) (context.getResources().getDimension(
				R.dimen.title_1_rw)*zoomXSize);

		title_1_rh = (int) (context.getResources().getDimension(
				R.dimen.title_1_rh)*zoomYSize);

		title_2_x = (int) (context.getResources().getDimension(
				R.dimen.title_2_x)*zoomXSize);

		title_2_y = (int) (context.getResources().getDimension(
				R.dimen.title_2_y)*zoomYSize);
		
		title_2_new_x = (int) (context.getResources().getDimension(
				R.dimen.title_2_new_x)*zoomXSize);

		title_2_new_y = (int) (context.getResources().getDimension(
				R.dimen.title_2_new_y)*zoomYSize);
		
		title_2_rx = (int) (context.getResources().getDimension(
				R.dimen.title_2_rx)*zoomXSize);

		title_2_ry = (int) (context.getResources().getDimension(
				R.dimen.title_2_ry)*zoomYSize);
		
		title_2_new_rx = (int) (context.getResources().getDimension(
				R.dimen.title_2_new_rx)*zoomXSize);

		title_2_new_ry = (int) (context.getResources().getDimension(
				R.dimen.title_2_new_ry)*zoomYSize);
		
		title_2_rw = (int) (context.getResources().getDimension(
				R.dimen.title_2_rw)*zoomXSize);

		title_2_rh = (int) (context.getResources().getDimension(
				R.dimen.title_2_rh)*zoomYSize);
		
		title_2_new_rw = (int) (context.getResources().getDimension(
				R.dimen.title_2_new_rw)*zoomXSize);

		title_2_new_rh = (int) (context.getResources().getDimension(
				R.dimen.title_2_new_rh)*zoomYSize);

		title_3_x = (int) (context.getResources().getDimension(
				R.dimen.title_3_x)*zoomXSize);

		title_3_y = (int) (context.getResources().getDimension(
				R.dimen.title_3_y)*zoomYSize);
		
		title_3_rx = (int) (context.getResources().getDimension(
				R.dimen.title_3_rx)*zoomXSize);

		title_3_ry = (int) (context.getResources().getDimension(
				R.dimen.title_3_ry)*zoomYSize);
		
		title_3_rw = (int) (context.getResources().getDimension(
				R.dimen.title_3_rw)*zoomXSize);

		title_3_rh = (int) (context.getResources().getDimension(
				R.dimen.title_3_rh)*zoomYSize);
		
		date_x = (int) (context.getResources().getDimension(
				R.dimen.date_x)*zoomXSize);

		date_y = (int) (context.getResources().getDimension(
				R.dimen.date_y)*zoomYSize);

		diary_x = (int) (context.getResources().getDimension(
				R.dimen.diary_x)*zoomXSize);

		diary_y = (int) (context.getResources().getDimension(
				R.dimen.diary_y)*zoomYSize);

		showday_x = (int) (context.getResources().getDimension(
				R.dimen.showday_x)*zoomXSize);

		showday_y = (int) (context.getResources().getDimension(
				R.dimen.showday_y)*zoomYSize);



		showday_eventcount_x = (int) (context.getResources().getDimension(
				R.dimen.showday_eventcount_x)*zoomXSize);

		showday_eventcount_y = (int) (context.getResources().getDimension(
				R.dimen.showday_eventcount_y)*zoomYSize);
		
		showday_new_x = (int) (context.getResources().getDimension(
				R.dimen.showday_new_x)*zoomXSize);

		showday_new_y = (int) (context.getResources().getDimension(
				R.dimen.showday_new_y)*zoomYSize);

		eventcount_bg_size = (int) (context.getResources().getDimension(
				R.dimen.showday_eventcount_bg)*zoomXSize);
	}
	/**
	 * Sets the field drawDays checks before filling today's cell; setDays' parameter of the same
	 * name only decides whether today's index is recorded.
	 */
	public void setToayMonth(boolean inMonth){
		this.todayMonth=inMonth;
	}
	/**
	 * Index i of each list belongs to cell i. Each previously held list is cleared before it is
	 * dropped, so passing the same list object again stores it already emptied.
	 */
	public void setEventTitle(ArrayList<String> Event_title_1, ArrayList<String> Event_title_2, ArrayList<String> Event_title_3,
			ArrayList<Integer> Event_color_1, ArrayList<Integer> Event_color_2, ArrayList<Integer> Event_color_3){
		if (this.Event_title_1 != null) {
			this.Event_title_1.clear();
			this.Event_title_1 = null;
		}
		this.Event_title_1 = Event_title_1;
		if (this.Event_color_1 != null) {
			this.Event_color_1.clear();
			this.Event_color_1 = null;
		}
		this.Event_color_1 = Event_color_1;
		
		if (this.Event_title_2 != null) {
			this.Event_title_2.clear();
			this.Event_title_2 = null;
		}
		this.Event_title_2 = Event_title_2;
		if (this.Event_color_2 != null) {
			this.Event_color_2.clear();
			this.Event_color_2 = null;
		}
		this.Event_color_2 = Event_color_2;
		
		if (this.Event_title_3 != null) {
			this.Event_title_3.clear();
			this.Event_title_3 = null;
		}
		this.Event_title_3 = Event_title_3;
		if (this.Event_color_3 != null) {
			this.Event_color_3.clear();
			this.Event_color_3 = null;
		}
		this.Event_color_3 = Event_color_3;
	}
	
	/**
	 * Same clear-then-replace rule as setEventTitle; entries are split on "@" by drawShowMode, and
	 * a second part equal to "y" turns that cell's text red.
	 */
	public void setfestivalDate(ArrayList<String> festivalDate){
		if (this.festivalDate != null) {
			this.festivalDate.clear();
			this.festivalDate = null;
		}
		this.festivalDate = festivalDate;
	}
	public void setEventCounts(ArrayList<Integer> eventCounts) {
		if (this.eventCounts != null) {
			this.eventCounts.clear();
			this.eventCounts = null;
		}
		this.eventCounts = eventCounts;
	}

	/**
	 * Read only when CalendarSettings.isLunar is on; drawn right-aligned in this-month cells.
	 */
	public void setChineseDate(ArrayList<String> chineseDate) {
		if (this.chineseDate != null) {
			this.chineseDate.clear();
			this.chineseDate = null;
		}
		this.chineseDate = chineseDate;
	}

	public void sethasDiary(ArrayList<Boolean> hasDiary) {
		if (this.hasDiary != null) {
			this.hasDiary.clear();
			this.hasDiary = null;
		}
		this.hasDiary = hasDiary;
	}

	/**
	 * Always returns true, so touches outside the grid are consumed as well.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int eventType = event.getAction();
		float x = event.getX();
		float y = event.getY();
		if (touchRect.contains(x, y)) {
			// Example: with w = 101 and h = 100, a touch at (250, 130) gives row 2 and col 1.
			row = (int) ((x - touchRect.x) / w);//Xのところ
			col = (int) ((y - touchRect.y) / h);//Yのところ
			// Keeps the horizontal index inside the seven columns.
			if(row>6) row = 6;
			// 1-based cell number; the example touch gives 2 + 1 + 1 * 7 = 10.
			int index = row+1 + col * 7;
			// Touches past the last touchable cell are swallowed without changing the selection.
			if(index>endTouchNum){
				return true;

			}


			switch (eventType) {
			// A new press resets both ends of the range to the pressed cell.
			case MotionEvent.ACTION_DOWN:
				start_row = row;
				start_col = col;
				move_row = row;
				move_col = col;

				touchDownNum = index;
				touchUpNum = index;


				invalidate();
				break;
			// Only the end of the range follows the finger; the start stays at the press cell.
			case MotionEvent.ACTION_MOVE:
			touchUpNum = index;
			move_row = row;
			move_col = col;
			touchDown = true;
			
			invalidate();
				break;
				//---when user lifts his finger---
			case MotionEvent.ACTION_UP:
				// A tap without a move puts the start back on the lifted cell so a single cell is
				// selected.
				if(!touchDown){
					touchDown = false;
					start_row = row;
					start_col = col;

				}
					// The handler is expected to read the range through the getters below;
					// mHandler must already be set.
					Message message = new Message();  //メイン传递一个消息到处理函数
					message.what = CalendarMainActivity.SELECT_DAYS;
					mHandler.sendMessage(message);  
					invalidate();
					break;
				}
				return true;
		}
			return true;


	}

	/**
	 * Day number in the latest touched cell; touchUpNum is 1-based, hence the -1. For a
	 * neighbouring-month cell this is that month's day number.
	 */
	public int getDay() {
		return Integer.valueOf(darwDate[touchUpNum-1]);
	}
	/**
	 * selectN is a 1-based cell number; zero or negative input returns day 1 without reading the
	 * array.
	 */
	public int getDayNum(int selectN) {
		if(selectN<=0){
			return 1;
		}else{
			return Integer.valueOf(darwDate[selectN-1]);
		}
	}

	/**
	 * Equals the number of leading previous-month cells, 0 when the month starts in the first
	 * cell.
	 */
	public int getlastMonthIndex() {
		return lastMonthIndex + 1;
	}
	
	/**
	 * 1-based cell number of the first cell after this month.
	 */
	public int getnextMonthIndex() {
		return nextMonthIndex + 1;
	}

	public int getStartDayIndex() {
		return touchDownNum;
	}

	public int getEndDayIndex() {
		return touchUpNum;
	}

	/**
	 * mStartD is the 1-based column of the first day in a Sunday-first week, NumD the days in this
	 * month and lastMonthDays the length of the previous one. Cells are filled in three runs
	 * (previous month, this month, next month) that together reach exactly index 41.
	 */
	public void setDays(boolean todayMonth, int MonthI, int Dateday, int mStartD, int NumD, int lastMonthDays) {
		lastMonthIndex = -1;
		nextMonthIndex = -1;
		thisMonth = MonthI;
	int NumOfFirstDay=mStartD;
	int mDaysInMonth=NumD;
		
		// Converts to a Monday-first column: 1 wraps to 7, any other value moves one column left.
		if(CalendarSettings.isStartBySunday==false){
			if(NumOfFirstDay  ==1){
				NumOfFirstDay = 7;
			}else{
				NumOfFirstDay -=1;
			}
		}
		int i = 0;
		// Fills NumOfFirstDay-1 leading cells. Example: NumOfFirstDay 4 and lastMonthDays 30 give
		// 28, 29, 30 in cells 0..2, and lastMonthIndex 2.
		for (int j = 1; j < NumOfFirstDay; j++) {
			darwDate[i] = String.valueOf(lastMonthDays-NumOfFirstDay  + j + 1);
			notDrawDate[i] = 0;
			lastMonthIndex = i;
			i++;

		}
		
		int NumberOfDay = 42;
		for (int j = 1; j <= mDaysInMonth; j++) {
		
			// today is recorded only when the caller says this month contains today; otherwise it
			// keeps its previous value.
			if ((Dateday == j)&&(todayMonth==true)) {
				today = i;
			}
			
			darwDate[i] = String.valueOf(j);
			notDrawDate[i] = 1;

			i++;
			endTouchNum =i;

		}
		
		// 42 minus this month's days minus the leading cells; with 31 days and 3 leading cells
		// this is 8, filling cells 34..41.
		int daysOfnextMonth = NumberOfDay - mDaysInMonth - NumOfFirstDay + 1;
		nextMonthIndex = i;
		Log.d("xxxxxxxxxxxx","daysofnextMonth="+daysOfnextMonth);
		for (int j = 1; j <= daysOfnextMonth; j++) {
		
			// From index 35 on, trailing cells stay visible and touchable only if this month
			// already reaches past cell 35; otherwise the sixth line is hidden (-1). In the
			// example cell 34 is drawn grey, cells 35..41 are hidden, and endTouchNum ends at 35.
			if(i>34){
				if(nextMonthIndex>35){
					darwDate[i] = String.valueOf(j);
					notDrawDate[i] = 0;
					endTouchNum = i+1;
				}else{
					darwDate[i] = String.valueOf(j);
					notDrawDate[i] = -1;
				}
			}else{
				darwDate[i] = String.valueOf(j);
				notDrawDate[i] = 0;
				endTouchNum = i+1;
			}
			i++;
		}
		
	}

	/**
	 * Draws lunar text and festival text for this-month cells; it runs last in onDraw, so its red
	 * day numbers cover the ones drawDays drew.
	 */
	public void drawShowMode(Canvas canvas) {
		if(CalendarSettings.isLunar && chineseDate != null){
			mPaint.setTextSize(showday_textSize);
			mPaint.setColor(chineseColor);
			mPaint.setTextAlign(Align.RIGHT);
			for(int i=0;i<chineseDate.size();i++){
				
				// Cells of other months (0) and hidden cells (-1) get no lunar text.
				if(notDrawDate[i] == 0||notDrawDate[i] == -1) continue;
				
				canvas.drawText(chineseDate.get(i), touchRect.x+w * (i%7)+showday_x, touchRect.y+h*(i/7)+showday_y , mPaint);
		}
		}
		if(CalendarSettings.isHoliday && festivalDate != null){
			
			for(int i=0;i<festivalDate.size();i++){

				mPaint.setColor(festivalColor);
				mPaint.setTextAlign(Align.CENTER);
				// Longer names shrink: more than 4 chars draws 2 px smaller, more than 6 chars 4
				// px smaller.
				if(festivalDate.get(i).length()>4){
					mPaint.setTextSize(showday_textSize-2);
					if(festivalDate.get(i).length()>6){
						mPaint.setTextSize(showday_textSize-4);
					}
				}else{
					mPaint.setTextSize(showday_textSize);
				}

				

				if(notDrawDate[i] == 0||notDrawDate[i] == -1) continue;
				
				// Text before "@" is the label; a second part equal to "y" draws the label and the
				// cell's day number in red.
				String[] values = festivalDate.get(i).split("@");
				if(values.length>1){
					if(values[1].equals("y")){
						
						mPaint.setColor(Color.RED);
						canvas.drawText(values[0], touchRect.x+w * (i%7)+showday_new_x, touchRect.y+h*(i/7)+showday_new_y , mPaint);
						mPaint.setAlpha(255);
						mPaint.setTextAlign(Align.LEFT);
						mPaint.setAntiAlias(true);
						mPaint.setTextSize(day_textSize);
						canvas.drawText(darwDate[i], touchRect.x+w * (i%7)+date_x, touchRect.y+h*(i/7)+date_y , mPaint);
					}else{
						canvas.drawText(values[0], touchRect.x+w * (i%7)+showday_new_x, touchRect.y+h*(i/7)+showday_new_y ,mPaint);
					}
					
				}else{
					canvas.drawText(values[0], touchRect.x+w * (i%7)+showday_new_x, touchRect.y+h*(i/7)+showday_new_y , mPaint);
				}
			}
		}
	}


	public void drawEvent(Canvas canvas) {
		// All three title lists must be present; festivalDate and the three color lists are then
		// read without null checks, so they must hold an entry for every title index.
		boolean checkEvent = ((Event_title_1 != null)&(Event_title_2 != null)&(Event_title_3 != null));
		if(checkEvent){
			for(int i=0;i<Event_title_1.size();i++){
				// Neighbouring-month cells get no events; hidden cells (-1) go through the layout
				// but skip every draw call.
				if(notDrawDate[i] == 0) continue;
				mPaint.setAntiAlias(true); // 启用抗锯齿
				mPaint.setTextSize(title_1_textSize);
				mPaint.setAlpha(0);
				mPaint.setTextAlign(Align.CENTER);
				// An empty first title skips the cell, including its second and third titles.
				if(Event_title_1.get(i).equals("")) continue;//没有title不绘制
				

				// 创建圆角矩形
				RectF rect;
				// Cells showing a festival use the *_new_* box positions so the box clears the
				// festival text.
				if(festivalDate.get(i).equals("")||(!CalendarSettings.isHoliday)){
					
					rect = new RectF(touchRect.x+w * (i%7)+title_1_rx, touchRect.y+h*(i/7)+title_1_ry,
							touchRect.x+w * (i%7) +w+title_1_rw, touchRect.y+h *(i/7) +h/4+title_1_rh);

				}else{
					
					rect = new RectF(touchRect.x+w * (i%7)+title_1_new_rx, touchRect.y+h*(i/7)+title_1_new_ry,
							touchRect.x+w * (i%7) +w+title_1_new_rw, touchRect.y+h *(i/7) +h/4+title_1_new_rh);
					
				}
				
				// 绘制圆角矩形
				mPaint.setColor(Event_color_1.get(i));
				if(i >notDrawDate.length-1) return;
				if(notDrawDate[i] != -1)canvas.drawRoundRect(rect, 10, 10, mPaint);

				// 绘制白色文字
				mPaint.setColor(Color.WHITE);

				Rect bounds = new Rect();
				String strtestar=Event_title_1.get(i);
				int pos = 0;
				int totalTW = 0;


				// Adds each char's glyph width until it passes checkW, then keeps the chars before
				// the previous one. Example: 10 px chars and checkW 90 reach 100 at pos 9, so the
				// first 8 chars are drawn.
				while (pos < Event_title_1.get(i).length()) {
					mPaint.getTextBounds(Event_title_1.get(i), pos, pos+1, bounds);

					totalTW += bounds.width();
					if(totalTW > checkW){
						strtestar = Event_title_1.get(i).substring(0, pos-1);
						break;
					}
					pos++;
				}


				if(notDrawDate[i] != -1)
					if(!festivalDate.get(i).equals("")&&CalendarSettings.isHoliday){
						canvas.drawText(strtestar, touchRect.x+w * (i%7)+title_1_new_x, touchRect.y+h*(i/7)+title_1_new_y, mPaint);
					}else{
						canvas.drawText(strtestar, touchRect.x+w * (i%7)+title_1_x, touchRect.y+h*(i/7)+title_1_y, mPaint);
					}

				// The second box is drawn only when its title is non-empty; the third title does
				// not depend on it.
				if(!Event_title_2.get(i).equals("")){//没有title不绘制

				RectF rect2;
				if(festivalDate.get(i).equals("")||(!CalendarSettings.isHoliday)){
					
					rect2 = new RectF(touchRect.x+w * (i%7)+title_2_rx, touchRect.y+h*(i/7)+title_2_ry,
							touchRect.x+w * (i%7) +w+title_2_rw, touchRect.y+h *(i/7) +h/4+title_2_rh);

				}else{
					
					rect2 = new RectF(touchRect.x+w * (i%7)+title_2_new_rx, touchRect.y+h*(i/7)+title_2_new_ry,
							touchRect.x+w * (i%7) +w+title_2_new_rw, touchRect.y+h *(i/7) +h/4+title_2_new_rh);
					
				}
				// 绘制圆角矩形
				mPaint.setColor(Event_color_2.get(i));
				if(i >notDrawDate.length-1) return;
				if(notDrawDate[i] != -1)canvas.drawRoundRect(rect2, 10, 10, mPaint);

				// 绘制白色文字
				mPaint.setColor(Color.WHITE);

				Rect bounds2 = new Rect();
				String strtestar2=Event_title_2.get(i);
				int pos2 = 0;
				int totalTW2 = 0;

				while (pos2 < Event_title_2.get(i).length()) {
					mPaint.getTextBounds(Event_title_2.get(i), pos2, pos2+1, bounds2);

					totalTW2 += bounds2.width();

					if(totalTW2 > checkW){
						strtestar2 = Event_title_2.get(i).substring(0, pos2-1);
						break;
					}
					pos2++;
				}



				if(notDrawDate[i] != -1)
					if(!festivalDate.get(i).equals("")&&CalendarSettings.isHoliday){
						canvas.drawText(strtestar2, touchRect.x+w * (i%7)+title_2_new_x, touchRect.y+h*(i/7)+title_2_new_y, mPaint);
					}else{
						canvas.drawText(strtestar2, touchRect.x+w * (i%7)+title_2_x, touchRect.y+h*(i/7)+title_2_y, mPaint);
					}
				}

				// The third line is drawn only when no festival occupies the cell, since festival
				// text takes that space.
				if(!Event_title_3.get(i).equals("")&&(festivalDate.get(i).equals("")||CalendarSettings.isHoliday==false)){
					// 创建圆角矩形
					RectF rect3 = new RectF(touchRect.x+w * (i%7)+title_3_rx, touchRect.y+h*(i/7)+title_3_ry,
							touchRect.x+w * (i%7) +w+title_3_rw, touchRect.y+h *(i/7) +h/4+title_3_rh);
					// 绘制圆角矩形
					mPaint.setColor(Event_color_3.get(i));
					if(i >notDrawDate.length-1) return;
					if(notDrawDate[i] != -1)canvas.drawRoundRect(rect3, 10, 10, mPaint);

					// 绘制白色文字
					mPaint.setColor(Color.WHITE);

					Rect bounds3 = new Rect();
					String strtestar3=Event_title_3.get(i);
					int pos3 = 0;
					int totalTW3 = 0;

					while (pos3 < Event_title_3.get(i).length()) {
						mPaint.getTextBounds(Event_title_3.get(i), pos3, pos3+1, bounds3);

						totalTW3 += bounds3.width();

						if(totalTW3 > checkW){
							strtestar3 = Event_title_3.get(i).substring(0, pos3-1);
							break;
						}
						pos3++;
					}



					if(notDrawDate[i] != -1)
						if(festivalDate.get(i).equals("")||CalendarSettings.isHoliday==false){
							canvas.drawText(strtestar3, touchRect.x+w * (i%7)+title_3_x, touchRect.y+h*(i/7)+title_3_y, mPaint);
						}
				}

			}
		}

	}


	/**
	 * Puts the diary bitmap at a fixed offset in every non-hidden cell whose flag is true,
	 * neighbouring months included.
	 */
	public void drawDiary(Canvas canvas) {
		if (hasDiary != null)
			for (int i = 0; i < hasDiary.size(); i++) {

				if (hasDiary.get(i)&&(notDrawDate[i] != -1)) {
					canvas.drawBitmap(hasdiaryImage, touchRect.x + w * (i % 7)
							+ diary_x, touchRect.y + h * (i / 7) + diary_y, mPaint);
				}
			}
	}


	public void drawDays(Canvas canvas) {

		// Today's fill color depends on the month: 10 and 12 have their own colors, every other
		// month uses JuneColor.
		if(thisMonth==6){
			mPaint.setColor(JuneColor);

		}else if(thisMonth==10){
			mPaint.setColor(OctoberColor);
		}else if(thisMonth==12){
			mPaint.setColor(DecemberColor);
		}else{
			mPaint.setColor(JuneColor);
		}


		if(todayMonth){
		Rect rect = new Rect();
		rect.left = touchRect.x + (today % 7) * w;
		rect.top = touchRect.y + (today / 7) * h;
		rect.right = touchRect.x + ((today % 7)+1) * w;
		rect.bottom = touchRect.y + (today / 7+1) * h;
		canvas.drawRect(rect, mPaint);
		}
		// Restores full opacity so day numbers are not drawn with the highlight color's partial
		// alpha.
		mPaint.setAlpha(255);
		for (int i = 0; i < totalDays; ++i) {
			mPaint.setColor(Color.BLACK);
			if (darwDate[i] == null)
				break;
			
			// Weekend columns are red: 0 and 6 in a Sunday-first week, 5 and 6 in a Monday-first
			// week.
			if(CalendarSettings.isStartBySunday){
				if((i%7 == 0)||(i%7 == 6)) mPaint.setColor(Color.RED);
				
			}else{
				if((i%7 == 5)||(i%7 == 6)) mPaint.setColor(Color.RED);
				
			}
			
			// Grey for neighbouring-month days overrides the weekend red.
			if(notDrawDate[i] == 0){
			mPaint.setColor(notThisMonthColor);
		}
		
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setAntiAlias(true); // 启用抗锯齿
			mPaint.setTextSize(day_textSize);
			if(notDrawDate[i] != -1) canvas.drawText(darwDate[i], touchRect.x+w * (i%7)+date_x, touchRect.y+h*(i/7)+date_y, mPaint);
		}
	}

	public void drawEventCounts(Canvas canvas) {
	}

	/**
	 * The order matters: the highlight is painted first so that the numbers, boxes and festival
	 * text end up on top of it.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(selectColor);
		if(touchDown){
			//among the same row
			if(this.move_col == this.start_col){//among the same row
				if(move_row>=start_row){
					Rect rect = new Rect();
					rect.left = touchRect.x+start_row * w;
					rect.top = touchRect.y+start_col * h;
					rect.right = touchRect.x+(move_row+1) * w;
					rect.bottom = touchRect.y+(start_col+1) * h;
					canvas.drawRect(rect, mPaint);
				}else{
					Rect rect = new Rect();
					rect.left = touchRect.x+move_row * w;
					rect.top = touchRect.y+start_col * h;
					rect.right = touchRect.x+(start_row+1) * w;
					rect.bottom = touchRect.y+(start_col+1) * h;
					canvas.drawRect(rect, mPaint);
				}
			}else if(move_col > start_col){
					int num = move_col - start_col;

				Rect rect = new Rect();
				rect.left =  touchRect.x +start_row * w;
				rect.top = touchRect.y +start_col * h;
				rect.right = touchRect.x +start_row * w+ (7 - start_row) * w;
				rect.bottom = touchRect.y +(start_col + 1) * h;
				canvas.drawRect(rect, mPaint);

				for (int i = 0; i < num-1; i++){
					Rect rect2 = new Rect();
					rect2.left = touchRect.x;
					rect2.top = touchRect.y+(start_col + i + 1) * h;
					rect2.right = touchRect.x+w * 7;
					rect2.bottom = touchRect.y+(start_col + i + 1 + 1) * h;
					canvas.drawRect(rect2, mPaint);
				}

				Rect rect3 = new Rect();
				rect3.left = touchRect.x;
				rect3.top = touchRect.y + move_col * h;
				rect3.right = touchRect.x+(move_row+1)*w;
				rect3.bottom = touchRect.y+(move_col+1)*h;
				canvas.drawRect(rect3, mPaint);
			}else{
				int num = start_col - move_col;

				Rect rect = new Rect();
				rect.left = touchRect.x;
				rect.top = touchRect.y+start_col * h;
				rect.right = touchRect.x+w + start_row * w;
				rect.bottom = touchRect.y+(start_col+1) * h;
				canvas.drawRect(rect, mPaint);
				//开始那一行


				for (int i = 0; i < num-1; i++){
					Rect rect2 = new Rect();
					rect2.left = touchRect.x;
					rect2.top = touchRect.y + (move_col + i + 1) * h;
					rect2.right = touchRect.x+ w * 7;
					rect2.bottom = touchRect.y + (move_col + i + 1 + 1) * h;
					canvas.drawRect(rect2, mPaint);
				}

				Rect rect3 = new Rect();
				rect3.left = touchRect.x + move_row * w;
				rect3.top = touchRect.y + move_col * h;
				rect3.right = touchRect.x +move_row * w + (7 - move_row) * w;
				rect3.bottom = touchRect.y + (move_col + 1) * h;
				canvas.drawRect(rect3, mPaint);
			}
					}else{
						Rect rect = new Rect();
						rect.left = touchRect.x + this.start_row * w;
						rect.top = touchRect.y + this.start_col * h;
						rect.right = touchRect.x + (this.start_row+1) * w;
						rect.bottom = touchRect.y + (this.start_col + 1) * h;
						canvas.drawRect(rect, mPaint);
					}
					drawDays(canvas);
				// The heavier layers are left out while either flag is set.
				if (!isRunning&&!isClick) {
					drawEventCounts(canvas);
					drawDiary(canvas);
					drawEvent(canvas);
					drawShowMode(canvas);
				}

				
				
			}


	
}
