/*
 * Keeps a SQLite database of picked images and their crop entries, shipped prebuilt as an asset
 * and copied into the app's databases folder on first run. The constructor either opens the
 * existing file read-write, running onCreate so all three tables exist, or copies the asset. Later
 * operations each take a database from getWritableDatabase and close it when done. loadImages
 * reads imagedetail rows into FrameItem objects appended to the shared AppData.frameList.
 */
package jalvomex.weddingmoviemaker.tovideo.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

public class DatabaseHelper extends SQLiteOpenHelper {

	@SuppressLint("SdCardPath")

	private static String databaseName = "imgdata.sqlite";
	private static String imageTable = "imagedetail";
	private static String cropTable = "cropdetail";
	private static String instaTable = "instaimage";
	public SQLiteDatabase database;
	private Context context;
	/**
	 * Built in the constructor from the package name; databaseExists and copyFromAssets both join
	 * it with databaseName.
	 */
	private String databasePath = "";

	/**
	 * Fails with an Error, not an IOException, when the asset copy fails, because createDatabase
	 * wraps that failure.
	 */
	public DatabaseHelper(Context context) throws IOException {
		super(context, databaseName, null, 1);
		this.context = context;

		databasePath = "/data/data/"
				+ this.context.getApplicationContext().getPackageName()
				+ "/databases/";

		if (databaseExists()) {
			openDatabase();
		} else {
			createDatabase();
		}
	}

	public void createDatabase() throws IOException {
		boolean exist = databaseExists();
		if (!exist) {
			// Opening through the helper first makes SQLiteOpenHelper create the databases folder
			// and a database file, which copyFromAssets then overwrites with the asset.
			this.getReadableDatabase();
			try {
				copyFromAssets();
			} catch (IOException ioe) {
                ioe.printStackTrace();
                Log.e("hh","createdatabase: "+ioe);
				// A copy failure becomes an unchecked Error, so callers catching IOException will
				// not see it.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Only checks that a file exists at the expected path; it neither opens nor validates it.
	 */
	private boolean databaseExists() {
		try {
			File file = new File(databasePath + databaseName);
			if (file.exists()) {
				return true;
			}
		} catch (SQLiteException e) {
			System.out.println("Database doesn't exist");
		}
		return false;
	}

	private void copyFromAssets() throws IOException {
		InputStream myInput = context.getAssets().open(databaseName);

		String outFileName = databasePath + databaseName;
		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDatabase() throws SQLException {
		String myPath = databasePath + databaseName;
		// Only this path sets the database field; after a first-run copy it stays null, which
		// close tolerates.
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
		// Every table is created with IF NOT EXISTS, so running onCreate on an already filled file
		// leaves its rows intact.
		onCreate(database);
	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS " + instaTable
				+ "(imguri VARCHAR)");

		// loadImages reads columns by index, so it relies on this column order.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + imageTable
				+ "(indexid INTEGER," + "imgid INTEGER," + "imguri VARCHAR,"
				+ "cropindex INTEGER," + "isfb BOOL," + "imgpos INTEGER,"
				+ "isdrop BOOL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + cropTable
				+ "(cropindex INTEGER," + "imguri VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertFrame(FrameItem frameitem) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("indexid", frameitem.getIndexId());
		values.put("imgid", frameitem.getImageId());
		values.put("imguri", frameitem.getImageUri());
		values.put("cropindex", frameitem.getCropIndex());
		// Booleans are stored as 1 or 0 and read back by comparing getInt with zero.
		values.put("isfb", frameitem.isFb());
		values.put("imgpos", frameitem.getImagePos());
		values.put("isdrop", frameitem.isDrop());

		db.insert("imagedetail", null, values);
		db.close();
	}

	public void loadImages() {
		// Rows come back in ascending imgpos order, so frameList follows the saved positions.
		String query = "SELECT  * FROM " + imageTable + " Order By imgpos";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				FrameItem frame = new FrameItem();
				// Indexes 0 to 6 match the imagedetail columns in creation order: indexid, imgid,
				// imguri, cropindex, isfb, imgpos, isdrop. Numeric fields are read as strings and
				// parsed.
				frame.id = Integer.parseInt(cursor.getString(0));
				frame.imageId = Integer.parseInt(cursor.getString(1));
				frame.path = cursor.getString(2);
				frame.cropIndex = Integer.parseInt(cursor.getString(3));
				frame.isExtra = cursor.getInt(4) != 0;
				frame.position = Integer.parseInt(cursor.getString(5));
				frame.isFrame = cursor.getInt(6) != 0;
				// Appends without clearing frameList first, so calling loadImages twice adds every
				// row twice.
				AppData.frameList.add(frame);
			} while (cursor.moveToNext());
		}
		cursor.close();

		query = "SELECT  * FROM " + cropTable;
		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				int index = Integer.parseInt(cursor.getString(0));
				HashSet<String> imgUris = new HashSet<String>();

				imgUris.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return;
	}

	public void updateImagePosition(int indexId, int position) {

		SQLiteDatabase database = this.getWritableDatabase();
		// Updates every row whose indexid matches, so rows sharing an index id all get the new
		// position.
		String whereClause = " indexid = ?";
		String[] whereArgs = new String[] { String.valueOf(indexId) };
		ContentValues updatedValues = new ContentValues();
		updatedValues.put("imgpos", position);
		database.update(imageTable, updatedValues, whereClause, whereArgs);
		database.close();
	}

	/**
	 * Empties imagedetail and cropdetail; the instaimage table is left untouched.
	 */
	public void clearAll() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(imageTable, null, null);
		db.delete(cropTable, null, null);
		db.close();
	}

}
