/*
 * Describes one diary background layout. readConfig parses a text asset into card rectangles, text
 * rectangles and three colours; setData scales those rectangles to the screen; initSetting turns
 * the card rectangles into CardInfo entries tied to imgResID. Subclasses set filename, imgResID
 * and BgRes after this constructor returns, then call readConfig and setData again, because the
 * run from this constructor sees filename "BG000.txt", which readConfig skips. The getters expose
 * the scaled arrays and colours through BackgroundBase.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BG000 extends BackgroundBase{

	/**
	 * Card rectangles, one slot per card line of the config; X, Y, W and H are allocated together
	 * and stay null when the asset has no card block with a positive count.
	 */
	private int[] X = null;
	private int[] Y = null;
	private int[] W = null;
	private int[] H = null;
	
	/**
	 * Text-area rectangles from the text block; setData builds its TextInfo from the first one
	 * only.
	 */
	private int[] text_X = null;
	private int[] text_Y = null;
	private int[] text_W = null;
	private int[] text_H = null;
	
	
	protected String filename = "";
	protected int[] imgResID = null;
	protected int BgRes = R.drawable.diary_bg_001;
	protected int titleColor = Color.BLACK;
	protected int timeColor = Color.BLACK;
	protected int textColor = Color.BLACK;
	
	public BG000(Context context) {
		super(context);
		filename = "BG000.txt";
		imgResID = null;
		BgRes = 0;
		
		readConfig();
		setData();
	}
	
	/**
	 * Scales every rectangle in place and truncates to int: with ratioX 1.5, X 100 becomes 150 and
	 * W 333 becomes 499. Each call multiplies again, so it must run once per readConfig. It then
	 * rebuilds mTextInfo as a single entry from the first text rectangle, coloured with textColor.
	 */
	public void setData(){
		float ratioX = SystemSettings.getZoomXSize();
		float ratioY = SystemSettings.getZoomYSize();
		if(X!=null)
		for(int i=0;i<X.length;i++){
			X[i] = (int) ((X[i])*ratioX);
			Y[i] = (int) ((Y[i])*ratioY);
			W[i] = (int) ((W[i])*ratioX);
			H[i] = (int) ((H[i])*ratioY);
		}
		
		if(text_X!=null){
			for(int i=0;i<text_X.length;i++){
				text_X[i] = (int) ((text_X[i])*ratioX);
				text_Y[i] = (int) ((text_Y[i])*ratioY);
				text_W[i] = (int) ((text_W[i])*ratioX);
				text_H[i] = (int) ((text_H[i])*ratioY);
			}
			mTextInfo.clear();
			TextInfo textInfo = new TextInfo(text_X[0],text_Y[0],text_W[0],text_H[0]);
			textInfo.setTextColor(textColor);
			mTextInfo.add(textInfo);
		}
	}
	
	/**
	 * Rebuilds mCardInfo with one CardInfo per card rectangle in config order, so a list index is
	 * the layer that saveData and loadData use. imgResID needs at least as many entries as there
	 * are cards.
	 */
	@Override
	public void initSetting() {
		mCardInfo.clear();
		if(X==null) return;
		for(int i=0;i<X.length;i++){
			CardInfo cardInfo = new CardInfo(X[i], Y[i]);
			cardInfo.setWH(W[i], H[i]);
			// sticker number is the offset from a fixed resource id
			cardInfo.setStickerIndex("diary_photo_"+Constant.stickerFormat(imgResID[i] - 2131165704));
			// The image URI points at the packaged drawable by its numeric resource id.
			cardInfo.setImgUri("android.resource://com.pritara.Catlendar/"+imgResID[i]);
			mCardInfo.add(cardInfo);
		}
	}

	/**
	 * Replaces the entry at an existing index; the list is not grown, so index must be below the
	 * card count.
	 */
	@Override
	public void setCardInfo(int index, CardInfo ci) {
		mCardInfo.set(index, ci);
	}

	@Override
	public ArrayList<CardInfo> getCardInfos() {
		return mCardInfo;
	}

	@Override
	public ArrayList<TextInfo> getTextInfos() {
		return mTextInfo;
	}

	@Override
	public int getBgRes() {
		return BgRes;
	}

	@Override
	public int getX(int index) {
		return X[index];
	}
	@Override
	public int getY(int index) {
		return Y[index];
	}
	@Override
	public int getW(int index) {
		return W[index];
	}
	@Override
	public int getH(int index) {
		return H[index];
	}

	@Override
	public int getTitleColor() {
		return titleColor;
	}

	@Override
	public int getDateColor() {
		return timeColor;
	}

	/**
	 * Reads the asset line by line. A "card" or "text" line is followed by a count and that many
	 * "x,y,w,h" lines; a "color" line is followed by one "title,time,text" line of colour strings
	 * for Color.parseColor; other lines are skipped. A count of zero or less keeps the earlier
	 * arrays. An IOException is logged and the fields keep their values; number and colour parse
	 * errors are not caught here.
	 */
	@Override
	public void readConfig() {
		Log.d("....", "load diary bg ="+filename);
		
			try {
				// Loading is skipped while filename is the "BG000.txt" literal that this class's
				// constructor sets.
				if(filename!="BG000.txt"){
					InputStream is;
					// HD devices read the same name with an "HD_" prefix.
					if(SystemSettings.isHD){
						Log.d("xxxxxxxx","isHD...");
						String tempNmae = "HD_"+filename;
						is = mContext.getAssets().open(tempNmae);
					}
					else{
						Log.d("xxxxxxxx"," not HD...");
						is = mContext.getAssets().open(filename);
					}
					InputStreamReader in   =new InputStreamReader(is);
					BufferedReader br=new BufferedReader(in);
					
					String data =br.readLine();
					while (data != null) {
						if(data.equals("card")){
							
							int count = Integer.parseInt(br.readLine());
							if(count>0){
								Log.d("xxxxxxxxxx","count ="+count);
								X = new int[count];
								Y = new int[count];
								W = new int[count];
								H = new int[count];
								for(int i =0;i<count;i++){
									data = br.readLine();
									String[] posStr = data.split(",");
									X[i]=Integer.parseInt(posStr[0]);
									Y[i]=Integer.parseInt(posStr[1]);
									W[i]=Integer.parseInt(posStr[2]);
									H[i]=Integer.parseInt(posStr[3]);
								}
							}
						}
						else if(data.equals("text")){
							int count = Integer.parseInt(br.readLine());
							if(count>0){
								text_X = new int[count];
								text_Y = new int[count];
								text_W = new int[count];
								text_H = new int[count];
								for(int i =0;i<count;i++){
									data = br.readLine();
									String[] posStr = data.split(",");
									text_X[i]=Integer.parseInt(posStr[0]);
									text_Y[i]=Integer.parseInt(posStr[1]);
									text_W[i]=Integer.parseInt(posStr[2]);
									text_H[i]=Integer.parseInt(posStr[3]);
								}
							}
						}
						else if(data.equals("color")){
							data = br.readLine();
							String[] colorStr = data.split(",");
							titleColor=Color.parseColor(colorStr[0]);
							timeColor=Color.parseColor(colorStr[1]);
							textColor=Color.parseColor(colorStr[2]);
						}
						data=br.readLine();
					}
					is.close();
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	
	}

}
