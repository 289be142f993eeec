/*
 * Shows a paged sticker book in a grid and returns the chosen sticker to the calling screen. Pages
 * run in this order: the user's own stickers (read from the "store_image" table and written out as
 * PNG files), then 240 built-in stickers at 20 per page, then one extra hidden page that is shown
 * only once "hidestickers" is bought. Horizontal swipes change currentPage, with wraparound, and
 * goNextPage slides a second grid in while getStickerArray refills the main grid and sets the lock
 * state of the page. A tap returns the sticker's URI, an index string and the touch point. In edit
 * mode, a tap on a user sticker places a delete button instead. The lock and shop buttons open
 * purchase screens, and their results, like those of the DIY editor, refresh the page counts or
 * the lock state.
 */
package com.pritara.CalendarCore.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerBookActivity extends Activity {
	/**
	 * Log tag used by most of the debug output below.
	 */
	public final String DEBUG = "com.pritara.Catlendar.sticker.StickerBookActivity";
	// =============================================
	GridView gridView, tmpgridView;
	/**
	 * mImageAdapter feeds the visible grid, and mImageAdapterTmp feeds the grid that slides in
	 * during a page change.
	 */
	ImageAdapter mImageAdapter, mImageAdapterTmp;
	Context mContext;
	ImageView backButton, drawButton, editButton, deleteImage;
	/**
	 * Result code sent to the caller on a plain back press. onActivityResult also treats it as the
	 * DIY editor's signal to reload.
	 */
	public final static int RESULT_BACK = 1;
	/**
	 * Request codes for startActivityForResult, which onActivityResult switches on.
	 */
	public final int CALL_DIY_STICKER = 1;
	public final int CALL_IN_APP = 2;
	public final int CALL_SHOP = 3;
	public final int GO_LEFT = 1;
	public final int GO_RIGHT = 2;
	/**
	 * pageCount is the number of stickers per page and totalCount the number of built-in stickers.
	 * HidePageCount adds one page for the hidden set. maxPage is the sum of the user, built-in and
	 * hidden page counts. For example, 0 user stickers give 0 + 12 + 1 = 13 pages.
	 */
	int currentPage = 0, userPageCount = 0, OurPageCount = 0,
			HidePageCount = 1,maxPage = 0, pageCount = 20, totalCount = 240,
			textStartIndex = 17;
	/**
	 * EDIT_MODE switches taps from sending a sticker to placing the delete button. MOVE_MODE is
	 * true while a page animation runs and blocks touches and taps.
	 */
	boolean EDIT_MODE = false, MOVE_MODE = false;
	ImageButton lockButton;
	ImageView shopButton;
	TextView pageView;
	/**
	 * One-based number of the locked built-in page last shown, set by getStickerArray. Both
	 * purchase buttons read it as buyIndex - 1.
	 */
	int buyIndex = 0;
	private String buyItemStr = "";
	ViewGroup mLayout;
	/**
	 * Touch point sent back with the chosen sticker. y is shifted by the sticker_touchbase
	 * dimension.
	 */
	private int touchX, touchY;
	public ArrayList<Uri> userIconPath;
	Uri deleteUri;
	/**
	 * Finger x and y at ACTION_DOWN, compared at ACTION_UP to tell a tap from a swipe.
	 */
	int tmpX = 0, tmpY = 0;

	// ================ point ui =============================
	ViewGroup pointLayout;
	/**
	 * One page-indicator dot per page, rebuilt by initPointUI.
	 */
	ImageView[] pointView;

	// ================
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, final MotionEvent event) {
			// Consumes every touch while a page slides, so a second swipe cannot start before the
			// first finishes.
			if (MOVE_MODE)
				return true;

			int action = event.getAction();
			int x, y, yBase = 0;
			x = (int) event.getX();
			y = (int) event.getY();
			yBase = (int) mContext.getResources().getDimension(
					R.dimen.sticker_touchbase);
			// touchX and touchY are updated on every event, so they hold the point of the last
			// event before a tap is handled.
			touchX = x + 0;
			touchY = y + yBase;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				tmpX = x;
				tmpY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Returning true on moves consumes them, which keeps the GridView from scrolling
				// vertically during a swipe.
				if ((event.getAction() == MotionEvent.ACTION_MOVE)) {
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:

				// An unchanged x means a tap. Returning false lets the GridView deliver it to the
				// item click listener. A horizontal move of 50 px or less does nothing.
				if (tmpX == x) {
					return false;
				} else if (Math.abs(x - tmpX) > 50) {

					// The finger moved right, so the book goes to the previous page.
					if (tmpX < x) {
						currentPage--;
						if (currentPage < 0) {
							// Going below page 0 wraps to the last page: the hidden page if it is
							// bought, otherwise the last built-in page.
							if (userIconPath.size() == 0)
								currentPage = maxPage - 1; // 最後一頁
							else {
								if (BuySettings.getBuyItem(mContext,
										"hidestickers"))
									currentPage = maxPage - 1; // 最後一頁
								else {
									currentPage = maxPage - 1 - 1; // 最後一頁
								}
							}

							goNextPage(GO_LEFT, true);
						}
						// With no user stickers, page 0 is empty and unused, so reaching it wraps
						// to the end instead. With maxPage 13, that is page 13 if hidden stickers
						// are bought, otherwise page 12.
						if (userIconPath.size() == 0 && currentPage == 0) {
							if (BuySettings.getBuyItem(mContext,
									"hidestickers"))
								currentPage = maxPage;
							else {
								currentPage = maxPage - 1;
							}

							goNextPage(GO_LEFT, true);
						} else {
							deleteImage.setVisibility(View.GONE);
							goNextPage(GO_LEFT, true);
						}

					} else {
						int maxP;
						Log.d(DEBUG, "maxPage.....=" + maxPage);
						Log.d(DEBUG, "OurPageCount.....=" + OurPageCount);
						Log.d(DEBUG, "userPageCount.....=" + userPageCount);
						Log.d(DEBUG, "HidePageCount.....=" + HidePageCount);
						// maxP is the index of the last reachable page. With 2 user pages, maxPage
						// is 15, and maxP is 14 (the hidden page) when bought, otherwise 13 (the
						// last built-in page).
						if (BuySettings.getBuyItem(mContext,
								"hidestickers"))
							maxP = maxPage;
						else
							maxP = maxPage - HidePageCount;
						if (userPageCount > 0) {
							maxP = maxP - 1;
						}
						Log.d(DEBUG, "test MaxPage =" + maxP);
						Log.d(DEBUG, "test currentPage =" + currentPage);
						// Past the last page, the book wraps to page 0, or to page 1 when there
						// are no user pages.
						if (currentPage == maxP) {
							if (userIconPath.size() == 0){
								currentPage = 1;
							}
							else
								currentPage = 0;

						} else {
							currentPage++;
						}

						deleteImage.setVisibility(View.GONE);
						goNextPage(GO_RIGHT, true);
					}

				}

				break;
			default:
				break;
			}

			return false;
		}
	};

	// --------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// ----------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全螢幕
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// -----------------------------------------
		try {
			// A 1080-wide screen gets the larger layout. If inflation throws, the activity shows a
			// toast and closes.
			if (SystemSettings.getW() == 1080.0f)
				setContentView(R.layout.sticker_book_big);
			else
				setContentView(R.layout.sticker_book);
		} catch (Exception e) {
			Toast.makeText(mContext, "Memory 不足", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// --------------------point ui----------------------
		pointLayout = (ViewGroup) findViewById(R.id.point_layout);
		// --------------------
		backButton = (ImageView) findViewById(R.id.sticker_back_button);
		drawButton = (ImageView) findViewById(R.id.sticker_draw_button);
		editButton = (ImageView) findViewById(R.id.sticker_edit_button);
		deleteImage = (ImageView) findViewById(R.id.button_delete);
		lockButton = (ImageButton) findViewById(R.id.sticker_page_lock);
		shopButton = (ImageView) findViewById(R.id.shop_button);
		pageView = (TextView) findViewById(R.id.sticker_page_num);
		deleteImage.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		drawButton.setOnClickListener(mOnClickListener);
		editButton.setOnClickListener(mOnClickListener);
		lockButton.setOnClickListener(mOnClickListener);
		shopButton.setOnClickListener(mOnClickListener);
		lockButton.setVisibility(View.GONE);
		pageView.setVisibility(View.GONE);
		// ------------------------------------
		userIconPath = getDBSticker(mContext); // user sticker with db
		// Ceiling division of the user sticker count into pages. For example, 45 stickers give 45
		// / 20 + 1 = 3 pages.
		int userCount = userIconPath.size();
		if ((userCount % pageCount) == 0)
			userPageCount = userCount / pageCount;
		else
			userPageCount = (userCount / pageCount) + 1;
		{ // our sticker
			// 240 / 20 divides evenly, so there are 12 built-in pages.
			if ((totalCount % pageCount) == 0)
				OurPageCount = totalCount / pageCount;
			else
				OurPageCount = (totalCount / pageCount) + 1;
		}
		maxPage = OurPageCount + userPageCount + HidePageCount;
		Log.d("xxxxxxxxxxx", "maxPage" + maxPage);
		// ----------------------------------------------------------------
		ArrayList<Uri> tmpArray, tmpArray1;
		tmpArray = getStickerArray(0);
		// The temporary grid starts on the next page, or on the same page when there is no next
		// one.
		tmpArray1 = getStickerArray((currentPage + 1) >= maxPage ? currentPage
				: (currentPage + 1));

		mImageAdapter = new ImageAdapter(this, tmpArray);
		gridView = (GridView) findViewById(R.id.sticker_grid);
		gridView.setAdapter(mImageAdapter);
		gridView.setOnTouchListener(mOnTouchListener);

		mImageAdapterTmp = new ImageAdapter(this, tmpArray1);
		tmpgridView = (GridView) findViewById(R.id.sticker_grid_tmp);
		tmpgridView.setAdapter(mImageAdapterTmp);
		tmpgridView.setOnTouchListener(mOnTouchListener);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// Taps are ignored while a page is sliding.
				if (MOVE_MODE)
					return;

				String stickerIndex = "";
				Uri tmpUri = mImageAdapter.mThumbIds.get(position);
				Log.d("xxxxxxxxxxxxxxxxxxxxxx", "onItemClick" + tmpUri);
				if (!EDIT_MODE) {//stick picture
					// A visible lock button means the page is not bought, so a tap there sends
					// nothing.
					if (lockButton.isShown() == false) {
						if (currentPage < userPageCount) {
							// A user sticker's index is its file name, with the storage prefix and
							// the ".png" extension removed.
							stickerIndex = tmpUri.toString()
									.replace("file:///sdcard/pritara/", "")
									.replace(".png", "");
						} else {
							Log.d("xxxxxxxxxxxxxxxxxxxxxx", "currentPage ="
									+ currentPage);
							Log.d("xxxxxxxxxxxxxxxxxxxxxx", "userPageCount ="
									+ userPageCount);

							String tmpSI = "appsticker_";
							
							int value = 0;
							if (userPageCount > 0) {
								// A built-in sticker's one-based number counts from the first
								// built-in page. With 1 user page, a tap on position 4 of page 2
								// gives 5 + 1 * 20 = 25. With no user pages, built-in pages start
								// at 1, so the page offset is currentPage - 1.
								value = ((position + 1) + (currentPage - userPageCount)
										* pageCount);
							} else {
								value = ((position + 1) + (currentPage - 1)
										* pageCount);
							}
							tmpSI += Constant.stickerFormat(value);
							stickerIndex = tmpSI;
						}

						if (BuySettings.getBuyItem(mContext, "hidestickers")) {
							// hide sticker
							int maxP = maxPage - HidePageCount;
							if (userPageCount == 0) {
								maxP = maxP + 1;
							}
							if (currentPage == maxP) {
								stickerIndex = "hidesticker_"
										+ Constant.stickerFormat(position + 1);
							}
						}

						Log.d(DEBUG, "stickerIndex =" + stickerIndex);
						sendStickerToLastActivity(tmpUri, stickerIndex);
					}
				} else {// 刪除頁面
					// Only user pages allow deletion. A tap on a built-in page in edit mode leaves
					// edit mode.
					if (currentPage < userPageCount) {
						// Kept for the delete button's click handler, which turns it back into a
						// DB key.
						deleteUri = tmpUri;

						RelativeLayout.LayoutParams params;
						params = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						deleteImage.setVisibility(View.VISIBLE);
						
						int stickerbook_delete_offset = (int) getResources().getDimension(R.dimen.stickerbook_delete_offset);
						
						// Places the delete button near the top-right corner of the tapped cell. y
						// is the cell top plus a screen-size-dependent dimension, minus the
						// button's own height.
						params.leftMargin = v.getLeft() + v.getWidth() - stickerbook_delete_offset;
						int stickerbook_delete_y = (int) (SystemSettings
								.getW() == 1080.0f ? getResources()
								.getDimension(R.dimen.stickerbook_delete_y_big)
								: getResources().getDimension(
										R.dimen.stickerbook_delete_y));
						params.topMargin = stickerbook_delete_y + v.getTop()
								- deleteImage.getDrawable().getIntrinsicHeight();
						deleteImage.setLayoutParams(params);
						deleteImage.postInvalidate();

					} else {
						goEditMode(false);
					}
				}

			}
		});
		// The temporary grid is shown only while goNextPage animates.
		tmpgridView.setVisibility(View.GONE);
		initPointUI();
		// --------------------------------------------------
		if (userIconPath.size() == 0) {
			currentPage = 1;
			goNextPage(GO_RIGHT, true);
			editButton.setVisibility(View.GONE);
		}
		mLayout = (ViewGroup) findViewById(R.id.root_layout);
		//
		if (CalendarSettings.getCalendar(mContext)) {
			shopButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the URI list for a page and, as a side effect, sets the lock button, the page label
	 * and buyIndex for that page. Pages below userPageCount slice userIconPath. Other pages
	 * produce android.resource URIs whose numeric part is a fixed base plus the sticker's index.
	 */
	public ArrayList<Uri> getStickerArray(int tmpCurrentPage) {
		Log.d(DEBUG, "目前頁面是User自訂....." + "tmpCurrentPage="
				+ tmpCurrentPage);
		ArrayList<Uri> tmpArray = new ArrayList<Uri>();
		int currentPage0 = 0 + tmpCurrentPage;
		int maxP = userPageCount;
		int leftCount = totalCount;

		if (currentPage0 < maxP) {// 自訂貼紙
			lockButton.setVisibility(View.GONE);
			// Slice start for the page. With 45 stickers, page 2 starts at 40. Since 5 remain,
			// which is not more than 20, the slice ends at 45.
			int maxP0 = 0 + tmpCurrentPage * pageCount;
			if ((userIconPath.size() - maxP0) > pageCount)
				leftCount = maxP0 + pageCount;
			else
				leftCount = userIconPath.size();
			for (int i = maxP0; i < leftCount; i++)
				tmpArray.add(userIconPath.get(i));

			pageView.setVisibility(View.GONE);
		} else {// 自己內建貼紙
			if (!CalendarSettings.getCalendar(mContext)) {
				int hidePage = 0;
				// Index of the hidden page: maxPage - 1 with user pages, maxPage without them.
				// This is the same rule used in onItemClick.
				if (BuySettings.getBuyItem(mContext,
						"hidestickers")
						&& userPageCount == 0)
					hidePage = this.maxPage - HidePageCount + 1;
				else
					hidePage = this.maxPage - HidePageCount;
				if (BuySettings.getBuyItem(mContext,
						"hidestickers")
						&& tmpCurrentPage == hidePage) {
					lockButton.setVisibility(View.GONE);
					pageView.setVisibility(View.GONE);
				} else {
					if (tmpCurrentPage != 0) {
						if (userPageCount == 0) {
							// With no user pages, built-in page p maps to entry p - 1 of
							// openStickerBooks, and buyIndex is p. With user pages, page p maps to
							// entry p - userPageCount, and buyIndex and the label are that value
							// plus 1. Either way, buyIndex - 1 names the entry checked here.
							if (BuySettings.openStickerBooks[tmpCurrentPage - 1] == true) {
								lockButton.setVisibility(View.GONE);
								pageView.setVisibility(View.GONE);
							} else {
								lockButton.setVisibility(View.VISIBLE);
								pageView.setVisibility(View.VISIBLE);
								buyIndex = tmpCurrentPage;// 1-indexbase 1
								String tmpPage = getString(R.string.sticker_page);
								// The page label is the sticker_page string with "xx" replaced by
								// the one-based book number.
								tmpPage = tmpPage.replace("xx",
										String.valueOf(tmpCurrentPage));
								pageView.setText(tmpPage);
							}

						} else {
							if (BuySettings.openStickerBooks[tmpCurrentPage
									- userPageCount] == true) {
								lockButton.setVisibility(View.GONE);
								pageView.setVisibility(View.GONE);
							} else {
								lockButton.setVisibility(View.VISIBLE);
								pageView.setVisibility(View.VISIBLE);
								String tmpPage = getString(R.string.sticker_page);
								tmpPage = tmpPage
										.replace(
												"xx",
												String.valueOf(tmpCurrentPage
														- userPageCount + 1));
								pageView.setText(tmpPage);
								//
								buyIndex = tmpCurrentPage - userPageCount + 1;// 1-indexbase
																				// 1
							}
						}
					}
				}

			}


			// First built-in index on this page. Without user pages, the offset starts from page
			// 1. For example, page 3 gives (3 - 0 - 1) * 20 = 40, and the slice runs to 60.
			int maxP0 = 0 + (currentPage0 - userPageCount)* pageCount;
			int leftCount0 = maxP0;
			if (userPageCount == 0)
				maxP0 = 0 + (currentPage0 - userPageCount - 1) * pageCount;
			if ((totalCount - maxP0) > pageCount)
				leftCount0 = maxP0 + pageCount;
			else
				leftCount0 = totalCount;
			
			
			if (BuySettings.getBuyItem(mContext, "hidestickers")) {

				// 這裡加隱藏貼紙...0~17
				int maxP4 = maxPage - HidePageCount;
				if (userPageCount == 0) {
					maxP4 = maxP4 + 1;
				}

				if (tmpCurrentPage == maxP4) {
					Log.d("xxxxxxxx", "hide sticker....");
					// The hidden page always has 18 stickers, taken from a separate base number.
					for (int i = 0; i < 18; i++)
						tmpArray.add(Uri.parse("android.resource://com.pritara.Catlendar/"
								+ (2131165794 + i)));
				} else {
					for (int i = maxP0; i < leftCount0; i++)
						tmpArray.add(Uri.parse("android.resource://com.pritara.Catlendar/"
								+ (2131165267 + i)));
				}
			} else {
				// 原始
				for (int i = maxP0; i < leftCount0; i++)
					tmpArray.add(Uri.parse("android.resource://com.pritara.Catlendar/"
							+ (2131165267 + i)));
			}
		}

		return tmpArray;
	}

	/**
	 * Deletes the sticker whose DB key is path, then rebuilds the list and page counts and
	 * redraws. currentPage is left as it is unless no user stickers remain.
	 */
	public void removeStickerFromDB(String path) {

		// delete db
		DatabaseHelper drawdb = new DatabaseHelper(mContext, null, null, 1);
		drawdb.setTable("store_image");
		drawdb.createTable();
		drawdb.deleteUseCommand("( imgPath == '" + path + "' )");
		drawdb.close();
		// 刪除sdcard上的圖片
		File root = Environment.getExternalStorageDirectory();
		String mExternalStorageAvailable = root.getParent()
				+ "/"
				+ root.getName() + "/pritara/";
		File file = new File(mExternalStorageAvailable + path + ".png");
		// The row is gone from the DB, so the list and page counts are rebuilt whether or not the
		// file delete succeeds.
		file.delete();
		{
			userIconPath.clear();
			userIconPath = getDBSticker(mContext); // user sticker with db
			int userCount = userIconPath.size();
			if ((userCount % pageCount) == 0)
				userPageCount = userCount / pageCount;
			else
				userPageCount = (userCount / pageCount) + 1;

			if ((totalCount % pageCount) == 0)
				OurPageCount = totalCount / pageCount;
			else
				OurPageCount = (totalCount / pageCount) + 1;

			maxPage = OurPageCount + userPageCount + HidePageCount;

			// If the last user sticker is gone, the book moves to page 1, leaves edit mode and
			// hides the edit button. Otherwise the current page is redrawn without animation.
			if (userIconPath.size() == 0) {
				currentPage = 1;
				goNextPage(GO_RIGHT, true);
				goEditMode(false);
				editButton.setVisibility(View.GONE);
			} else {
				goNextPage(GO_LEFT, false);
			}

			deleteImage.setVisibility(View.GONE);

		}
	}

	/**
	 * Variant of the delete that works on a file path and rebuilds the list from the storage
	 * listing instead of the DB. Nothing is refreshed if the delete fails.
	 */
	public void removeStickerFromSDCard(String name) {
		File file = new File(name);
		boolean result = file.delete();
		if (result) {
			userIconPath.clear();
			userIconPath = getSDCardSticker(); // user sticker with sdcard
			int userCount = userIconPath.size();
			if ((userCount % pageCount) == 0)
				userPageCount = userCount / pageCount;
			else
				userPageCount = (userCount / pageCount) + 1;

			if ((totalCount % pageCount) == 0)
				OurPageCount = totalCount / pageCount;
			else
				OurPageCount = (totalCount / pageCount) + 1;

			maxPage = OurPageCount + userPageCount + HidePageCount;

			if (userIconPath.size() == 0) {
				currentPage = 1;
				goNextPage(GO_RIGHT, true);
				goEditMode(false);
				editButton.setVisibility(View.GONE);
			} else {
				goNextPage(GO_LEFT, false);
			}

			deleteImage.setVisibility(View.GONE);

		}
	}

	public static ArrayList<Uri> getDBSticker(Context mContext) {
		ArrayList<Uri> stickerPathArray = new ArrayList<Uri>();
		List<Object> memoList = null;
		int[] imageIndex = { 0 };
		DatabaseHelper drawdb = new DatabaseHelper(mContext, null, null, 1);
		drawdb.setTable("store_image");
		drawdb.createTable();
		memoList = drawdb.query(imageIndex, null, "imgPath like '%usersticker_%'", null);
		drawdb.close();
		for (int i = 0; i < memoList.size(); i++) {
			Bitmap tmpBitmap = null;
			String imagePath = "";
			// Column 0 holds the name before "pritara_split", and that name is also the file's
			// base name.
			imagePath = ((String) memoList.get(i)).split("pritara_split")[0];

			// save to sdcard
			File root = Environment.getExternalStorageDirectory();
			String mExternalStorageAvailable = root.getParent()
					+ "/"
					+ root.getName() + "/pritara/";
			String distPath = mExternalStorageAvailable + imagePath + ".png";
			tmpBitmap = loadImage(imagePath, mContext);
			saveDBImage(tmpBitmap, distPath);
			stickerPathArray.add(Uri.parse("file:///sdcard/pritara/"
					+ imagePath + ".png"));
		}
		return stickerPathArray;
	}

	/**
	 * Loads the stored bitmap for the row whose imgPath equals name.
	 */
	public static Bitmap loadImage(String name, Context mContext) {
		Bitmap bitmap = null;
		int[] imgIndex = { 1 };
		String[] nameNow = { name };
		DatabaseHelper drawdb = new DatabaseHelper(mContext, null, null, 1);
		drawdb.setTable("store_image");
		drawdb.createTable();
		bitmap = drawdb.loadImage(imgIndex, nameNow, "imgPath=?", null);
		drawdb.close();
		return bitmap;
	}

	/**
	 * Picks the encoding from the path's extension: ".jpg" gives JPEG and ".png" gives PNG, both
	 * at quality 100. A null bitmap still creates the file but writes nothing to it. The bitmap is
	 * recycled afterward, so callers must not use it again.
	 */
	public static void saveDBImage(Bitmap bmp, String pathName) {
		File saveFile = new File(pathName);
		try {
			OutputStream savePic = new FileOutputStream(saveFile);
			if (bmp != null) {
				if (pathName.contains(".jpg"))
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, savePic);
				if (pathName.contains(".png"))
					bmp.compress(Bitmap.CompressFormat.PNG, 100, savePic);
			} else
				Log.i("CACHE_BITMAP", "DrawingCache=null");
			savePic.flush();
			savePic.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bmp != null) {
			bmp.recycle();
		}
	}

	public ArrayList<Uri> getSDCardSticker() {
		ArrayList<Uri> stickerPathArray = new ArrayList<Uri>();
		File root = null;
		try {
			String storageState = Environment.getExternalStorageState();
			// Removed media yields an empty list. The pritara folder is created if absent, then
			// only "usersticker_" files in it are listed.
			if (storageState.equals(Environment.MEDIA_REMOVED)) {
				return stickerPathArray;
			} else
				root = Environment.getExternalStorageDirectory();

		} catch (Exception e) {

		}

		// The app folder under the storage root, built from the root's parent and name.
		String mExternalStorageAvailable = root.getParent() + "/"
				+ root.getName() + "/";
		File dir = new File(mExternalStorageAvailable
				+ "pritara/");
		if (!dir.exists())
			dir.mkdirs();

		File[] files = root.listFiles();
		for (File file : files) {
			if (file.isDirectory()
					&& file.getName().compareTo("pritara") == 0) {
				File[] icon = file.listFiles();
				for (File tmpImage : icon) {
					if (tmpImage.getName().contains("usersticker_")) {
						stickerPathArray.add(Uri.parse("file:///sdcard/pritara/"
								+ tmpImage.getName()));
					}
				}

			}
		}

		return stickerPathArray;
	}

	// ----------------------------------------------------------------

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.sticker_back_button) {
				backToLastActivity();
			} else if (v.getId() == R.id.sticker_draw_button) {
				goToNextActivity();
			} else if (v.getId() == R.id.sticker_edit_button) {
				if (EDIT_MODE) {
					goEditMode(false);
				} else {
					goEditMode(true); // edit mode
				}
			} else if (v.getId() == R.id.button_delete) {
				// Turns the tapped sticker's URI back into the imgPath key stored in the DB.
				String path = deleteUri.toString()
						.replace("file:///sdcard/pritara/", "")
						.replace(".png", "");
				removeStickerFromDB(path);
			} else if (v.getId() == R.id.sticker_page_lock) {
				// Opens the purchase screen for the locked page that is showing.
				goToInApp(BuySettings.stickerItems[buyIndex - 1 ]);
			} else if (v.getId() == R.id.shop_button) {
				// Passes the item of the last locked page shown, but only if it is still not
				// bought. Otherwise buyItemStr keeps its previous value.
				if (buyIndex > 0 && BuySettings.openStickerBooks[buyIndex - 1] == false)
					buyItemStr = BuySettings.stickerItems[buyIndex - 1];
				goToShop();
			}
		}
	};

	/**
	 * Rebuilds the dots because maxPage changes when user stickers are added or deleted. The last
	 * dot stands for the hidden page and is added only after the purchase. Dot 0 starts active.
	 */
	public void initPointUI() {
		pointLayout.removeAllViews();
		pointView = new ImageView[maxPage];

		for (int i = 0; i < pointView.length; i++) {
			pointView[i] = new ImageView(this);
			pointView[i].setBackgroundResource(R.drawable.point_b);
			if (i == pointView.length - 1) {
				if (BuySettings.getBuyItem(mContext, "hidestickers"))// 隱藏
					pointLayout.addView(pointView[i]);
			} else {
				pointLayout.addView(pointView[i]);
			}
		}
		pointView[0].setImageResource(R.drawable.point_a);
	}

	/**
	 * Marks the dot for a page. With no user pages, page numbers start at 1, so page 13 lights dot
	 * 12.
	 */
	public void setPointUI(int position) {
		int tmpPosition = 0 + position;
		for (int i = 0; i < pointView.length; i++) {
			pointView[i].setImageResource(0);
			pointView[i].setBackgroundResource(R.drawable.point_b);
		}
		if (userPageCount > 0) {
			pointView[tmpPosition].setImageResource(R.drawable.point_a);
		} else {
			pointView[tmpPosition - 1].setImageResource(R.drawable.point_a);
		}
	}

	// ----------------------------------------------------------
	public void goNextPage(int tmpPage, boolean action) {
		MOVE_MODE = true;
		gridView.setVisibility(View.VISIBLE);
		tmpgridView.setVisibility(View.VISIBLE);
		int tmpPage1;
		int tmpPage2;

		// GO_LEFT uses the slide-right pair, so the content moves right when going to an earlier
		// page.
		if (tmpPage == GO_LEFT) {
			tmpPage1 = R.anim.slide_right;
			tmpPage2 = R.anim.sticker_slide_right_1;
		} else {
			tmpPage1 = R.anim.sticker_slide_left_1;
			tmpPage2 = R.anim.slide_left;
		}
		// ---------------------------------------
		initPointUI();
		setPointUI(currentPage);
		// ---------------------------------------
		ArrayList<Uri> tmpArray;
		tmpArray = getStickerArray(currentPage);
		mImageAdapterTmp.setThumbIds(tmpArray);
		tmpgridView.setAdapter(mImageAdapterTmp);

		Animation tmpAnimation = AnimationUtils.loadAnimation(mContext, tmpPage1);
		// 動畫結束事件
		tmpAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					// 平移動畫完成
					public void onAnimationEnd(Animation animation) {

						// The main grid is reloaded only after it has slid away, which leaves the
						// new page on it when the temporary grid hides.
						ArrayList<Uri> tmpArray = getStickerArray(currentPage);
						mImageAdapter.setThumbIds(tmpArray);
						gridView.setVisibility(View.VISIBLE);
						gridView.setAdapter(mImageAdapter);
					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationStart(Animation animation) {

					}
				});
		Animation tmpAnimation2 = AnimationUtils.loadAnimation(mContext, tmpPage2);
		// 動畫結束事件
		tmpAnimation2
				.setAnimationListener(new Animation.AnimationListener() {
					// 平移動畫完成
					public void onAnimationEnd(Animation animation) {
						// Re-enables touches and hides the temporary grid, which leaves the
						// refilled main grid on screen.
						MOVE_MODE = false;
						tmpgridView.setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});

		// 啟動平移動畫
		if (action == true) {
			gridView.setAnimation(tmpAnimation);
			tmpAnimation.start();

			tmpgridView.setAnimation(tmpAnimation2);
			tmpAnimation2.start();
			tmpgridView.postInvalidate();
		} else {
			ArrayList<Uri> tmpArray_0 = getStickerArray(currentPage);
			mImageAdapter.setThumbIds(tmpArray_0);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(mImageAdapter);
			MOVE_MODE = false;
			tmpgridView.setVisibility(View.GONE);
		}
	}

	// ---------------------------------------------------------

	public void goToShop() {
		// The shop opens only when Constant.isMobileNetworkAvailable is true. Otherwise a
		// connection dialog is shown.
		if (Constant.isMobileNetworkAvailable(this)) {
			Intent intent = new Intent();
			intent.setClassName("com.pritara.Catlendar",
					"com.pritara.CalendarCore.inappv3.ShoppingActivity");
			intent.putExtra("buyItem", buyItemStr);
			startActivityForResult(intent, CALL_SHOP);

		} else {
			Constant.showConnectionNADialog(this);

		}
	}

	/**
	 * Edit mode swaps the edit icon for a save icon and hides the draw and back buttons. To leave
	 * edit mode, the user taps the edit button again or taps a built-in page. Leaving edit mode
	 * also hides the delete button.
	 */
	public void goEditMode(boolean mode) {
		EDIT_MODE = mode;

		if (mode == true) {
			if (SystemSettings.getW() == 1080.0f)
				editButton.setImageResource(R.drawable.new_save_big);
			else
				editButton.setImageResource(R.drawable.new_save);
			drawButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		} else {
			if (SystemSettings.getW() == 1080.0f)
				editButton.setImageResource(R.drawable.new_edit_big);
			else
				editButton.setImageResource(R.drawable.new_edit);
			deleteImage.setVisibility(View.GONE);
			drawButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns RESULT_OK to the caller, with the sticker URI as data plus the touch point and the
	 * index string as extras.
	 */
	public void sendStickerToLastActivity(Uri getUri, String id) {
		Intent intent = new Intent();

		intent.setData(getUri);
		intent.putExtra("x", touchX);
		intent.putExtra("y", touchY);
		intent.putExtra("stickerIndex", id);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void backToLastActivity() {
		setResult(RESULT_BACK);
		finish();
	}

	public void goToNextActivity() {

		// When the calendar setting is on or DIY stickers are unlocked, the editor opens with no
		// count check. getDBSticker is used here only for its size, though it also rewrites every
		// sticker file.
		if (!CalendarSettings.getCalendar(mContext)
				&& !BuySettings.openDiySticker) {
			// without the unlock, only up to 8 own stickers are allowed
			if (getDBSticker(mContext).size() >= 8) {
				goToInApp("openDiySticker");
				return;
			}
			Intent intent = new Intent();
			intent.setClassName("com.pritara.Catlendar",
					"com.pritara.CalendarCore.diy.DiyStickerActivity");
			startActivityForResult(intent, CALL_DIY_STICKER);
		} else {
			Intent intent = new Intent();
			intent.setClassName("com.pritara.Catlendar",
					"com.pritara.CalendarCore.diy.DiyStickerActivity");
			startActivityForResult(intent, CALL_DIY_STICKER);
		}
	}

	public void goToInApp(String buyItemStr) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.Catlendar",
				"com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("show", 1);
		bundle.putString("buyItem", buyItemStr);
		// Stored so that onActivityResult can check which item the purchase screen handled.
		this.buyItemStr = buyItemStr;
		intent.putExtras(bundle);
		startActivityForResult(intent, CALL_IN_APP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case CALL_DIY_STICKER:
			// The DIY editor returns RESULT_BACK. The list is reloaded, and the book jumps to page
			// 0, where user stickers start, without animation. It goes to page 1 if there are
			// still none.
			if (resultCode == RESULT_BACK) {
				editButton.setVisibility(View.VISIBLE);
				userIconPath.clear(); // 重新讀取
				userIconPath = getDBSticker(mContext); // user sticker with db
				int userTotalCount = userIconPath.size();
				currentPage = 0;// 新的新增的貼紙

				if ((userTotalCount % pageCount) == 0)
					userPageCount = userTotalCount / pageCount;
				else
					userPageCount = (userTotalCount / pageCount) + 1;

				if ((totalCount % pageCount) == 0)
					OurPageCount = totalCount / pageCount;
				else
					OurPageCount = (totalCount / pageCount) + 1;

				maxPage = OurPageCount + userPageCount + HidePageCount;
				if (userIconPath.size() == 0) {
					currentPage = 1;
					goNextPage(GO_RIGHT, true);
				} else {
					goNextPage(GO_LEFT, false);
				}
				goEditMode(false);
			}
			break;
		case CALL_IN_APP:
		case CALL_SHOP:
			// Both RESULT_OK and 0 (RESULT_CANCELED) trigger the check, so the lock state is
			// re-read however the purchase screen closes. The lock is hidden only if the calendar
			// setting is on or the bought sticker book is now open.
			if (resultCode == Activity.RESULT_OK || resultCode == 0) {
				if (CalendarSettings.getCalendar(mContext)
						|| (buyItemStr.contains("openStickerBooks")
								&& buyIndex > 0 && BuySettings.openStickerBooks[buyIndex - 1] == true)) {
					lockButton.setVisibility(View.GONE);
					pageView.setVisibility(View.GONE);
					if (CalendarSettings.getCalendar(mContext))
						shopButton.setVisibility(View.GONE);
				}

			}
			break;
		}
	}

}
