/*
 * Lets the user turn a password lock on or off, set a first password or replace an existing one,
 * with the value kept under the "password" key of the "Preference" shared preferences. onCreate
 * reads whether a password exists, checks the matching radio button, and the radio listener
 * switches one set of fields between two layouts through showOpenLockUI and showCloseLockUI. The
 * save button validates the fields in a fixed order, stops at the first failure with a toast, then
 * writes or removes the password. After a write, a dialog offers to email the new password, and
 * finish is reached only through backToLastActivity.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

public class PasswordActivity extends Activity {
	public static final String DEBUG = "PasswordActivity";
	
	/**
	 * Snapshot taken once in onCreate; the save handler branches on it rather than on a fresh
	 * read, and saving on this screen does not update it.
	 */
	boolean isHasExistPassWord = false;
	/**
	 * Refilled on every isExistPassword call, null when nothing is stored, and compared with the
	 * typed old password on save.
	 */
	String oldPassWord = "";
	
	EditText oldPasswordText;
	ViewGroup oldPasswordView;
	EditText new1PasswordText;
	EditText new2PasswordText;
	ImageView changePasswordView;
	ImageView backButton;
	ImageView saveButton;
	ViewGroup mLayout;
	Context mContext;
	RadioGroup passwordRadioGroup;
	TextView oldPasswordTitle;
	TextView new1PasswordTitle;
	TextView new2PasswordTitle;
	
	boolean firstEnter = true;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // requestWindowFeature has to run before setContentView, which the platform enforces by
		 // throwing.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);	
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                   WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// The larger layout is used only when SystemSettings.getW() returns exactly 1080; any
			// other value gets the default layout.
			if(SystemSettings.getW()==1080){
				setContentView(R.layout.password_big);
			}else{
				setContentView(R.layout.password);
			}
			
			mContext = this;

			oldPasswordText = (EditText) findViewById(R.id.old_password_edit);
			oldPasswordView = (ViewGroup) findViewById(R.id.setting_old_password_view);
			oldPasswordTitle = (TextView)findViewById(R.id.old_password_title_bar);
			
			new1PasswordText = (EditText) findViewById(R.id.new_password_edit1);
			new1PasswordTitle = (TextView)findViewById(R.id.new_password_title1);
			new2PasswordText = (EditText) findViewById(R.id.new_password_edit2);
			new2PasswordTitle = (TextView)findViewById(R.id.new_password_title2);
			changePasswordView = (ImageView) findViewById(R.id.setting_change_title);
			
			oldPasswordText.setText("");
			new1PasswordText.setText("");
			new2PasswordText.setText("");
			
			// Also loads oldPassWord, which the save handler later compares with the old-password
			// field.
			isHasExistPassWord = isExistPassword();
			
			passwordRadioGroup = (RadioGroup)findViewById(R.id.password_radioGroup);
	        
			passwordRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	            	
	            	if (checkedId == R.id.lock_on){
	            		showOpenLockUI();
	                }
	            	else{
	            		showCloseLockUI();	            		
	            	}
	            }
	        });
			
			// The listener is registered before this check() call, so check() may already run one
			// of the show methods; the explicit call keeps the layout right even when the
			// selection does not change.
			if(isHasExistPassWord==true){
				passwordRadioGroup.check(R.id.lock_on);				
				showOpenLockUI();
			}else{
				passwordRadioGroup.check(R.id.lock_off);
				showCloseLockUI();
			}
					
			backButton = (ImageView) findViewById(R.id.setting_back);
			backButton.setOnClickListener(mOnClickListener);
			
			saveButton = (ImageView)findViewById(R.id.setting_change_ok);
			saveButton.setOnClickListener(mOnClickListener);
			
			mLayout = (ViewGroup) findViewById(R.id.root_layout);
	 }
	 /**
	  * Lock-off layout: both new-password fields are hidden, and the old-password field and title
	  * stay visible only while a password is stored, because removing it needs the current one
	  * typed in.
	  */
	 public void showCloseLockUI(){
		 
		 if(isExistPassword() == true){
			changePasswordView.setVisibility(View.VISIBLE);
			oldPasswordText.setVisibility(View.VISIBLE);
			oldPasswordView.setVisibility(View.VISIBLE);
			oldPasswordTitle.setVisibility(View.VISIBLE);
		 }else{
			changePasswordView.setVisibility(View.GONE);
			oldPasswordText.setVisibility(View.GONE);
			oldPasswordView.setVisibility(View.GONE);
			oldPasswordTitle.setVisibility(View.GONE);
		 }
		 new1PasswordText.setVisibility(View.GONE);
		 new2PasswordText.setVisibility(View.GONE);
		 new1PasswordTitle.setVisibility(View.GONE);
		 new2PasswordTitle.setVisibility(View.GONE);
		 
	 }
	 
	 /**
	  * Lock-on layout: the two new-password fields are always shown, and the old-password field
	  * only when a password already exists, which is the change case rather than the first-time
	  * case.
	  */
	 public void showOpenLockUI(){
		 if(isExistPassword() == true){
			 oldPasswordText.setVisibility(View.VISIBLE);
			 oldPasswordView.setVisibility(View.VISIBLE);
			 oldPasswordTitle.setVisibility(View.VISIBLE);
			}else{
				
				oldPasswordText.setVisibility(View.GONE);
				oldPasswordView.setVisibility(View.GONE);
				oldPasswordTitle.setVisibility(View.GONE);
				if(firstEnter==true)
					firstEnter= false;
			}
			changePasswordView.setVisibility(View.VISIBLE);
			new1PasswordText.setVisibility(View.VISIBLE);
			new2PasswordText.setVisibility(View.VISIBLE);
			new1PasswordTitle.setVisibility(View.VISIBLE);
			new2PasswordTitle.setVisibility(View.VISIBLE);
	 }
	 

	 private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	        switch (v.getId()){
	        	case R.id.setting_back:{
	        		backToLastActivity();
	        		break;
	        	}
	        	case R.id.setting_change_ok:{
	        		// With the lock on and a password stored, the checks run in this order: old
	        		// field non-empty, old field equal to oldPassWord, both new fields non-empty,
	        		// new fields equal; stored "1234" typed as "1243" stops at the second check.
	        		if (passwordRadioGroup.getCheckedRadioButtonId()==R.id.lock_on){
	        			//密碼鎖定開啟
	        			   Log.d(DEBUG, "密碼鎖定開啟" );
	        			   if (isHasExistPassWord) {
								String old = oldPasswordText.getText().toString();
								if (old.equals("")) {
									Toast.makeText(mContext,
											R.string.setting_password_error_nullold,
											Toast.LENGTH_LONG).show();
									return;
								}
								if (!old.equals(oldPassWord)) {
									Toast.makeText(mContext,
											R.string.setting_password_error_old,
											Toast.LENGTH_LONG).show();
									return;
								}
								String new1 = new1PasswordText.getText().toString();
								String new2 = new2PasswordText.getText().toString();
								if(new1.equals("")||new2.equals("")){
									Toast.makeText(mContext,
											R.string.setting_password_error_nullnew,
											Toast.LENGTH_LONG).show();
									return;
								}
								if (!new1.equals(new2)) {
									Toast.makeText(mContext,
											R.string.setting_password_error_new,
											Toast.LENGTH_LONG).show();
									return;
								}
								// updatePassword and saveNewPassword write the same key, so either
								// branch simply overwrites the stored value.
								updatePassword(new1);
								Toast.makeText(mContext,
										R.string.setting_new_password_update,
										Toast.LENGTH_LONG).show();
								checkSendEmail();
							} //end of if (isHasExistPassWord)
	        			   
	        			   else {
								// First password: there is no old-password check, and only the two
								// new fields must be non-empty and equal.
								String new1 = new1PasswordText.getText().toString();
								String new2 = new2PasswordText.getText().toString();
								if(new1.equals("")||new2.equals("")){
									Toast.makeText(mContext,
											R.string.setting_password_error_nullnew,
											Toast.LENGTH_LONG).show();
									return;
								}
								if (!new1.equals(new2)) {
									Toast.makeText(mContext,
											R.string.setting_password_error_new,
											Toast.LENGTH_LONG).show();
									return;
								}
								saveNewPassword(new1);
								Toast.makeText(mContext,
										R.string.setting_new_password_ok,
										Toast.LENGTH_LONG).show();
								checkSendEmail();
						
	        			   }//end of else
							
	        			} //end of 密碼鎖定開啟
	        		
	        		else{
	        			// 密碼鎖定關閉
	        			Log.d(DEBUG, "密碼鎖定關閉" );
	        			// Turning the lock off asks for the current password only when one is
	        			// stored; with none stored, saving just closes the screen.
	        			if (isHasExistPassWord) {
							String old = oldPasswordText.getText().toString();
							if (old.equals("")) {
								Toast.makeText(mContext,
										R.string.setting_password_error_nullold,
										Toast.LENGTH_LONG).show();
								return;
							}
							if (!old.equals(oldPassWord)) {
								Toast.makeText(mContext,
										R.string.setting_password_error_old,
										Toast.LENGTH_LONG).show();
								return;
							}
	        				// Removing the key here means the next isExistPassword call reports no
	        				// password.
	        				deletePassword();
	        				backToLastActivity();
	        			}//end if of isHasExistPassWord
	                     else{
	                    	 backToLastActivity();
	                     }
	        		}//end of else 密碼鎖定關閉
	        	}//end of case R.id.setting_change_ok
	        }
	    }
	    		
	};
	/**
	 * OK leads to sendEmail, which finishes the screen itself; Cancel leads to showKeepDialog,
	 * which finishes it when its OK button is tapped.
	 */
	private void checkSendEmail() {
		

		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.setting_password_emial_hint))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								sendEmail();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showKeepDialog();
							}
						}).create().show();
	}
	private void sendEmail(){
		// The second new-password field already passed the equality check against the first before
		// this dialog appeared.
		String new2 = new2PasswordText.getText().toString();
		Intent intent = new Intent(Intent.ACTION_SEND);  
		intent.setType("message/rfc822");  
		// The empty recipient list leaves the address for the user to enter in the chosen mail
		// app, and the message/rfc822 type asks for apps that handle mail.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});  
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_password_emial_subject));  
		intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.setting_password_emial_content)+new2);  
		// If starting the chooser throws ActivityNotFoundException, the showKeepDialog prompt is
		// shown instead.
		try {      
			startActivity(Intent.createChooser(intent, "Send Email..."));  
		} catch (ActivityNotFoundException ex) {  
			showKeepDialog();
		}  
		// Runs after the try block in both cases, finishing this screen.
		backToLastActivity();
	}
	/**
	 * Plain message dialog whose only button, OK, finishes the screen.
	 */
	private void showKeepDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PasswordActivity.this);
		builder.setMessage(getString(R.string.setting_password_keep));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				backToLastActivity();
			}
		});

		builder.create();
		builder.show();
	}
	
	/**
	 * Reads "password" with a null default, so any stored string, even an empty one, counts as
	 * existing; oldPassWord is updated as a side effect.
	 */
	private boolean isExistPassword() {
		SharedPreferences SP = getSharedPreferences("Preference",
				Context.MODE_PRIVATE);
		oldPassWord = SP.getString("password", null);
		if (oldPassWord == null)
			return false;
		else
			return true;
	}
	
	/**
	 * commit writes synchronously; its boolean result is not checked.
	 */
	private void updatePassword(String password) {
		SharedPreferences SP = getSharedPreferences("Preference",
				Context.MODE_PRIVATE);
		SP.edit().putString("password", password).commit();
	}

	private void saveNewPassword(String password) {
		SharedPreferences SP = getSharedPreferences("Preference",
				Context.MODE_PRIVATE);
		SP.edit().putString("password", password).commit();
	}
	/**
	 * Putting null through the editor removes the key, so isExistPassword returns false
	 * afterwards.
	 */
	private void deletePassword() {
		SharedPreferences SP = getSharedPreferences("Preference",
				Context.MODE_PRIVATE);
		SP.edit().putString("password", null).commit();
	}
	
	/**
	 * Every exit reports RESULT_OK, including the back button and the lock-off path with no
	 * password, so the result code does not show whether anything changed.
	 */
	public void backToLastActivity() {
		setResult(RESULT_OK);
		finish();
	}

	
}
