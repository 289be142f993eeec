/*
 * Holds a diary background's cards: a subclass's initSetting and setData fill mCardInfo and
 * mTextInfo with the current layout. saveData writes each user-added card of one diary (a sticker
 * index without "diary_photo_") as a row of the diary_cardinfo table, with its list position as
 * the layer and the matching jpg from external storage as a blob. loadData reads those rows back,
 * writes the image blobs out as files again and puts each card at its saved layer. Positions are
 * stored scaled to the sticker size and rescaled to the screen on load.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.diary.DiaryEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BackgroundBase {

	private static final ArrayList<CardInfo> insertValue = null;
	/**
	 * Card list whose index is the layer; loadData replaces entries by index, so initSetting must
	 * size it first.
	 */
	ArrayList<CardInfo> mCardInfo = new ArrayList<CardInfo>();
	ArrayList<TextInfo> mTextInfo = new ArrayList<TextInfo>();
	protected Context mContext;
	public BackgroundBase(Context context){
		mContext = context;
	}
	
	/**
	 * Removes every diary_cardinfo row whose Diary_ID matches, for all backgrounds; saveData calls
	 * it first so that a save replaces the diary's earlier rows.
	 */
	public void deleteData(String DIARY_ID){
		DatabaseHelper helper = new DatabaseHelper(mContext, null, null, 1);
		helper.setTable("diary_cardinfo");
		helper.createTable();
		helper.deleteUseCommand("( Diary_ID == '"+DIARY_ID+"' )");
		helper.close();
	}
	
	/**
	 * Loads the rows for this diary and background. Columns 4, 5, 6, 7, 8 and 3 come back in that
	 * order as sticker index, x, y, degrees, zoom and layer, matching the positions saveData gives
	 * them in its value list. x and y are multiplied by getW()/getstickerW() and
	 * getH()/getstickerH(), the inverse of the factors saveData applies. Call it after
	 * initSetting, since each row replaces an existing slot.
	 */
	public void loadData(String DIARY_ID, int background){
		
		int[] selectedColumnsindex = new int[] {4,5,6,7,8,3};
		String[] selectedArgs = new String[] { String.valueOf(DIARY_ID), String.valueOf(background)};

		DatabaseHelper helper = new DatabaseHelper(mContext, null, null, 1);
		helper.setTable("diary_cardinfo");
		helper.createTable();
		List<Object> tempList = helper.query(selectedColumnsindex, selectedArgs, "DIARY_ID =? AND background=?", null);
		
		helper.close();
		
		for (int index = 0; index < tempList.size(); index++) {
			// The helper joins the columns of one row with "pritara_split".
			String[] getData = ((String) tempList.get(index)).split("pritara_split");
			String resStr = getData[0];
			int x = (int) ((Float.parseFloat(getData[1])) * (SystemSettings
					.getW() / SystemSettings
					.getstickerW()));
			int y = (int) ((Float.parseFloat(getData[2])) * (SystemSettings
					.getH() / SystemSettings
					.getstickerH()));
			
			float degrees = Float.parseFloat(getData[3]);
			float zoom = Float.parseFloat(getData[4]);
			Uri uri = null;
			
			// For a "diarycard_" sticker, the stored blob is written back out as
			// pritara/<name>.jpg on external storage, and the card's URI points at that file.
			if(resStr.contains("diarycard_")){
				
				File file = Environment.getExternalStorageDirectory();
				String pathName = file.getParent() + "/" + file.getName() + "/pritara/";
				Bitmap bm = loadImage(resStr);
				if(bm!=null){
					DiaryEditActivity.saveDBImage(bm, pathName + resStr + ".jpg");
					bm.recycle();
				}
				
				uri = Uri.parse("file:///sdcard/pritara/" + resStr + ".jpg");
			}
			else if(resStr.contains("diary_photo_")){
			}
			Log.d("xxxxxxxxxxxx", "iconRes="+resStr);
			int Layer = Integer.parseInt(getData[5]);
			CardInfo mCardInfo = new CardInfo(x, y);
			mCardInfo.setStickerIndex(resStr);
			mCardInfo.setImgUri(uri.toString());
			mCardInfo.setDegrees(degrees);
			mCardInfo.setZoom(zoom);
			// "this." is needed because the local mCardInfo hides the field; set throws if Layer
			// is not below the list size.
			this.mCardInfo.set(Layer, mCardInfo);
		}

	}
	
	/**
	 * Fetches column 9, the image blob, of the row matched by imgPath=? with the given string,
	 * decoded by the helper; loadData checks the result for null.
	 */
	public Bitmap loadImage(String index){
		int[] selectedColumnsindex = new int[]{9};
		String[] selectedArgs = new String[]{index};
		
		DatabaseHelper helper = new DatabaseHelper(mContext, null, null, 1);
		helper.setTable("diary_cardinfo");
		helper.createTable();
		Bitmap head = helper.loadImage(selectedColumnsindex, selectedArgs, "imgPath=?", null);
		helper.close();
		return head;
	}
	
	/**
	 * Deletes the diary's old rows, then inserts one row per card except preset "diary_photo_"
	 * cards, which initSetting recreates from the config. Values go in column order: a "null"
	 * first field, diary id, background, layer (the list index), sticker index, x and y scaled by
	 * getstickerW()/getW() and getstickerH()/getH(), degrees, zoom and the fixed imgPath
	 * "PritaRa_Bitmap".
	 */
	public void saveData(String DIARY_ID,int background, boolean check){
		ArrayList<String> list = new ArrayList<String>();
		String BG = String.valueOf(background);
		deleteData(DIARY_ID);
		DatabaseHelper helper = new DatabaseHelper(mContext, null, null, 1);
		helper.setTable("diary_cardinfo");
		helper.createTable();
		for (int i = 0; i < mCardInfo.size(); i++) {
			if(!mCardInfo.get(i).getStickerIndex().contains("diary_photo_")){
				list.clear();
				String Diary_ID = DIARY_ID;
				int layer = i;
				String iconRes = String.valueOf(mCardInfo.get(i).getStickerIndex());
				float X = mCardInfo.get(i).getX()
						* (SystemSettings.getstickerW() / SystemSettings
								.getW());
				float Y = mCardInfo.get(i).getY()
						* (SystemSettings.getstickerH() / SystemSettings
								.getH());		
				float Degrees = mCardInfo.get(i).getDegrees();
				float Zoom = mCardInfo.get(i).getZoom();				
				String imgPath = "PritaRa_Bitmap";
				
				list.add("null");
				list.add(Diary_ID);
				list.add(BG);
				list.add(String.valueOf(layer));
				list.add(iconRes);
				list.add(String.valueOf(X));
				list.add(String.valueOf(Y));
				list.add(String.valueOf(Degrees));
				list.add(String.valueOf(Zoom));
				list.add(imgPath);
		
				File file = Environment.getExternalStorageDirectory();
				String exStoragePath = file.getParent() + "/" + file.getName() + "/pritara/";
				
				Bitmap bm;
				bm = BitmapFactory.decodeFile(exStoragePath + mCardInfo.get(i).getStickerIndex() + ".jpg", null);
				
				File filex = new File(exStoragePath,mCardInfo.get(i).getStickerIndex() + ".jpg");
				
				// The blob is the raw bytes of <sticker index>.jpg in the external pritara folder;
				// for a missing file the length is 0, so an empty blob is inserted after the
				// FileNotFoundException is logged.
				byte[] datax = new byte[(int) filex.length()];  
				try {    
		            FileInputStream in = new FileInputStream(filex);  
		            try {  
						in.read(datax);
					} catch (IOException e) {
						e.printStackTrace();
					}
		            try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		            
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				ByteArrayOutputStream baos = null;
				if (bm != null) {

					baos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
					bm.recycle();
					
				}
				if (baos != null) {
					// the compressed bytes are not used; the raw file bytes are stored
					baos.toByteArray();
					baos = null;	
				}
								
				helper.insert(list, datax);			
							
			}
		}

		helper.close();
		helper = null;
	}
		
	/**
	 * Subclass contract: readConfig and then setData load and scale a layout, initSetting builds
	 * the card list from it, and the getters return the loaded values.
	 */
	public abstract void initSetting();
	public abstract void setCardInfo(int index, CardInfo ci);
	public abstract ArrayList<CardInfo> getCardInfos();
	public abstract ArrayList<TextInfo> getTextInfos();
	public abstract int getBgRes();

	public abstract void readConfig();
	public abstract int getX(int index);
	public abstract int getY(int index);
	public abstract int getW(int index);
	public abstract int getH(int index);
	public abstract int getTitleColor();
	public abstract int getDateColor();
	public abstract void setData();
	
}
