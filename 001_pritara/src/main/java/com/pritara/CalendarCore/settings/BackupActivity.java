/*
 * Keeps named copies of the app database. The backup button copies the database file into the
 * backup folder under the typed name, and the list shows the files there, sorted by name. The
 * restore button copies the checked file back over the database file, and a row's delete goes
 * through MyHandler to a confirm dialog. The row lists _titleArrayList and _checkboxArrayList
 * share indexes with the adapter. loadBackupList rebuilds them after every backup or delete, which
 * also clears the checks.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.Catlendar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Backs the data up under a name (a copy of the database file in /sdcard/pritara/backup/),
 * lists the backups, restores the checked one, deletes one
 */
public class BackupActivity extends Activity {

	Context mContext;
	EditText nameEdit;
	ListView restoreListView;
	RestoreDataListAdapter mRestoreListAdapter;
	/**
	 * Backup file names in sorted order; row i of the list shows entry i.
	 */
	List<String> _titleArrayList;
	/**
	 * One entry per row, 1 when checked and 0 otherwise; MyHandler keeps at most one entry at 1.
	 */
	List<Integer> _checkboxArrayList;
	/**
	 * Row chosen for deletion; MyHandler sets it before opening the dialog that reads it.
	 */
	int forDeleteIndex = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;

		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		nameEdit = new EditText(mContext);
		nameEdit.setHint(R.string.backup_hint);
		nameEdit.setSingleLine(true);
		mLayout.addView(nameEdit);

		Button backupButton = new Button(mContext);
		backupButton.setText(R.string.backup_button);
		backupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backupData();
			}
		});
		mLayout.addView(backupButton);

		restoreListView = new ListView(mContext);
		restoreListView.setCacheColorHint(0);
		mLayout.addView(restoreListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button restoreButton = new Button(mContext);
		restoreButton.setText(R.string.restore_button);
		restoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoreData();
			}
		});
		mLayout.addView(restoreButton);

		setContentView(mLayout);

		// The adapter must exist before loadBackupList runs, because loadBackupList calls init on
		// it.
		mRestoreListAdapter = new RestoreDataListAdapter(mContext, new MyHandler());
		loadBackupList();
	}

	/** folder of the backups, one file per backup named as the user named it */
	private File getBackupDir() {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/pritara/backup/");
		// Creates the folder and any missing parents on first use; if the folder already exists
		// nothing changes.
		dir.mkdirs();
		return dir;
	}

	private File getDatabaseFile() {
		return getDatabasePath(DatabaseHelper.DATABASE_NAME);
	}

	public void loadBackupList() {
		String[] names = getBackupDir().list();
		// File.list gives null when the path cannot be listed, so an empty array keeps the sort
		// and the loop working.
		if (names == null) {
			names = new String[0];
		}
		// Sorting fixes the row order, so row i maps to the same name in both lists.
		Arrays.sort(names);

		// new lists each time: init clears the ones it was given before
		_titleArrayList = new ArrayList<String>();
		_checkboxArrayList = new ArrayList<Integer>();
		List<Integer> indexArrayList = new ArrayList<Integer>();
		for (int i = 0; i < names.length; i++) {
			_titleArrayList.add(names[i]);
			_checkboxArrayList.add(0);
			indexArrayList.add(i);
		}
		mRestoreListAdapter.init(_checkboxArrayList, _titleArrayList, indexArrayList);
		restoreListView.setAdapter(mRestoreListAdapter);
	}

	private void backupData() {
		String name = nameEdit.getText().toString().trim();
		// A name of only spaces trims to empty and is refused with a toast.
		if (name.equals("")) {
			Toast.makeText(mContext, R.string.backup_input_noword, Toast.LENGTH_LONG).show();
			return;
		}
		File backupFile = new File(getBackupDir(), name);
		// An existing name is refused, so a new backup never replaces another.
		if (backupFile.exists()) {
			Toast.makeText(mContext, R.string.backup_input_exist, Toast.LENGTH_LONG).show();
			return;
		}
		// Copies the database file byte for byte; the field is cleared and the list reloaded only
		// if the copy succeeds.
		if (copyFile(getDatabaseFile(), backupFile)) {
			Toast.makeText(mContext, R.string.backup_done, Toast.LENGTH_LONG).show();
			nameEdit.setText("");
			loadBackupList();
		}
	}

	/** the checked backup replaces the database file */
	private void restoreData() {
		// indexOf(1) finds the first checked row; when no row is checked, restore does nothing.
		int index = _checkboxArrayList.indexOf(1);
		if (index < 0) {
			return;
		}
		// The backup overwrites the database file in place, at the path getDatabasePath gives.
		if (copyFile(new File(getBackupDir(), _titleArrayList.get(index)), getDatabaseFile())) {
			Toast.makeText(mContext, R.string.restore_done, Toast.LENGTH_LONG).show();
		}
	}

	private boolean copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of file, which ends the loop; each pass writes only the len
			// bytes just read.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void showDeleteAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title is the delete_title text followed by the backup's name.
		builder.setTitle(getResources().getString(R.string.delete_title) + _titleArrayList.get(forDeleteIndex));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new File(getBackupDir(), _titleArrayList.get(forDeleteIndex)).delete();
				// Reloading rebuilds both lists, so the deleted name disappears and the row
				// indexes stay aligned.
				loadBackupList();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * what 1: a checkbox changed (arg1 row, arg2 1 checked); only one backup stays checked.
	 * what 2: delete the backup of row arg1.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Unchecking a row (arg2 not 1) changes nothing here. Checking row 2 of three rows
				// sets the list to 0, 0, 1, which clears any other check, and then redraws the
				// list.
				if (msg.arg2 == 1) {
					for (int i = 0; i < _checkboxArrayList.size(); i++) {
						_checkboxArrayList.set(i, (i == msg.arg1) ? 1 : 0);
					}
					mRestoreListAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				forDeleteIndex = msg.arg1;
				showDeleteAlertDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
