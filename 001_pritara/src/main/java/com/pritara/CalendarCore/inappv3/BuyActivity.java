package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.vending.billing.BillingService;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.Catlendar.R;

import java.util.Arrays;

/**
 * The purchase screen the locked features open with "show" and an optional "buyItem"; without a
 * buyItem the full edition is bought. A paid item is stored encoded in BuyDatabase, which
 * SplashActivity replays, and opened in BuySettings or CalendarSettings before RESULT_OK, since the
 * callers re-read those. Unpaid, it says so and ends with RESULT_CANCELED.
 */
public class BuyActivity extends Activity
{
	String buyItem;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		buyItem = getIntent().getStringExtra("buyItem");
		if(buyItem == null)
		{
			buyItem = CalendarSettings.FULL_ITEM;
		}

		if(BillingService.purchase(buyItem))
		{
			savePurchase();
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			setResult(RESULT_CANCELED);
			showNotPaidDialog();
		}
	}

	private void savePurchase()
	{
		BuyDatabase mbuydb = new BuyDatabase(this);
		mbuydb.insert(new RandomXorObfuscator(this).perform(buyItem));
		mbuydb.close();

		int book = Arrays.asList(BuySettings.stickerItems).indexOf(buyItem);
		if(buyItem.equals(CalendarSettings.FULL_ITEM))
		{
			CalendarSettings.setCalendar(buyItem);
		}
		else if(book >= 0)
		{
			BuySettings.setStickerItemOpen(this, book);
		}
		else
		{
			BuySettings.setItemOpen(this, buyItem);
		}
	}

	private void showNotPaidDialog()
	{
		android.app.AlertDialog.Builder myBuder = new android.app.AlertDialog.Builder(this);
		myBuder.setTitle(R.string.billing_not_supported_title);
		myBuder.setMessage(R.string.billing_not_supported_message);
		myBuder.setPositiveButton(R.string.ok, null);
		myBuder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				finish();
			}
		});
		myBuder.show();
	}
}
