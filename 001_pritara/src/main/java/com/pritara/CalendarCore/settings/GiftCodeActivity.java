/*
 * Takes a gift code typed by the user, checks it locally, then posts it with device and version
 * details to a server and reads the reply body as a whole number. A positive number counts as
 * success, and the code's first letter picks the reward: C grants that many coins, U a gift item,
 * S the "hidestickers" item. Every failed check, exception or zero reply ends in the same failure
 * dialog. The request runs on the thread that handled the click.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GiftCodeActivity extends Activity {
	Context mContext;

	ImageView backButton;

	ImageButton submitButton;
	EditText promoteText;
	public final int CALL_INAPP = 0;
	boolean loadOK = false;
	/**
	 * Holds the granted amount so the coin dialog's OK callback can read it after showGiftDialog
	 * returns.
	 */
	int getCoins = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = GiftCodeActivity.this;
		super.onCreate(savedInstanceState);
		if (SystemSettings.getW() == 1080) {
			setContentView(R.layout.gift_code_big);
		} else {
			setContentView(R.layout.gift_code);
		}
		backButton = (ImageView) findViewById(R.id.morecoins_back);
		submitButton = (ImageButton) findViewById(R.id.promote_code_submit);
		submitButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		promoteText = (EditText) findViewById(R.id.promote_code_edit);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == backButton.getId()) {
				backToLastActivity();
			} else if (v.getId() == submitButton.getId()) {
				// A code passes the local check only if it starts with C, U or S in either case
				// and has at least 10 characters, e.g. "c12345678" (9 characters) fails at once
				// while "c123456789" goes to the server.
				if (promoteText.getText().length() > 0) {
					String s = promoteText.getText().toString().substring(0, 1);
					if (s.equals("C") || s.equals("c") || s.equals("U") || s.equals("u") || s.equals("S") || s.equals("s")) {
						if (promoteText.getText().toString().length() < 10) {
							showGiftDialog(0);
						} else {
							linkToServer();
						}
					} else {
						showGiftDialog(0);
					}
				} else {
					showGiftDialog(0);
				}
			}
		}
	};

	public void backToLastActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void linkToServer() {
		Log.i("com.pritara.Catlendar", "postToServer..................");
		// Above API 10 StrictMode rejects network calls on the main thread, so the policy is set
		// to permit everything before the blocking request.
		if (Build.VERSION.SDK_INT > 10) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpPost httppost = new HttpPost("http://gifts.example/GiftCode/checkGiftCode?");

		Log.i("com.pritara.Catlendar", "gift code..................");
		String appVer = "";
		try {
			// The app version name stays empty if the package lookup fails.
			appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
		nameValuePair.add(new BasicNameValuePair("code", promoteText.getText().toString()));
		nameValuePair.add(new BasicNameValuePair("device", SystemSettings.getDevice()));
		nameValuePair.add(new BasicNameValuePair("OSVer", SystemSettings.getVersion()));
		nameValuePair.add(new BasicNameValuePair("AppVer", appVer));

		try {
			// The fields are sent as a UTF-8 form-encoded body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

		} catch (UnsupportedEncodingException e1) {
			showGiftDialog(0);
			return;
		}

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			// A status other than 200 shows no dialog at all.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String coinStr = EntityUtils.toString(response.getEntity());
				// Removes all CR and LF characters so a reply like "25\r\n" parses as 25; any
				// other non-numeric text throws and ends in the failure dialog.
				while (coinStr.contains("\n") || coinStr.contains("\r")) {
					coinStr = coinStr.replaceAll("\n", "");
					coinStr = coinStr.replaceAll("\r", "");
				}
				int getCoins = Integer.valueOf(coinStr);
				showGiftDialog(getCoins);
			}
		} catch (ClientProtocolException e) {
			showGiftDialog(0);
		} catch (IOException e) {
			showGiftDialog(0);
		} catch (Exception e) {
			showGiftDialog(0);
		}
	}

	private void showGiftDialog(int coin) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("");
		// Only a positive amount counts as success, and the reward type comes from the first
		// letter of the field's current text.
		if (coin > 0) {//success
			getCoins = coin;
			String s = promoteText.getText().toString().substring(0, 1);

			if (s.equals("C") || s.equals("c")) {
				dialog.setMessage(getString(R.string.buy_getcoin).replace("xxxx", getCoins + ""));
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Passes the granted amount to BuySettings when the user confirms.
						BuySettings.setMyCoins(mContext, getCoins);
					}
				});
			} else if (s.equals("U") || s.equals("u")) {
				dialog.setMessage(R.string.more_coin_getgift);
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						BuySettings.setGiftItem(mContext);
						// Records the gift item, then sets the calendar flag from the stored gift
						// state before closing with RESULT_OK.
						CalendarSettings.setCalendar(BuySettings.getMyGiftItem(mContext));
						setResult(RESULT_OK);
						finish();
					}
				});
			} else if (s.equals("S") || s.equals("s")) {
				dialog.setMessage(R.string.giftcode_sticker);
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Records the "hidestickers" item as bought, then closes with RESULT_OK.
						BuySettings.setBuyItem(mContext, "hidestickers");
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		} else {// fail
			// The failure dialog's button only closes it, so the user stays on this screen to try
			// again.
			dialog.setMessage(R.string.more_coin_fail);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		}
		dialog.create();
		dialog.show();
	}
}
