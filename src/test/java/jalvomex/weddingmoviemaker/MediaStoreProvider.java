package jalvomex.weddingmoviemaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * Stands in for the device's media store ("media" authority) in tests: rows live in an in-memory
 * SQLite table per volume and kind (content://media/external/images/media ->
 * external_images), so the app's own projection, selection, arguments and sort order apply as on
 * a device. openFile serves the file a row's _data names.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Set in onCreate; every other method uses it.
     */
    private SQLiteDatabase db;

    /** Registers a new provider for the "media" authority, as the device's would be. */
    public static MediaStoreProvider register() {
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
    }

    @Override
    public boolean onCreate() {
        // create(null) gives an in-memory database whose rows live only as long as this provider.
        db = SQLiteDatabase.create(null);
        // Two volumes times two kinds make four tables, named <volume>_images and <volume>_audio
        // to match table().
        for (String volume : new String[]{"external", "internal"}) {
            db.execSQL("CREATE TABLE " + volume + "_images (_id INTEGER PRIMARY KEY, _data TEXT,"
                    + " bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER,"
                    + " mime_type TEXT DEFAULT 'image/jpeg', title TEXT)");
            // is_music defaults to 1, so every added audio row counts as music unless set
            // otherwise.
            db.execSQL("CREATE TABLE " + volume + "_audio (_id INTEGER PRIMARY KEY, _data TEXT,"
                    + " title TEXT, title_key TEXT, artist TEXT, album TEXT, duration INTEGER,"
                    + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1,"
                    + " mime_type TEXT DEFAULT 'audio/mpeg')");
        }
        return true;
    }

    /** An image row for a file, in the album (bucket) named after its folder, as a scan gives. */
    public Uri addImage(File file, int width, int height) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // The album id is the text of the folder path's String hash, so files in one folder share
        // an id.
        values.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("width", width);
        values.put("height", height);
        values.put("title", file.getName());
        // Images always go to the external volume.
        return insert(Uri.parse("content://media/external/images/media"), values);
    }

    /** An audio row on the given volume ("external" or "internal"). */
    public Uri addAudio(String volume, File file, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", title);
        // title_key is just the lower-cased title.
        values.put("title_key", title.toLowerCase());
        values.put("artist", artist);
        values.put("album", album);
        return insert(Uri.parse("content://media/" + volume + "/audio/media"), values);
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0) + "_" + uri.getPathSegments().get(1);
    }

    /**
     * A fourth segment is a row id: .../images/media/7 gives _id = 7, ANDed with any selection
     * wrapped in parentheses so an OR inside it cannot widen the match. Shorter URIs keep the
     * selection as it is.
     */
    private static String byId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : "(" + selection + ") AND " + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, byId(uri, selection), selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI ends in the new row id; SQLiteDatabase.insert gives -1 on failure,
        // which is appended as is.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), byId(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, byId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Only the kind segment is read: audio URIs are always audio/mpeg and all others
        // image/jpeg, whatever a row's mime_type holds.
        return uri.getPathSegments().get(1).equals("audio") ? "audio/mpeg" : "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Reads only the _data path of the row the URI names; a URI with no id would take the
        // table's first row.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file opens read-only whatever mode was asked for; a missing file makes open
            // throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(c.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
