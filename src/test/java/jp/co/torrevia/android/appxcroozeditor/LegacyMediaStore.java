package jp.co.torrevia.android.appxcroozeditor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The media store as a device of the app's target SDK (10) has it: it takes the file path
 * (MediaStore DATA) that the app registers, and gives the pictures of its gallery with their
 * MIME type. Robolectric's own media provider refuses that column, as newer devices do for
 * newer apps.
 */
public class LegacyMediaStore extends ContentProvider {

	/**
	 * Public so that tests can check what the app inserted and deleted.
	 */
	public final List<ContentValues> inserted = new ArrayList<ContentValues>();
	public final List<Uri> deleted = new ArrayList<Uri>();
	private final Map<Uri, String> types = new HashMap<Uri, String>();

	/** A picture in the gallery, as the picker hands its Uri back. */
	public Uri addImage(String mimeType, byte[] data) {
		// Ids start at 1000 and rise by one for each image, so the first Uri ends in /1000 and the
		// second in /1001.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1000 + types.size());
		types.put(uri, mimeType);
		// The resolver's shadow serves the bytes for openInputStream; this provider opens no
		// files.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
		return uri;
	}

	public static LegacyMediaStore install() {
		LegacyMediaStore store = new LegacyMediaStore();
		// Takes over MediaStore.AUTHORITY for the running application; install has to come before
		// the app's first media query.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		return store;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		inserted.add(values);
		// Inserted rows are numbered from 1 in the order they arrive.
		return ContentUris.withAppendedId(uri, inserted.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Only Uris made by addImage have a row; any other Uri gives a null cursor.
		if (!types.containsKey(uri)) {
			return null;
		}
		long id = ContentUris.parseId(uri);
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};
		// With a projection the cursor has only those columns, and MatrixCursor's add(column,
		// value) ignores columns that are not among them.
		MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
		// The DATA path is built from the id: id 1000 gives /sdcard/DCIM/IMG_1000.jpg.
		cursor.newRow().add(columns[0], id).add(columns[1], types.get(uri)).add(columns[2], "/sdcard/DCIM/IMG_" + id + ".jpg");
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// getType always gives null; the MIME type is given only through the MIME_TYPE column.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		deleted.add(uri);
		// Reports one row deleted for any Uri.
		return 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
