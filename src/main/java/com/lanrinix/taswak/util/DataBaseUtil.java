package com.lanrinix.taswak.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseUtil {

	// The Android's default system path of your application database.
	private static String DATABASE_PATH = "";
	private static final String DATABASE_NAME = "tasawk";
	private static final int DATABASE_VERSION = 1;
	private static final boolean USE_BUNDLED_DATABASE = true;
	private static final String TAG = "hammad";

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public static void createDatabase(Context context) {
		// From API 17 the databases directory is found by replacing "files" in the files path;
		// this replaces every occurrence, including any inside the package path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DATABASE_PATH = context.getFilesDir().getAbsolutePath()
					.replace("files", "databases")
					+ File.separator;
		} else {
			DATABASE_PATH = context.getFilesDir().getParent()
					+ "/databases/";
		}
		// DATABASE_PATH is static and rebuilt on each call, so copyDatabase is only valid after
		// createDatabase has set it.
		DATABASE_PATH = DATABASE_PATH + DATABASE_NAME;
		try {
			File f = new File(DATABASE_PATH);
			if (f.exists()) {
				Log.i(TAG, "Database exists");
				// Retrieve the database
				SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(
						DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
				int oldVersion = checkDB.getVersion();
				int newVersion = DATABASE_VERSION;
				checkDB.close();
				// A version mismatch replaces the whole local database with the bundled asset,
				// discarding its stored data.
				if (newVersion != oldVersion) {
					Log.i(TAG, "Not the right version");
					copyDatabase(context);
				}
			} else {
				Log.i(TAG, "Database does not exist");
				// Opening through the helper first creates the databases directory and file so the
				// copy has a place to write to.
				DataBaseHelper helper = DataBaseHelper
						.getInstance(context);
				SQLiteDatabase database = helper.getWritableDatabase();
				database.close();
				copyDatabase(context);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring byte stream.
	 * */
	private static void copyDatabase(Context context) throws IOException {
		Log.i(TAG, "Begining copy database");

		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		OutputStream myOutput = null;
		// Path to the just created empty db
		String outFileName = DATABASE_PATH;
		// Delete database if it already exists
		File f = new File(outFileName);
		if (f.exists()) {
			f.delete();
		}
		try {
			// Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; stopping on 0 as well is safe here because a read into
			// a non-empty buffer returns at least one byte before the end.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// Close the streams, also when the copy fails
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}
		Log.i(TAG, "Finished copying db");
	}
}
