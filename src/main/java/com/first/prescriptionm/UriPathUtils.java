/*
 * Resolves an image Uri to a file-system path by reading the MediaStore DATA column, choosing one
 * of three lookups by the running API level. Below Honeycomb the Uri is queried directly through
 * the ContentResolver. From Honeycomb up to KitKat the same query runs through a CursorLoader.
 * From KitKat on, the Uri is treated as a document Uri whose id picks a row in the external images
 * table. When the query finds no row, the lookup returns null.
 */
package com.first.prescriptionm;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathUtils {

	/**
	 * 获取真实的path路径
	 */
	public static String getRealPath(Context context, Uri imageUri) {
		String path = null;
		final int apiVersion = Build.VERSION.SDK_INT;
		if (apiVersion < Build.VERSION_CODES.HONEYCOMB) {
			path = getPathLegacy(context, imageUri);
		} else if (apiVersion >= Build.VERSION_CODES.HONEYCOMB &&
				apiVersion < Build.VERSION_CODES.KITKAT) {
			path = getPathHoneycomb(context, imageUri);
		} else {
			path = getPathKitKat(context, imageUri);
		}
		return path;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getPathKitKat(Context context, Uri imageUri) {
		// A document id of the form "type:number", e.g. "image:42", gives "42"; an id with no
		// colon makes split return one element and the index throws
		// ArrayIndexOutOfBoundsException.
		String wholeID = DocumentsContract.getDocumentId(imageUri);
        String id = wholeID.split(":")[1];
        String[] column = { MediaStore.Images.Media.DATA };
        // The number is matched against the images table's _ID through a bound selection argument.
        String where = MediaStore.Images.Media._ID+"=?";
        String[] selectionArgs = { id };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        column, where, selectionArgs, null);
        String path = null;
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
	}
	
	/**
	 * A null or empty cursor returns null. Otherwise the first row's DATA value is returned.
	 */
	private static String getPathHoneycomb(Context context, Uri imageUri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		// loadInBackground is called directly, so the query runs on the calling thread and returns
		// when it is done.
		androidx.loader.content.CursorLoader cl = new androidx.loader.content.CursorLoader(context, imageUri, projection, null, null, null);
		Cursor cursor = cl.loadInBackground();
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(projection[0]);
			if (cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Queries the given Uri directly. A null or empty cursor returns null.
	 */
	private static String getPathLegacy(Context context, Uri imageUri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(projection[0]);
			if (cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return path;
	}
}
