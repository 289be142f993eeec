/*
 * Shows the user's coin balance and offers ways to earn or buy coins: a rating button and a
 * social-page button that each pay a one-time reward, a buy button that opens the in-app purchase
 * screen, and a promo code field checked against a remote server. onCreate wires every control to
 * the single mOnClickListener, which dispatches by view id. Coin totals and one-time flags are
 * read and written through BuySettings, and updateMyCoinText runs after each change so the label
 * matches the stored balance. Results come back through onActivityResult from the purchase screen,
 * and are handed to the caller through setResult and finish.
 */
package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MoreCoinsActivity extends Activity
{
	ImageButton submitButton; 
	Button showBuy;
	ImageButton showRate;
	ImageButton showLike;
	
	ImageView backButton;
	
	EditText promoteText;
	TextView pointsTextView;
	TextView googlePlayTextView;
	Context mContext;
	/**
	 * Request code passed to startActivityForResult in goToInApp and matched again in
	 * onActivityResult.
	 */
	public final int CALL_INAPP = 0;
	
	boolean loadOK = false;
	/**
	 * Coin count from the last server reply, kept in a field because the gift dialog's OK listener
	 * runs later and reads it then.
	 */
	int getCoins = 0;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Kept so the anonymous listeners and the BuySettings calls can reach this activity.
    	mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_coins);
        
        showBuy = (Button)findViewById(R.id.shopping_item_buy);
        showRate = (ImageButton)findViewById(R.id.comment_btn);
        showLike = (ImageButton)findViewById(R.id.facebook_btn);
        
        backButton = (ImageView)findViewById(R.id.morecoins_back);
        
        promoteText = (EditText)findViewById(R.id.promote_code_edit);
        
        submitButton = (ImageButton)findViewById(R.id.promote_code_submit);
        submitButton.setOnClickListener(mOnClickListener);
        
		showBuy.setOnClickListener(mOnClickListener);
		showRate.setOnClickListener(mOnClickListener);
		showLike.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		
		pointsTextView = (TextView)findViewById(R.id.user_coins);
		googlePlayTextView = (TextView)findViewById(R.id.shopping_item_text);
		
		// The purchase label shows the fixed number 100000, not a value read from settings.
		googlePlayTextView.setText(String.valueOf(100000));

		updateMyCoinText();
		
		// Rewards already claimed get the same disabled state and background the click handler
		// sets, so each button can be pressed only until its flag is stored.
		if(BuySettings.getBuyItem(mContext, "ratecomment"))
		{
			showRate.setEnabled(false);
			showRate.setBackgroundResource(R.drawable.shop_btn_3_1);
		}
        if(BuySettings.getBuyItem(mContext, "fblike"))
        {
			showLike.setEnabled(false);
			showLike.setBackgroundResource(R.drawable.shop_btn_2_1);
        }
    }
    
    /**
     * Reads the stored balance from BuySettings; called after every coin change and when the
     * purchase screen returns.
     */
    private void updateMyCoinText()
    {
		int myCoins = BuySettings.getMyCoins(mContext);
		pointsTextView.setText(String.valueOf(myCoins));    	
    }
    
    /**
     * Each purchase option opens the purchase screen with its own show value, 3 for the positive
     * button and 2 for the neutral one; cancel only closes the dialog.
     */
    private void showBuyDialog()
    {
    	android.app.AlertDialog.Builder myBuder = new android.app.AlertDialog.Builder(this);
    	myBuder.setTitle(R.string.more_coin_buytitle);
    	myBuder.setMessage(R.string.more_coin_buymsg);
    	myBuder.setPositiveButton(mContext.getResources().getString(R.string.more_coin_buy01), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				goToInApp(3);
			}    		
    	});
    	myBuder.setNeutralButton(R.string.more_coin_buy02, new DialogInterface.OnClickListener() 
    	{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				goToInApp(2);
			}    		
    	});
    	myBuder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}    		
    	});
    	myBuder.create();
    	myBuder.show();
    }
    
    /**
     * One listener for every control; it compares the clicked view's id with each field's id in
     * turn, so each control needs a distinct layout id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
			if(v.getId() == showRate.getId())
			{
				// The flag and the 1000 coins are stored before the store page is opened, so the
				// reward is recorded even when no app can handle the intent.
				BuySettings.setBuyItem(mContext, "ratecomment");
				BuySettings.setMyCoins(mContext, 1000);
				updateMyCoinText();
				
				showRate.setEnabled(false);
				showRate.setBackgroundResource(R.drawable.shop_btn_3_1);
				
				Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
				Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "Couldn't launch the market", Toast.LENGTH_LONG).show();
				}
			}
			else if(v.getId() == showLike.getId())
			{
				BuySettings.setBuyItem(mContext, "fblike");
				BuySettings.setMyCoins(mContext, 1000);
				updateMyCoinText();
				
				showLike.setEnabled(false);
				showLike.setBackgroundResource(R.drawable.shop_btn_2_1);
				
				// Same order as the rating branch: flag and coins are saved first, then the page
				// is opened.
				Uri uri = Uri.parse("https://www.facebook.com/ExamplePage");
				
				Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "Couldn't launch the url", Toast.LENGTH_LONG).show();
				}
			}
			else if(v.getId() == showBuy.getId())
			{
				showBuyDialog();
			}
			else if(v.getId() == backButton.getId())
			{
				backToLastActivity();
			}
			else if(v.getId() == submitButton.getId())
			{
				// Only codes that start with C, c, U or u and are at least 10 characters long
				// reach the server; empty, short or other codes get the failure dialog at once.
				// For example "C123" fails locally, while "u123456789" (10 characters) is posted.
				if(promoteText.getText().length() > 0)
				{
					String code = promoteText.getText().toString().substring(0, 1);
					if(code.equals("C") || code.equals("c") || code.equals("U") || code.equals("u"))
					{
						if(promoteText.getText().toString().length() < 10)
						{
							showGiftDialog(0);
						}
						else
						{
							linkToServer();
						}
					}
					else
					{
						showGiftDialog(0);
					}
				}
				else
				{
					showGiftDialog(0);
				}
			}
		}    	
    };
    
    /**
     * Reports RESULT_OK to the caller whichever way the screen is left.
     */
    public void backToLastActivity()
    {
		setResult(RESULT_OK);
		finish();    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key also goes through backToLastActivity so the result is set before the
		// default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backToLastActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * d is sent as the "show" extra to BuyActivity; the result returns in onActivityResult under
     * CALL_INAPP.
     */
    public void goToInApp(int d)
    {
    	Intent myIntent = new Intent();
		myIntent.setClassName("com.pritara.Catlendar", "com.pritara.CalendarCore.inappv3.BuyActivity");
		
		Bundle myBundle = new Bundle();
		myBundle.putInt("show", d);
		
		myIntent.putExtras(myBundle);
		startActivityForResult(myIntent, CALL_INAPP);    	
    }
    
	private void linkToServer()
	{
		Log.i("com.pritara.Catlendar", "postToServer..................");
		// The POST runs on the UI thread that handled the click; lifting the thread policy on API
		// levels above 10 stops the network call being rejected, which would otherwise land in the
		// generic catch and show the failure dialog.
		if (android.os.Build.VERSION.SDK_INT > 10) 
		{  
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
			StrictMode.setThreadPolicy(policy);  
		}
		String url = "https://gifts.example/GiftCode/checkGiftCode?";
		HttpPost httppost = new HttpPost(url);
		
		Log.i("com.pritara.Catlendar", "gift code.................." + promoteText.getText().toString());
		
		// If the package lookup fails, AppVer is sent as an empty string.
		String v = "";
	    try
	    {
	    	v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	    }	    		

	    List <NameValuePair> pairList = new ArrayList <NameValuePair>();
	    pairList.add(new BasicNameValuePair("appid", "2")); 
	    pairList.add(new BasicNameValuePair("code", promoteText.getText().toString()));
	    pairList.add(new BasicNameValuePair("device", SystemSettings.getDevice()));
	    pairList.add(new BasicNameValuePair("OSVer", SystemSettings.getVersion()));
	    pairList.add(new BasicNameValuePair("AppVer", v));
	    
	    try 
	    {  
	        httppost.setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));  
	        try 
	        {  
	        	HttpResponse response = new DefaultHttpClient().execute(httppost);  
	            // Only a 200 reply is handled; any other status returns without showing a dialog.
	            if (response.getStatusLine().getStatusCode() == 200)
	            {
	            	String strResult = EntityUtils.toString(response.getEntity());
	            	// Line breaks are stripped so the body can be parsed as an integer; a body
	            	// that still is not a number throws NumberFormatException, which the generic
	            	// catch turns into the failure dialog.
	            	while(strResult.contains("\n") || strResult.contains("\r")) 
	            	{
	            		strResult = strResult.replaceAll("\n", "");
	            		strResult = strResult.replaceAll("\r", ""); 
	            	}

	            	showGiftDialog(Integer.valueOf(strResult));
	            } 
	        }
	        catch (ClientProtocolException e)
	        { 
	        	showGiftDialog(0);
	        } 
	        catch (IOException e)
	        {
	        	showGiftDialog(0); 
	        } catch (Exception e) {
	        	showGiftDialog(0);
			}
	    }
	    catch (UnsupportedEncodingException e) 
	    {
	    	showGiftDialog(0);
	    }
	}
	
	/**
	 * r is the server's result; zero or less shows the failure message. For r > 0 the code's first
	 * letter picks the reward: C or c grants r coins when OK is pressed, U or u grants a gift item
	 * and closes the screen.
	 */
	private void showGiftDialog(int r)
	{
		android.app.AlertDialog.Builder giftBuder = new android.app.AlertDialog.Builder(this);
		giftBuder.setTitle("");
		if(r > 0)
		{
			getCoins = r;
			String code = "";
			code = promoteText.getText().toString().substring(0, 1);
			if(code.equals("C") || code.equals("c"))
			{
				// The placeholder xxxx in the string resource is replaced by the count, so r = 500
				// puts 500 into the message.
				giftBuder.setMessage(getString(R.string.buy_getcoin).replace("xxxx", String.valueOf(getCoins)));
				giftBuder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						BuySettings.setMyCoins(mContext, getCoins);
						updateMyCoinText();
					}					
				});				
			}
			else if(code.equals("U") || code.equals("u"))
			{
				giftBuder.setMessage(R.string.more_coin_getgift);
				giftBuder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Stores the gift, passes it to the calendar settings, then finishes with
						// RESULT_OK so the caller sees the change.
						BuySettings.setGiftItem(mContext);
						CalendarSettings.setCalendar(BuySettings.getMyGiftItem(mContext));
						setResult(RESULT_OK);
						finish();
					}					
				});				
			}
		}
		else
		{
			giftBuder.setMessage(R.string.more_coin_fail);
			giftBuder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					
				}					
			});
		}
    	giftBuder.create();
    	giftBuder.show();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case CALL_INAPP:
				// The balance is reloaded whether the purchase finished or was cancelled.
				if((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED))
				{
					updateMyCoinText();
				}
				break;
		}
	}	
	
}
