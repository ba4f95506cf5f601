/*
 * Keeps the app's SQLite database, dbbirthday.sqlite, in the app's database folder. If the file is
 * missing it is created and then overwritten with a copy bundled in the assets; if it exists it is
 * opened directly. The imagedetail table holds photo rows with their position and crop index,
 * cropdetail maps a crop index to an image URI, and instaimage holds URIs. Each write method gets
 * a writable database, runs one statement and closes it again.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import photo.album.model.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "dbbirthday.sqlite";
	public SQLiteDatabase database;
	private Context context;
    private String databasePath = "";
	private static String IMAGE_TABLE = "imagedetail";
	private static String CROP_TABLE = "cropdetail";
	private static String INSTA_TABLE = "instaimage";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
		// Folder of the database file with a trailing slash, such as .../databases/, so DB_NAME
		// can be appended.
		databasePath = context.getDatabasePath(DB_NAME).getParent() + "/";
		if (this.databaseExists()) {
			// The database field is set only by openDatabase, so after a first-run copy it stays
			// null.
			this.openDatabase();
		} else {
			this.prepareDatabase();
		}
	}

	private boolean databaseExists() {
		boolean exist = false;
		try {
			String dbFile = databasePath + DB_NAME;
			File f = new File(dbFile);
			exist = f.exists();
		} catch (SQLiteException sqle) {
			// database don't exist yet.
			System.out.println("Database doesn't exist");
		}
		return exist;
	}

	private void copyDatabaseFromAssets() throws IOException {
		InputStream is = context.getAssets().open(DB_NAME);
		OutputStream os = new FileOutputStream(databasePath + DB_NAME);
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1 KB chunks until read returns no more bytes.
		while ((length = is.read(buffer)) > 0) {
			os.write(buffer, 0, length);
		}
		os.flush();
		os.close();
		is.close();
	}

	public void prepareDatabase() {
		if (!this.databaseExists()) {
			// Creating the database through the helper first makes sure the file and its folder
			// exist before the asset copy overwrites it.
			this.getReadableDatabase();
			try {
				copyDatabaseFromAssets();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy is rethrown as an Error rather than a checked exception.
				throw new Error("Error copying database");
			}
		}
	}


	public void deleteByCropIndex(int cropIndex) {
		SQLiteDatabase db = getWritableDatabase();
		String where = " cropindex = ? ";
		String args[] = new String[] { String.valueOf(cropIndex) };

		// Rows in both tables that share the crop index are removed.
		db.delete(IMAGE_TABLE, where, args);
		db.delete(CROP_TABLE, where, args);
		db.close();
	}

	public void updateCropIndex(int indexId, int cropIndex) {
		SQLiteDatabase db = getWritableDatabase();
		String where = " indexid = ?";
		String args[] = new String[] { String.valueOf(indexId) };
		ContentValues cv = new ContentValues();
		cv.put("cropindex", cropIndex);
		db.update(IMAGE_TABLE, cv, where, args);
		db.close();
	}

	public void insertCropDetail(int cropIndex, String imageUri) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("cropindex", cropIndex);
		cv.put("imguri", imageUri);
		db.insert(CROP_TABLE, null, cv);
		db.close();
	}

	public void insertImage(PhotoItem photoitem) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The photo's _GroupId fills both indexid and imgid, and the two flags are stored as the
		// text false.
		cv.put("indexid", photoitem._GroupId);
		cv.put("imgid", photoitem._GroupId);
		cv.put("imguri", photoitem._Path);
		cv.put("cropindex", photoitem.cropIndex);
		cv.put("isfb", "false");
		cv.put("imgpos", photoitem._PreviousOrder);
		cv.put("isdrop", "false");
		db.insert(IMAGE_TABLE, null, cv);
		db.close();
	}

	public void openDatabase() {
		String sqlpath = databasePath + DB_NAME;
		database = SQLiteDatabase.openDatabase(sqlpath, null,
				SQLiteDatabase.OPEN_READWRITE);
		// Runs the CREATE TABLE IF NOT EXISTS statements so a copied file gets any missing tables.
		onCreate(database);
	}

	public void deleteImageByPosition(int position) {
		SQLiteDatabase db = getWritableDatabase();
		// Every row with this position is deleted, however many there are.
		String where = " imgpos = ? ";
		String args[] = new String[] { String.valueOf(position) };

		db.delete(IMAGE_TABLE, where, args);
		db.close();
	}

	public void updateImagePosition(int indexId, int position) {
		SQLiteDatabase db = getWritableDatabase();
		String where = " indexid = ?";
		String args[] = new String[] { String.valueOf(indexId) };
		ContentValues cv = new ContentValues();
		cv.put("imgpos", position);
		db.update(IMAGE_TABLE, cv, where, args);
		db.close();
	}

	public void updateCropUri(int cropIndex, String imageUri) {
		SQLiteDatabase db = getWritableDatabase();
		String where = " cropindex = ?";
		String args[] = new String[] { String.valueOf(cropIndex) };
		ContentValues cv = new ContentValues();
		cv.put("imguri", imageUri);
		db.update(CROP_TABLE, cv, where, args);
		db.close();
	}

	public void clearAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(IMAGE_TABLE, null, null);
		db.delete(CROP_TABLE, null, null);
		db.close();
	}

	public synchronized void close() {

		// Closes the handle opened by openDatabase, then the helper's own.
		if (database != null)
			database.close();

		super.close();

	}

	/**
	 * Each table is created only if absent, so running this on an existing database changes
	 * nothing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {


		String query1 = "CREATE TABLE IF NOT EXISTS " + INSTA_TABLE
				+ "(imguri VARCHAR)";
		db.execSQL(query1);

		String query = "CREATE TABLE IF NOT EXISTS " + IMAGE_TABLE
				+ "(indexid INTEGER," + "imgid INTEGER," + "imguri VARCHAR,"
				+ "cropindex INTEGER," + "isfb BOOL," + "imgpos INTEGER,"
				+ "isdrop BOOL)";
		db.execSQL(query);

		query = "CREATE TABLE IF NOT EXISTS " + CROP_TABLE + "("
				+ "cropindex INTEGER," + "imguri VARCHAR" + ")";
		db.execSQL(query);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

}
