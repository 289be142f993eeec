/*
 * Maps a background number to its layout class, and each class reads its config asset while it is
 * being constructed.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;

public class BackgroundFactory {
	
	/**
	 * Numbers 1 to 18 select BG001 to BG018. Any other value, including 0, returns null, so
	 * callers must check the result; BG000 itself is never returned.
	 */
	public static BackgroundBase createBackground(int index,Context context) {
		if(index==1){
			return new BG001(context);
		}else if(index==2){
			return new BG002(context);
		}else if(index==3){
			return new BG003(context);
		}else if(index==4){
			return new BG004(context);
		}else if(index==5){
			return new BG005(context);
		}else if(index==6){
			return new BG006(context);
		}else if(index==7){
			return new BG007(context);
		}else if(index==8){
			return new BG008(context);
		}else if(index==9){
			return new BG009(context);
		}else if(index==10){
			return new BG010(context);
		}else if(index==11){
			return new BG011(context);
		}else if(index==12){
			return new BG012(context);
		}else if(index==13){
			return new BG013(context);
		}else if(index==14){
			return new BG014(context);
		}else if(index==15){
			return new BG015(context);
		}else if(index==16){
			return new BG016(context);
		}else if(index==17){
			return new BG017(context);
		}else if(index==18){
			return new BG018(context);
		}
		return null;
	}
}
